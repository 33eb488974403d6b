/*
 * Account status that Gson parses from the standard and vip strings; User writes it to a parcel by
 * ordinal.
 */
package com.normemex.missgorgeous.model;

import com.google.gson.annotations.SerializedName;

public enum Status {

    @SerializedName(SerializedNames.Status.STANDARD)
    STANDARD,
    @SerializedName(SerializedNames.Status.VIP)
    VIP

}

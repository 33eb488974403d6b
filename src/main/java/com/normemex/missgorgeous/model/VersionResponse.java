/*
 * Gson model for a response that carries a single version string under the version key.
 */
package com.normemex.missgorgeous.model;

import com.google.gson.annotations.SerializedName;

public class VersionResponse {
    @SerializedName(SerializedNames.VersionResponse.VERSION)
    private String version;

    public String getVersion() {
        return this.version;
    }
}

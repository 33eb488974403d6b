/*
 * Gson model that carries the channel id returned when a dialog is created.
 */
package com.normemex.missgorgeous.model;

import com.google.gson.annotations.SerializedName;

public class CreateDialogResponse {


    @SerializedName("channel_id")
    private String channelId;

    public String getChannelId() {
        return channelId;
    }

}

/*
 * Gson model for an image upload response, holding the url_id string the server returns for the
 * upload.
 */
package com.normemex.missgorgeous.model;

import com.google.gson.annotations.SerializedName;

public class UploadImageResponseModel {

    @SerializedName(SerializedNames.UploadImageResponseModel.URL_ID)
    private String urlId;

    public String getUrlId() {
        return this.urlId;
    }

    public void setUrlId(String urlId) {
        this.urlId = urlId;
    }
}

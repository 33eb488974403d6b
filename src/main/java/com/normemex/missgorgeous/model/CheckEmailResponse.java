/*
 * Gson model whose response field says whether the checked email is valid; it stays null when the
 * key is missing.
 */
package com.normemex.missgorgeous.model;

import com.google.gson.annotations.SerializedName;

public class CheckEmailResponse {

    @SerializedName("response")
    private Boolean isValid;

    public CheckEmailResponse(Boolean isValid) {
        this.isValid = isValid;
    }

    public Boolean getValid() {
        return isValid;
    }
}

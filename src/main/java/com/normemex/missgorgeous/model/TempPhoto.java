/*
 * Pairs a photo's local URI with the id string returned for it, plus a flag that marks the avatar;
 * User keeps lists of these and finds the avatar by that flag.
 */
package com.normemex.missgorgeous.model;

public class TempPhoto {
    private String localUri;
    private String uri_id;
    private boolean isAvatar;

    public TempPhoto(String localUri, String uri_id) {
        this.localUri = localUri;
        this.uri_id = uri_id;
    }

    public String getLocalUri() {
        return localUri;
    }

    public void setLocalUri(String localUri) {
        this.localUri = localUri;
    }

    public String getUri_id() {
        return uri_id;
    }

    public void setUri_id(String uri_id) {
        this.uri_id = uri_id;
    }

    public boolean isAvatar() {
        return isAvatar;
    }

    public void setAvatar(boolean avatar) {
        isAvatar = avatar;
    }
}

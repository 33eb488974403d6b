/*
 * Gson holder for a response whose "photos" array is read into a list of Photo objects.
 */
package com.normemex.missgorgeous.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class Photos {
    @SerializedName(SerializedNames.Photos.PHOTOS)
    ArrayList<Photo> photos;

    public ArrayList<Photo> getPhotos() {
        return this.photos;
    }

}

/*
 * A Photo that stands for a drawable resource instead of a downloaded image and is marked by a
 * fixed id. It parcels the Photo fields followed by the drawable id.
 */
package com.normemex.missgorgeous.model;

import android.os.Parcel;
import android.os.Parcelable;

public class AddImagePhoto extends Photo implements Parcelable {

    public final static int ADD_IMAGE_ID = -1919;

    private int drawableRes;

    public AddImagePhoto(int drawableRes) {
        this.drawableRes = drawableRes;
        // Overwrites the inherited id, so this entry always carries ADD_IMAGE_ID rather than an id
        // from the server.
        this.id = ADD_IMAGE_ID;
    }

    public int getDrawableRes() {
        return drawableRes;
    }

    public static final Parcelable.Creator<AddImagePhoto> CREATOR = new Parcelable.Creator<AddImagePhoto>() {

        @Override
        public AddImagePhoto createFromParcel(Parcel parcel) {

            return new AddImagePhoto(parcel);
        }

        @Override
        public AddImagePhoto[] newArray(int size) {

            return new AddImagePhoto[size];
        }
    };

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        super.writeToParcel(parcel, i);
        // Written after the Photo fields, matching the read order in the Parcel constructor.
        // Changing one order without the other shifts every value read back.
        parcel.writeInt(drawableRes);
    }

    protected AddImagePhoto(Parcel parcel) {
        super(parcel);
        drawableRes = parcel.readInt();
    }

}

package com.normemex.missgorgeous.ui.dialogs.options;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One row of OptionsDialog: a label and the id reported back when it is picked. It travels in
 * the dialog's arguments, so it is Parcelable.
 */
public class OptionItem implements Parcelable {

    private final String name;
    private final int id;

    public OptionItem(String name, int id) {
        this.name = name;
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public int getId() {
        return id;
    }

    /**
     * Every option can be picked; no caller builds a disabled one.
     */
    public boolean isEnabled() {
        return true;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeInt(id);
    }

    public static final Creator<OptionItem> CREATOR = new Creator<OptionItem>() {
        @Override
        public OptionItem createFromParcel(Parcel in) {
            return new OptionItem(in.readString(), in.readInt());
        }

        @Override
        public OptionItem[] newArray(int size) {
            return new OptionItem[size];
        }
    };
}

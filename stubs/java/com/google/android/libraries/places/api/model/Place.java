/*
 * Stand-in for the Google Places place model: the Places SDK and its servers are not served here,
 * so places come from the small city list read by PlaceList.
 */
package com.google.android.libraries.places.api.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A city ("Paris", address "Paris, France") or a country ("France", address "France"). All three
 * fields are always filled, whatever fields a request names.
 */
public class Place implements Parcelable {

    public enum Field {
        ID,
        NAME,
        ADDRESS
    }

    private final String id;

    private final String name;

    private final String address;

    Place(String id, String name, String address) {
        this.id = id;
        this.name = name;
        this.address = address;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getAddress() {
        return address;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(name);
        dest.writeString(address);
    }

    public static final Creator<Place> CREATOR = new Creator<Place>() {
        @Override
        public Place createFromParcel(Parcel in) {
            return new Place(in.readString(), in.readString(), in.readString());
        }

        @Override
        public Place[] newArray(int size) {
            return new Place[size];
        }
    };

    @Override
    public String toString() {
        return "Place{id=" + id + ", name=" + name + ", address=" + address + "}";
    }
}

/*
 * Models one trip as it comes from the JSON API and passes it between Android components as a
 * Parcelable. Gson fills id, cityId, the nested start and end dates and the owning user; cityName,
 * isChanged and isUploaded have no key and are set only by app code. writeToParcel and the Parcel
 * constructor write and read the same seven values in the same order, and Android uses CREATOR to
 * rebuild the object.
 */
package com.normemex.missgorgeous.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class Trip implements Parcelable {
    @SerializedName(SerializedNames.Trip.ID)
    private int id;

    @SerializedName(SerializedNames.Trip.CITY_ID)
    private String cityId;

    /**
     * Created up front so the date delegates below work before any dates are set; Gson replaces it
     * when the response carries dates.
     */
    @SerializedName(SerializedNames.Trip.DATES)
    private Dates dates = new Dates();

    @SerializedName(SerializedNames.Trip.USER)
    private User user;
    /**
     * Mapped to no JSON key, so only app code sets this, and it is carried along through the
     * parcel.
     */
    private String cityName;
    private boolean isChanged;
    private boolean isUploaded;

    /**
     * Must read fields in exactly the order writeToParcel writes them; reordering either side
     * shifts every later value. Each boolean comes back from a single byte, and any non-zero byte
     * counts as true.
     */
    protected Trip(Parcel in) {
        this.id = in.readInt();
        this.cityId = in.readString();
        // Dates or user come back null if they were null when written.
        this.dates = in.readParcelable(Dates.class.getClassLoader());
        this.user = in.readParcelable(User.class.getClassLoader());
        this.cityName = in.readString();
        this.isChanged = in.readByte() != 0;
        this.isUploaded = in.readByte() != 0;
    }

    public static final Creator<Trip> CREATOR = new Creator<Trip>() {
        @Override
        public Trip createFromParcel(Parcel in) {
            return new Trip(in);
        }

        @Override
        public Trip[] newArray(int size) {
            return new Trip[size];
        }
    };

    public boolean isUploaded() {
        return isUploaded;
    }

    public void setUploaded(boolean uploaded) {
        isUploaded = uploaded;
    }

    public int getId() {
        return this.id;
    }

    public boolean isChanged() {
        return this.isChanged;
    }

    public void setChanged(boolean changed) {
        this.isChanged = changed;
    }

    public void setCityName(String cityName) {
        this.cityName = cityName;
    }

    public String getCityName() {
        return this.cityName;
    }

    public void setCityId(String cityId) {
        this.cityId = cityId;
    }

    public String getCityId() {
        return this.cityId;
    }

    /**
     * Start and end dates kept as strings exactly as the API sends them; TripsSearchRequestBody
     * also uses this class for its dates object.
     */
    public static final class Dates implements Parcelable {
        @SerializedName(SerializedNames.Trip.Dates.START_DATE)
        private String startDate;

        @SerializedName(SerializedNames.Trip.Dates.END_DATE)
        private String endDate;

        public String getStartDate() {
            return startDate;
        }

        public String getEndDate() {
            return endDate;
        }

        public void setStartDate(String startDate) {
            this.startDate = startDate;
        }

        public void setEndDate(String endDate) {
            this.endDate = endDate;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(this.startDate);
            dest.writeString(this.endDate);
        }

        public Dates() {
        }

        protected Dates(Parcel in) {
            this.startDate = in.readString();
            this.endDate = in.readString();
        }

        public static final Parcelable.Creator<Dates> CREATOR = new Parcelable.Creator<Dates>() {
            @Override
            public Dates createFromParcel(Parcel source) {
                return new Dates(source);
            }

            @Override
            public Dates[] newArray(int size) {
                return new Dates[size];
            }
        };
    }

    /**
     * Delegates into the dates holder created at construction.
     */
    public void setStartDate(String date) {
        this.dates.setStartDate(date);
    }

    public void setEndDate(String date) {
        this.dates.setEndDate(date);
    }

    public String getStartDate() {
        return this.dates.getStartDate();
    }

    public String getEndDate() {
        return this.dates.getEndDate();
    }

    public User getUser() {
        return this.user;
    }

    public void setUser(User user) {
        this.user = user;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.id);
        dest.writeString(this.cityId);
        // Nested parcelables are written with their class name, which is why the reader passes
        // matching class loaders.
        dest.writeParcelable(this.dates, flags);
        dest.writeParcelable(this.user, flags);
        dest.writeString(this.cityName);
        // Each boolean is stored as one byte, 1 or 0, to match the != 0 checks on read.
        dest.writeByte(this.isChanged ? (byte) 1 : (byte) 0);
        dest.writeByte(this.isUploaded ? (byte) 1 : (byte) 0);
    }

    public Trip() {
    }
}

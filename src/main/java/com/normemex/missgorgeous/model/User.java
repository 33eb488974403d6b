/*
 * Represents a user profile as it comes from the JSON API and passes it between Android components
 * as a Parcelable. Gson fills the annotated fields, including the nested interests, avatar, photo
 * lists and trips; password, timer and the two temporary photo lists have no key and are set by
 * app code. getAge works out an age from the birthday string through getDiffYears and getCalendar.
 * writeToParcel and the Parcel constructor must keep the same field order and encoding, and
 * CREATOR rebuilds instances from a parcel.
 */
package com.normemex.missgorgeous.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public final class User implements Parcelable {
    @SerializedName(SerializedNames.User.ID)
    private int id;

    @SerializedName(SerializedNames.User.STATUS)
    private Status status;

    @SerializedName(SerializedNames.User.EMAIL)
    private String email;

    @SerializedName(SerializedNames.User.USERNAME)
    private String username;


    @SerializedName(SerializedNames.User.GENDER)
    private Gender gender;

    @SerializedName(SerializedNames.User.FIRST_NAME)
    private String firstName;

    @SerializedName(SerializedNames.User.LAST_NAME)
    private String lastName;

    @SerializedName(SerializedNames.User.BIRTHDAY)
    private String birthday;

    @SerializedName(SerializedNames.User.COUNTRY)
    private String country;

    /**
     * Filled from the city_id key; getPlaceId and setPlaceId expose it.
     */
    @SerializedName(SerializedNames.User.CITY_ID)
    private String placeId;

    @SerializedName(SerializedNames.User.INTERESTS)
    private Interests interests;

    @SerializedName(SerializedNames.User.AVATAR)
    private Photo avatar;

    @SerializedName(SerializedNames.User.PUBLIC_PHOTOS)
    private ArrayList<Photo> publicPhotos;

    @SerializedName(SerializedNames.User.PRIVATE_PHOTOS)
    private ArrayList<Photo> privatePhotos;

    @SerializedName(SerializedNames.User.IS_FAVOURITE)
    private boolean isFavourite;

    @SerializedName(SerializedNames.User.TRIPS)
    private ArrayList<Trip> trips;
    /**
     * This field and the four below are not written to the parcel, so a copy rebuilt from one
     * holds 0 or null for them.
     */
    @SerializedName(SerializedNames.User.STATUS_EXPIRE)
    private long statusExpire;
    private String password;
    private Long timer;

    /**
     * Temporary photos kept apart from the server photo lists; getTempAvatar searches the public
     * one.
     */
    private ArrayList<TempPhoto> tempPublicPhotos;
    private ArrayList<TempPhoto> tempPrivatePhotos;

    /**
     * Reads in the same order writeToParcel writes. Enums arrive as ordinals, with -1 for null,
     * and are looked up in values(), so both sides must see the same constant order; for Status an
     * ordinal of 1 gives VIP.
     */
    protected User(Parcel in) {
        this.id = in.readInt();
        int tmpStatus = in.readInt();
        this.status = tmpStatus == -1 ? null : Status.values()[tmpStatus];
        this.email = in.readString();
        this.username = in.readString();
        int tmpGender = in.readInt();
        this.gender = tmpGender == -1 ? null : Gender.values()[tmpGender];
        this.firstName = in.readString();
        this.lastName = in.readString();
        this.birthday = in.readString();
        this.country = in.readString();
        this.placeId = in.readString();
        // Each nested parcelable uses its own class loader; a null written on the other side reads
        // back as null.
        this.interests = in.readParcelable(Interests.class.getClassLoader());
        this.avatar = in.readParcelable(Photo.class.getClassLoader());
        // createTypedArrayList rebuilds each list with the element type's CREATOR; a list written
        // as null comes back null.
        this.publicPhotos = in.createTypedArrayList(Photo.CREATOR);
        this.privatePhotos = in.createTypedArrayList(Photo.CREATOR);
        this.isFavourite = in.readByte() != 0;
        this.trips = in.createTypedArrayList(Trip.CREATOR);
    }

    public static final Creator<User> CREATOR = new Creator<User>() {
        @Override
        public User createFromParcel(Parcel in) {
            return new User(in);
        }

        @Override
        public User[] newArray(int size) {
            return new User[size];
        }
    };

    public Long getTimer() {
        return timer;
    }

    public void setTimer(Long timer) {
        this.timer = timer;
    }

    public ArrayList<TempPhoto> getTempPrivatePhotos() {
        return tempPrivatePhotos;
    }

    public void setTempPrivatePhotos(ArrayList<TempPhoto> tempPrivatePhotos) {
        this.tempPrivatePhotos = tempPrivatePhotos;
    }

    /**
     * Returns the first temporary public photo flagged as the avatar, or null if none is flagged.
     * The temporary public list must be set first, since it is read without a null check.
     */
    public TempPhoto getTempAvatar() {
        for (int i = 0; i < tempPublicPhotos.size(); i++) {
            if (tempPublicPhotos.get(i).isAvatar())
                return tempPublicPhotos.get(i);
        }
        return null;
    }

    public ArrayList<TempPhoto> getTempPublicPhotos() {
        return tempPublicPhotos;
    }

    public void setTempPublicPhotos(ArrayList<TempPhoto> tempPublicPhotos) {
        this.tempPublicPhotos = tempPublicPhotos;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    /**
     * Age in whole years from a "yyyy-MM-dd" birthday, measured against now. Returns 0 when the
     * birthday is missing or does not parse.
     */
    public int getAge() {
        try {
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
            Calendar calendar = Calendar.getInstance();
            // A null birthday makes parse throw NullPointerException, which is caught below along
            // with ParseException.
            calendar.setTime(formatter.parse(this.getBirthday()));
            // The current time is passed first, so the birthday is subtracted from now.
            return User.getDiffYears(Calendar.getInstance().getTime(), calendar.getTime());
        } catch (ParseException | NullPointerException e) {
            e.printStackTrace();
            return 0;
        }
    }

    /**
     * Counts whole years from last up to first, so first should be the later date. The year
     * difference drops by one when first has not yet reached last's month and day: last on day 15
     * of month 6 and first on day 14 of month 6 twenty-four years later gives 24, the months are
     * equal, 14 comes before 15, so the result is 23.
     */
    public static int getDiffYears(Date first, Date last) {
        Calendar a = getCalendar(first);
        Calendar b = getCalendar(last);
        int diff = a.get(Calendar.YEAR) - b.get(Calendar.YEAR);
        if (a.get(Calendar.MONTH) < b.get(Calendar.MONTH)
                || (a.get(Calendar.MONTH) == b.get(Calendar.MONTH) && a.get(Calendar.DAY_OF_MONTH) < b.get(Calendar.DAY_OF_MONTH))) {
            --diff;
        }
        return diff;
    }

    /**
     * Wraps a Date in a new Calendar so its year, month and day fields can be read; fixing the US
     * locale gives a Gregorian calendar whatever the device locale is.
     */
    public static Calendar getCalendar(Date date) {
        Calendar cal = Calendar.getInstance(Locale.US);
        cal.setTime(date);
        return cal;
    }

    public int getId() {
        return this.id;
    }

    public Status getStatus() {
        return this.status;
    }

    public String getEmail() {
        return this.email;
    }

    public String getUsername() {
        return this.username;
    }

    public Gender getGender() {
        return this.gender;
    }

    public String getFirstName() {
        return this.firstName;
    }

    public String getLastName() {
        return this.lastName;
    }

    public String getBirthday() {
        return this.birthday;
    }

    public String getCountry() {
        return this.country;
    }

    public String getPlaceId() {
        return this.placeId;
    }

    public Interests getInterests() {
        return this.interests;
    }

    public Photo getAvatar() {
        return this.avatar;
    }

    public ArrayList<Photo> getPublicPhotos() {
        return this.publicPhotos;
    }

    public ArrayList<Photo> getPrivatePhotos() {
        return this.privatePhotos;
    }

    public boolean isFavourite() {
        return this.isFavourite;
    }

    public ArrayList<Trip> getTrips() {
        return this.trips;
    }

    public long getStatusExpire() {
        return this.statusExpire;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setStatus(Status status) {
        this.status = status;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public void setGender(Gender gender) {
        this.gender = gender;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public void setPlaceId(String placeId) {
        this.placeId = placeId;
    }

    public void setInterests(Interests interests) {
        this.interests = interests;
    }

    public void setAvatar(Photo avatar) {
        this.avatar = avatar;
    }

    public void setPublicPhotos(ArrayList<Photo> publicPhotos) {
        this.publicPhotos = publicPhotos;
    }

    public void setPrivatePhotos(ArrayList<Photo> privatePhotos) {
        this.privatePhotos = privatePhotos;
    }

    public void setFavourite(boolean favourite) {
        isFavourite = favourite;
    }

    public void setTrips(ArrayList<Trip> trips) {
        this.trips = trips;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.id);
        // A null enum is written as -1 and any other as its ordinal, which the Parcel constructor
        // maps back.
        dest.writeInt(this.status == null ? -1 : this.status.ordinal());
        dest.writeString(this.email);
        dest.writeString(this.username);
        dest.writeInt(this.gender == null ? -1 : this.gender.ordinal());
        dest.writeString(this.firstName);
        dest.writeString(this.lastName);
        dest.writeString(this.birthday);
        dest.writeString(this.country);
        dest.writeString(this.placeId);
        dest.writeParcelable(this.interests, flags);
        dest.writeParcelable(this.avatar, flags);
        // writeTypedList accepts a null list and marks it so that it reads back as null.
        dest.writeTypedList(this.publicPhotos);
        dest.writeTypedList(this.privatePhotos);
        dest.writeByte(this.isFavourite ? (byte) 1 : (byte) 0);
        dest.writeTypedList(this.trips);
    }

    /**
     * Lets Gson and app code create an empty user; the object and list fields start out null.
     */
    public User() {
    }
}

/*
 * Request body for searching trips by city and date range, serialized by Gson through the shared
 * trip keys; the dates holder is created up front so the date setters and getters always have an
 * object to delegate to.
 */
package com.normemex.missgorgeous.model;

import com.google.gson.annotations.SerializedName;

public class TripsSearchRequestBody {
    @SerializedName(SerializedNames.Trip.CITY_ID)
    private String cityId;

    @SerializedName(SerializedNames.Trip.DATES)
    private Trip.Dates dates = new Trip.Dates();

    public String getCityId() {
        return cityId;
    }

    public void setCityId(String cityId) {
        this.cityId = cityId;
    }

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
}

/*
 * Gson holder for a response whose "trips" array becomes a list of Trip objects.
 */
package com.normemex.missgorgeous.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class Trips {
    @SerializedName(SerializedNames.Trips.TRIPS)
    private ArrayList<Trip> trips;

    public ArrayList<Trip> getTrips() {
        return this.trips;
    }

}

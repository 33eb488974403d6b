/*
 * Orders trips ascending by getStartDate, using the start value's own compareTo.
 */
package com.normemex.missgorgeous.utils;

import com.normemex.missgorgeous.model.Trip;

import java.util.Comparator;

public class DateSorterTrips implements Comparator<Trip> {

    @Override
    public int compare(Trip c1, Trip c2) {
        return c1.getStartDate().compareTo(c2.getStartDate());
    }

}

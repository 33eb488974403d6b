/*
 * Stand-in for the Google Places type filter: the Places SDK is not served here. Only the values
 * the app uses; see PlaceList for what each one lists.
 */
package com.google.android.libraries.places.api.model;

public enum TypeFilter {
    /** Cities only. */
    CITIES,
    /** Cities and countries. */
    REGIONS
}

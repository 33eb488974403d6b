/*
 * Stand-in for the Google Places autocomplete mode: the Places SDK is not served here. The
 * stand-in AutocompleteActivity looks the same in both modes.
 */
package com.google.android.libraries.places.widget.model;

public enum AutocompleteActivityMode {
    FULLSCREEN,
    OVERLAY
}

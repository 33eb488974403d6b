/*
 * Stand-in for the Google Places autocomplete widget helpers: the Places SDK is not served here, so
 * the intent built here opens the small stand-in AutocompleteActivity over the local city list.
 */
package com.google.android.libraries.places.widget;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.common.api.Status;
import com.google.android.libraries.places.api.model.Place;
import com.google.android.libraries.places.api.model.TypeFilter;
import com.google.android.libraries.places.widget.model.AutocompleteActivityMode;

import java.util.List;

public final class Autocomplete {

    static final String EXTRA_TYPE_FILTER = "places/type_filter";

    static final String EXTRA_PLACE = "places/place";

    static final String EXTRA_STATUS = "places/status";

    private Autocomplete() {
    }

    /** The place picked, from the result intent of a RESULT_OK. */
    public static Place getPlaceFromIntent(Intent intent) {
        return intent.getParcelableExtra(EXTRA_PLACE);
    }

    /** The error status, from the result intent of a RESULT_ERROR. */
    public static Status getStatusFromIntent(Intent intent) {
        return intent.getParcelableExtra(EXTRA_STATUS);
    }

    public static class IntentBuilder {

        private TypeFilter typeFilter;

        /** The mode and fields do not change anything here: every place has all its fields. */
        public IntentBuilder(AutocompleteActivityMode mode, List<Place.Field> placeFields) {
        }

        public IntentBuilder setTypeFilter(TypeFilter typeFilter) {
            this.typeFilter = typeFilter;
            return this;
        }

        public Intent build(Context context) {
            Intent intent = new Intent(context, AutocompleteActivity.class);
            if (typeFilter != null) intent.putExtra(EXTRA_TYPE_FILTER, typeFilter.name());
            return intent;
        }
    }
}

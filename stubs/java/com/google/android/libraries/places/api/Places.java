/*
 * Stand-in for the Google Places entry point: the Places SDK and its servers are not served here,
 * so this small working replacement answers from the local city list (PlaceList).
 */
package com.google.android.libraries.places.api;

import android.content.Context;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Tasks;
import com.google.android.libraries.places.api.model.Place;
import com.google.android.libraries.places.api.model.PlaceList;
import com.google.android.libraries.places.api.net.FetchPlaceResponse;
import com.google.android.libraries.places.api.net.PlacesClient;

public final class Places {

    /** Status code of a failed lookup (unknown or null place id). */
    private static final int PLACE_NOT_FOUND = 9011;

    private static volatile boolean initialized;

    private Places() {
    }

    /** The key is accepted and not checked: there is no server to send it to. */
    public static void initialize(Context context, String apiKey) {
        initialized = true;
    }

    public static boolean isInitialized() {
        return initialized;
    }

    public static PlacesClient createClient(Context context) {
        if (!initialized) throw new IllegalStateException("Places must be initialized first.");
        return request -> {
            Place place = PlaceList.find(request.getPlaceId());
            if (place == null) {
                return Tasks.forException(new ApiException(new Status(PLACE_NOT_FOUND, "Place not found")));
            }
            return Tasks.forResult(FetchPlaceResponse.newInstance(place));
        };
    }
}

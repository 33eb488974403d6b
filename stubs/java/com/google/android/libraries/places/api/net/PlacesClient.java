/*
 * Stand-in for the Google Places client interface: the Places SDK is not served here. Places
 * createClient() of this stand-in returns an implementation that reads the local city list.
 */
package com.google.android.libraries.places.api.net;

import com.google.android.gms.tasks.Task;

public interface PlacesClient {

    /**
     * Looks the place id up. The task fails with an ApiException when the id is unknown; its
     * listeners (added without an executor) run on the main thread.
     */
    Task<FetchPlaceResponse> fetchPlace(FetchPlaceRequest request);
}

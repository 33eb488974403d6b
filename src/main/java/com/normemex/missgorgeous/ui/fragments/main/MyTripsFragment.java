/*
 * Shows the current user's trips in a list next to their avatar, and lets them add a trip by
 * picking a region through Places Autocomplete or delete a trip. When the view is created the
 * fragment loads trips from the server, sorts them with DateSorterTrips and reverses the order,
 * then marks each trip as uploaded. Adding goes from the autocomplete screen to a
 * CreateTripFragment dialog and then to addAndSaveTrip, which posts the trip and reloads the whole
 * list. Deleting goes through a DeleteTripFragment confirmation to deleteTrip, which calls the
 * server only for uploaded trips. Server callbacks return early once the fragment has no context.
 */
package com.normemex.missgorgeous.ui.fragments.main;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.normemex.missgorgeous.R;
import com.normemex.missgorgeous.api.ApiClient;
import com.normemex.missgorgeous.controllers.RecyclerMyTripsAdapter;
import com.normemex.missgorgeous.model.Trip;
import com.normemex.missgorgeous.model.Trips;
import com.normemex.missgorgeous.model.User;
import com.normemex.missgorgeous.ui.activities.BaseActivity;
import com.normemex.missgorgeous.ui.dialogs.CreateTripFragment;
import com.normemex.missgorgeous.ui.dialogs.DeleteTripFragment;
import com.normemex.missgorgeous.ui.dialogs.DialogFragmentDatePicker;
import com.normemex.missgorgeous.ui.dialogs.ErrorDialogFragment;
import com.normemex.missgorgeous.ui.main.MainActivity;
import com.normemex.missgorgeous.utils.DateSorterTrips;
import com.normemex.missgorgeous.utils.UserCache;
import com.google.android.libraries.places.api.model.Place;
import com.google.android.libraries.places.api.model.TypeFilter;
import com.google.android.libraries.places.widget.Autocomplete;
import com.google.android.libraries.places.widget.AutocompleteActivity;
import com.google.android.libraries.places.widget.model.AutocompleteActivityMode;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import static android.app.Activity.RESULT_OK;

/**
 * My trip fragment class implementation.
 */
public class MyTripsFragment extends Fragment implements DialogFragmentDatePicker.OnDatePickedListener {


    private static final String LOG_TAG = "MyTripsFragment";

    private static final String DATEPICKER_TYPE_KEY = "DATEPICKER_TYPE_KEY";
    private static final String ADAPTER_POSITION_KEY = "ADAPTER_POSITION_KEY";

    private static final int TRIPS_LIMITATION = 10;

    private int selectedItemAdapterPosition;

    private RecyclerView tripsRecyclerView;
    private RecyclerView.LayoutManager layoutManager;
    private ImageView avatarImageView;

    private RecyclerMyTripsAdapter tripsAdapter;

    public MyTripsFragment() {
        // Required empty public constructor
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_my_trip, container, false);
    }


    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Set toolbar title
        ((MainActivity) getActivity()).setToolbarTitle(getString(R.string.title_my_trip));

        // Tapping the destination button starts the add-trip flow.
        view.findViewById(R.id.btDestination).setOnClickListener(v -> {
            openDestinationSelect();
        });
        // initListRv must run before getTrips, because the trips callback writes into
        // tripsAdapter, which initListRv creates.
        initListRv();
        getTrips();

    }


    private void initListRv() {
        // Get view objects
        avatarImageView = getView().findViewById(R.id.avatarImageView);
        tripsRecyclerView = getView().findViewById(R.id.recyclerMyTrips);

        // Init
        tripsAdapter = new RecyclerMyTripsAdapter();
        // Each row's delete action opens a confirmation dialog; the position argument is not used.
        tripsAdapter.setCallbacks((trip, position) -> {
            openDeleteTripDialog(trip);
        });
        tripsRecyclerView.setAdapter(tripsAdapter);


        // Set avatar
        User currentUser = UserCache.getUser(getContext());

        // The avatar URL comes from the user cached on the device, not from the trips request, and
        // uses the medium-size image.
        Glide.with(getContext())
                .load(currentUser.getAvatar().getUrls().getMedium())
                .apply(RequestOptions.skipMemoryCacheOf(false))
                .into(avatarImageView);
    }


    /**
     * Shows a progress dialog, fetches all trips and replaces the adapter's list with them; both
     * callbacks close the dialog.
     */
    private void getTrips() {
        ((BaseActivity) getContext()).showProgressDialog();

        ApiClient.getTrips(getContext(), new Callback<Trips>() {
            @Override
            public void onResponse(Call<Trips> call, Response<Trips> response) {
                // This callback also needs the view because it updates the list.
                if (getContext() == null || getView() == null)
                    return;

                ((BaseActivity) getContext()).hideProgressDialog();

                ArrayList<Trip> trips = response.body().getTrips();
                // Sorted with DateSorterTrips and then reversed, so the adapter gets the opposite
                // of that comparator's order.
                trips.sort(new DateSorterTrips());
                Collections.reverse(trips);
                tripsAdapter.setTrips(trips);

                // Every trip here comes from the server, so each is marked uploaded; deleteTrip
                // uses this flag to decide whether the server must be called.
                for (int i = 0; i < tripsAdapter.getAllTrips().size(); i++) {
                    tripsAdapter.getAllTrips().get(i).setUploaded(true);
                }
            }

            @Override
            public void onFailure(Call<Trips> call, Throwable t) {
                if (getContext() == null)
                    return;

                // Both branches close the progress dialog; only the unresolved-host message also
                // shows the connection dialog.
                if ("Unable to resolve host \"app-host.example\": No address associated with hostname".equals(t.getMessage())) {
                    ((BaseActivity) getContext()).hideProgressDialog();
                    ErrorDialogFragment errorDialogFragment = ErrorDialogFragment.newInstance(
                            getString(R.string.error_modal_title),
                            getString(R.string.internet_connection_error), "Dialog_V1");
                    errorDialogFragment.show(((AppCompatActivity) getContext()).getSupportFragmentManager(), ErrorDialogFragment.TAG);
                } else {
                    ((BaseActivity) getContext()).hideProgressDialog();
                }
            }
        });
    }


    /**
     * onActivityResult handle response from the autocomplete activity
     *
     * @param requestCode - request code
     * @param resultCode  - result code
     * @param data        - response data
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 1000 is the request code that openDestinationSelect passes to startActivityForResult.
        if (requestCode == 1000) {
            if (resultCode == RESULT_OK) {
                // Get Place data
                Place place = Autocomplete.getPlaceFromIntent(data);
                // No existing trip is passed, only the chosen place.
                openTripDialog(null, place);
            } else if (resultCode == AutocompleteActivity.RESULT_ERROR) {
                // Some problem with data recieve.
                Autocomplete.getStatusFromIntent(data);
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }


    @Override
    public void onDatePicked(Calendar calendar, Bundle arguments) {

    }

    /**
     * Shows the dialog in the child fragment manager and marks it not cancelable; the dialog's
     * listener hands the resulting trip to addAndSaveTrip.
     */
    private void openTripDialog(Trip trip, Place place) {
        CreateTripFragment.Builder builder = new CreateTripFragment.Builder();

        builder.setPlace(place);
        builder.setTrip(trip);
        builder.setCancelable(false);
        builder.setListener(this::addAndSaveTrip);
        builder.show(getChildFragmentManager());
    }

    /**
     * A confirmed deletion hands the trip to deleteTrip.
     */
    private void openDeleteTripDialog(Trip trip) {
        DeleteTripFragment.Builder builder = new DeleteTripFragment.Builder();
        builder.setTrip(trip);
        builder.setCancelable(false);
        builder.setListener(this::deleteTrip);
        builder.show(getChildFragmentManager());
    }

    /**
     * Open select destination place
     */
    public void openDestinationSelect() {
        // Sends a log entry for this screen; the result is only written to the log and does not
        // hold back the autocomplete screen started below.
        ApiClient.sendLogInfo(getContext(), UserCache.getUser(getContext()).getUsername(), "My Trips Screen", new Callback<Void>() {
            @Override
            public void onResponse(Call<Void> call, Response<Void> response) {
                Log.w(LOG_TAG, "Sent log");
            }

            @Override
            public void onFailure(Call<Void> call, Throwable t) {
                Log.w(LOG_TAG, t);
            }
        });


        // Set the fields to specify which types of place data to return.
        List<Place.Field> fields = Arrays.asList(Place.Field.ID, Place.Field.NAME,
                Place.Field.ADDRESS);

        // Start the autocomplete intent.
        startActivityForResult(new Autocomplete.IntentBuilder(
                AutocompleteActivityMode.FULLSCREEN, fields).setTypeFilter(TypeFilter.REGIONS)
                .build(Objects.requireNonNull(getActivity())), 1000);
    }

    public void deleteTrip(Trip trip) {
        // A trip that was never sent to the server is removed locally, with no call and no
        // progress dialog.
        if (!trip.isUploaded()) {
            tripsAdapter.removeTrip(trip);
            return;
        }

        ((BaseActivity) getContext()).showProgressDialog();

        ApiClient.deleteTrip(getContext(), trip.getId(), new Callback<Void>() {
            @Override
            public void onResponse(Call<Void> call, Response<Void> response) {
                if (getContext() == null)
                    return;

                // Removed only after the server answers; on failure the trip stays in the list.
                tripsAdapter.removeTrip(trip);
                Toast.makeText(getContext(), R.string.fragment_my_trips_trip_deleted, Toast.LENGTH_LONG).show();
                ((BaseActivity) getContext()).hideProgressDialog();
            }

            @Override
            public void onFailure(Call<Void> call, Throwable t) {
                if (getContext() == null)
                    return;

                // Both branches close the progress dialog; only the unresolved-host message shows
                // the connection dialog, and other errors are logged.
                if ("Unable to resolve host \"app-host.example\": No address associated with hostname".equals(t.getMessage())) {
                    ((BaseActivity) getContext()).hideProgressDialog();
                    ErrorDialogFragment errorDialogFragment = ErrorDialogFragment.newInstance(
                            getString(R.string.error_modal_title),
                            getString(R.string.internet_connection_error), "Dialog_V1");
                    errorDialogFragment.show(((AppCompatActivity) getContext()).getSupportFragmentManager(), ErrorDialogFragment.TAG);
                } else {
                    Log.e("TRIPS", "fail to remove", t);
                    ((BaseActivity) getContext()).hideProgressDialog();
                }
            }
        });
    }

    /**
     * Posts the new trip to the server; on success the list is reloaded, and on failure an
     * unresolved host shows the connection dialog while other errors are logged.
     */
    public void addAndSaveTrip(Trip trip) {

        // The list is loaded again only after the call returns, so the new trip holds the server's
        // id and a later delete goes through the server.
        ApiClient.addTrip(getContext(), trip, new Callback<Void>() {

            @Override
            public void onResponse(Call<Void> call, Response<Void> response) {
                if (getContext() == null)
                    return;

                Log.d("TRIPS", "added");
                getTrips();
            }

            @Override
            public void onFailure(Call<Void> call, Throwable t) {
                if (getContext() == null)
                    return;

                if ("Unable to resolve host \"app-host.example\": No address associated with hostname".equals(t.getMessage())) {
                    ErrorDialogFragment errorDialogFragment = ErrorDialogFragment.newInstance(
                            getString(R.string.error_modal_title),
                            getString(R.string.internet_connection_error), "Dialog_V1");
                    errorDialogFragment.show(((AppCompatActivity) getContext()).getSupportFragmentManager(), ErrorDialogFragment.TAG);
                } else {
                    Log.d("TRIPS", "fail: " + t);
                    ((BaseActivity) getContext()).hideProgressDialog();
                }
            }
        });

    }
}

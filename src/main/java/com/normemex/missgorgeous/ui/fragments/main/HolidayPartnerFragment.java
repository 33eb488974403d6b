/*
 * Lets the user choose a destination city in the Places autocomplete screen and a date range in
 * two date pickers, then loads matching trips page by page into a list. The Find, destination,
 * From and To buttons all route through onClick. The chosen place comes back through
 * onActivityResult and each date through onDatePicked, and both write into the shared searchBody
 * and the button labels. performSearch runs only once city, start and end date are all set. The
 * Find button starts at offset 0, and the Mugen scroll attacher asks for more using the adapter's
 * item count as the offset. The isLoading and hasLoadedAllItems flags are read by the attacher and
 * written by the network callbacks, so it stays quiet while a request runs and after the end is
 * reached.
 */
package com.normemex.missgorgeous.ui.fragments.main;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.normemex.missgorgeous.R;
import com.normemex.missgorgeous.api.ApiClient;
import com.normemex.missgorgeous.controllers.WhosWhereRecyclerAdapter;
import com.normemex.missgorgeous.model.Trips;
import com.normemex.missgorgeous.model.TripsSearchRequestBody;
import com.normemex.missgorgeous.model.User;
import com.normemex.missgorgeous.ui.activities.BaseActivity;
import com.normemex.missgorgeous.ui.dialogs.DialogFragmentDatePicker;
import com.normemex.missgorgeous.ui.dialogs.ErrorDialogFragment;
import com.normemex.missgorgeous.ui.main.MainActivity;
import com.normemex.missgorgeous.utils.UserCache;
import com.google.android.libraries.places.api.model.Place;
import com.google.android.libraries.places.api.model.TypeFilter;
import com.google.android.libraries.places.widget.Autocomplete;
import com.google.android.libraries.places.widget.model.AutocompleteActivityMode;
import com.mugen.Mugen;
import com.mugen.MugenCallbacks;
import com.mugen.attachers.BaseAttacher;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class HolidayPartnerFragment extends Fragment implements View.OnClickListener,
        DialogFragmentDatePicker.OnDatePickedListener, WhosWhereRecyclerAdapter.Callbacks {

    /**
     * These two type tags travel in the date picker's argument bundle under DATEPICKER_TYPE_KEY,
     * so onDatePicked can tell which end of the range the picked date belongs to.
     */
    private static final String START_DATE_DATEPICKER_TYPE = "START_DATE_DATEPICKER_TYPE";
    private static final String FINISH_DATE_DATEPICKER_TYPE = "FINISH_DATE_DATEPICKER_TYPE";
    private static final String DATEPICKER_TYPE_KEY = "DATEPICKER_TYPE_KEY";
    private static final String LOG_TAG = "HolidayPartnerFragment";

    private RecyclerView recyclerView;
    private WhosWhereRecyclerAdapter recyclerAdapter;
    private Button destinationButton;
    private Button fromButton;
    private Button toButton;
    /**
     * A single request body is kept for the fragment's lifetime and changed field by field, so
     * picking a new city keeps the dates already chosen, and the other way round.
     */
    private TripsSearchRequestBody searchBody = new TripsSearchRequestBody();

    /**
     * isLoading blocks the attacher from starting a second page while one is in flight;
     * hasLoadedAllItems stops paging after an empty page or a failure until Find is pressed again.
     */
    private boolean isLoading = false;
    private boolean hasLoadedAllItems = false;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_holiday_partner, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (getView() == null) return;

        initViews();
    }

    private void initViews() {
        if (getView() == null) return;

        destinationButton = getView().findViewById(R.id.buttonDestination);
        destinationButton.setOnClickListener(this);
        fromButton = getView().findViewById(R.id.buttonFrom);
        fromButton.setOnClickListener(this);
        toButton = getView().findViewById(R.id.buttonTo);
        toButton.setOnClickListener(this);
        getView().findViewById(R.id.findButton).setOnClickListener(this);

        recyclerView = getView().findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false));
        // The adapter starts with no data; each page is appended by addItems in performSearch.
        recyclerAdapter = new WhosWhereRecyclerAdapter(null, this);
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(recyclerAdapter);

        // On load-more the offset is the number of items already shown, e.g. after a first page of
        // 20 trips the next request asks from offset 20.
        BaseAttacher attacher = Mugen.with(recyclerView, new MugenCallbacks() {
            @Override
            public void onLoadMore() {
                performSearch(recyclerAdapter.getItemCount());
            }

            @Override
            public boolean isLoading() {
                return isLoading;
            }

            @Override
            public boolean hasLoadedAllItems() {
                return hasLoadedAllItems;
            }
        }).start();
        attacher.setLoadMoreEnabled(true);
        attacher.loadMoreOffset(20);
    }

    private void evokePlacePicker() {
        // Sends a log entry with the cached user's name before the picker opens; its result is
        // only written to the log and never blocks the picker.
        ApiClient.sendLogInfo(getContext(), UserCache.getUser(getContext()).getUsername(),
                "Holiday Partner Screen", new Callback<Void>() {
            @Override
            public void onResponse(@NonNull Call<Void> call, @NonNull Response<Void> response) {
                Log.w(LOG_TAG, "Sent log");
            }

            @Override
            public void onFailure(@NonNull Call<Void> call, @NonNull Throwable t) {
                Log.w(LOG_TAG, t);
            }
        });

        // Only the place id, name and address are requested, and results are limited to cities.
        // The id becomes the search city id and the address becomes the button label.
        List<Place.Field> fields = Arrays.asList(Place.Field.ID, Place.Field.NAME, Place.Field.ADDRESS);
        Intent intent = new Autocomplete.IntentBuilder(AutocompleteActivityMode.FULLSCREEN, fields)
                .setTypeFilter(TypeFilter.CITIES).build(getActivity());
        // Request code 1000 must match the check in onActivityResult, or the chosen place is
        // ignored.
        startActivityForResult(intent, 1000);
    }

    /**
     * Builds the allowed range for the dialog. By default it runs from today to the same day ten
     * years on, e.g. from year Y to year Y+10. If the other bound has already been chosen, that
     * date replaces the matching limit, so From can't be set after To and To can't be set before
     * From.
     */
    private void showDatePicker(@NonNull final String type) {
        Calendar startDate = Calendar.getInstance();

        Calendar finishDate = Calendar.getInstance();
        finishDate.set(startDate.get(Calendar.YEAR) + 10, startDate.get(Calendar.MONTH),
                startDate.get(Calendar.DAY_OF_MONTH));

        try {
            switch (type) {
                case START_DATE_DATEPICKER_TYPE: {
                    String toDate = toButton.getText().toString();
                    // The button still shows its placeholder label until a date is picked. After
                    // that it shows dd-MM-yyyy, written by onDatePicked, which is the pattern
                    // parsed here.
                    if (!toDate.equals("To...")) {
                        finishDate.setTime(new SimpleDateFormat("dd-MM-yyyy").parse(toDate));
                    }
                    break;
                }

                case FINISH_DATE_DATEPICKER_TYPE: {
                    String fromDate = fromButton.getText().toString();
                    if (!fromDate.equals("From...")) {
                        startDate.setTime(new SimpleDateFormat("dd-MM-yyyy").parse(fromDate));
                    }
                    break;
                }
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }

        Bundle args = new Bundle();
        args.putString(DATEPICKER_TYPE_KEY, type);

        DialogFragmentDatePicker dialog = DialogFragmentDatePicker.getInstance(
                startDate, finishDate, startDate, args, this);
        dialog.show(getFragmentManager(), null);
    }

    /**
     * The first successful response swaps the search form for the results list.
     */
    private void showRecyclerView() {
        if (getView() == null) return;

        getView().findViewById(R.id.searchLayout).setVisibility(View.GONE);
        recyclerView.setVisibility(View.VISIBLE);
    }

    private void performSearch(final int offset) {
        // If city, start date or end date is missing, nothing happens at all: no progress dialog
        // and no request, so Find is silent until all three are chosen.
        if (searchBody == null || searchBody.getCityId() == null ||
                searchBody.getStartDate() == null || searchBody.getEndDate() == null)
            return;
        isLoading = true;

        ((BaseActivity) getContext()).showProgressDialog();
        ApiClient.findTrips(getContext(), searchBody, offset, new Callback<Trips>() {
            @Override
            public void onResponse(@NonNull Call<Trips> call, @NonNull Response<Trips> response) {
                isLoading = false;
                // An empty page marks the end, so the attacher asks for no more.
                if (response.body().getTrips().size() == 0) {
                    hasLoadedAllItems = true;
                }
                // The flags are updated before this check so paging state stays right even if the
                // fragment was detached while the request ran.
                if (getContext() == null) return;

                showRecyclerView();
                recyclerAdapter.addItems(response.body());
                ((BaseActivity) getContext()).hideProgressDialog();
            }

            @Override
            public void onFailure(@NonNull Call<Trips> call, Throwable t) {
                // Any failure also ends paging; only the Find button clears hasLoadedAllItems
                // again.
                isLoading = false;
                hasLoadedAllItems = true;
                if (getContext() == null) return;

                // Only this exact message counts as a connectivity error and shows the no-internet
                // text; any other failure says the data could not be loaded.
                String errorMessage = getString(R.string.data_fail);
                if ("Unable to resolve host \"service.example\": No address associated with hostname".equals(t.getMessage())) {
                    errorMessage = getString(R.string.internet_connection_error);
                }
                ((BaseActivity) getContext()).hideProgressDialog();
                ErrorDialogFragment.newInstance(getString(R.string.error_modal_title), errorMessage, "Dialog_V1")
                        .show(((AppCompatActivity) getContext()).getSupportFragmentManager(), ErrorDialogFragment.TAG);
            }
        });
    }

    @Override
    public void onClick(View v) {
        // The branches here dispatch the four buttons wired in initViews; clicks from any other
        // view fall through and do nothing.
        switch (v.getId()) {
            case R.id.buttonDestination: {
                evokePlacePicker();
                break;
            }

            case R.id.buttonFrom: {
                showDatePicker(START_DATE_DATEPICKER_TYPE);
                break;
            }

            case R.id.buttonTo: {
                showDatePicker(FINISH_DATE_DATEPICKER_TYPE);
                break;
            }

            case R.id.findButton: {
                // A new search pages again, also after a failed one.
                hasLoadedAllItems = false;
                performSearch(0);
                break;
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or failed picks leave the earlier destination and city id unchanged.
        if (requestCode == 1000 && resultCode == Activity.RESULT_OK) {
            Place place = Autocomplete.getPlaceFromIntent(data);
            destinationButton.setText(place.getAddress().toString());
            // The place id, not the displayed address, is what the search request sends.
            searchBody.setCityId(place.getId());
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onDatePicked(Calendar calendar, Bundle args) {
        // Picks without a type tag are ignored, since there would be no way to know which bound to
        // set.
        if (args == null || args.getString(DATEPICKER_TYPE_KEY) == null) return;
        String datepickerType = args.getString(DATEPICKER_TYPE_KEY);

        if (datepickerType.equals(START_DATE_DATEPICKER_TYPE)) {
            // The same day is stored in two formats: yyyy-MM-dd for the request body and
            // dd-MM-yyyy for the label, which showDatePicker later parses back as a limit. For
            // example, the fifth of March is sent as year-03-05 and shown as 05-03-year.
            searchBody.setStartDate(new SimpleDateFormat("yyyy-MM-dd").format(calendar.getTime()));
            fromButton.setText(new SimpleDateFormat("dd-MM-yyyy").format(calendar.getTime()));
        } else if (datepickerType.equals(FINISH_DATE_DATEPICKER_TYPE)) {
            searchBody.setEndDate(new SimpleDateFormat("yyyy-MM-dd").format(calendar.getTime()));
            toButton.setText(new SimpleDateFormat("dd-MM-yyyy").format(calendar.getTime()));
        }
    }

    @Override
    public void onItemClick(int position) {
        // The position maps to a trip in the adapter, and that trip's user is opened in a profile
        // screen titled with the user's first name.
        User user = recyclerAdapter.getTrip(position).getUser();

        ((MainActivity) getContext()).replaceFragment(OtherProfileFragment.getInstance(user),
                user.getFirstName(), true);
    }
}

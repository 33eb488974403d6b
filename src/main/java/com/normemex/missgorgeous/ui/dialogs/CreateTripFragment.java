/*
 * Shows a dialog for creating or editing a trip: its location, start date and end date.
 * Builder.show packs an optional Trip and Place into the arguments, attaches the confirmation
 * listener and shows the dialog. onViewCreated then either edits the passed Trip or starts a new
 * one, copies the place into it and wires the date, cancel and action buttons. Each date button
 * opens a DialogFragmentDatePicker whose result goes to the button in UI format and to the trip in
 * server format, bounded by the other date. The action button hands the trip to the listener only
 * when both button texts are non-empty.
 */
package com.normemex.missgorgeous.ui.dialogs;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.normemex.missgorgeous.R;
import com.normemex.missgorgeous.model.Trip;
import com.normemex.missgorgeous.ui.main.MainActivity;
import com.normemex.missgorgeous.utils.DateUtils;
import com.normemex.missgorgeous.utils.LocationUtils;
import com.google.android.libraries.places.api.model.Place;

import org.jetbrains.annotations.NotNull;

import java.util.Calendar;
import java.util.Date;
import java.util.Objects;

public class CreateTripFragment extends DialogFragment {

    private static final String TAG = "CreateTripFragment";
    private static final String ARG_TRIP = "arg_trip";
    private static final String ARG_PLACE = "arg_location";

    private OnConfirmationListener confirmationListener;
    private Button btStartDate;
    private Button btEndDate;

    /**
     * Place from the arguments; when present it overrides the trip's city id and city name.
     */
    private Place place;
    /**
     * The trip being built or edited; the date pickers change this object and the action button
     * passes it to the listener.
     */
    private Trip trip;

    /**
     * Tells showDatePicker which date the picker edits and how the other date bounds it.
     */
    enum DataPickerType {
            START_DATA,
            FINISH_DATE
    }

    /**
     * Builder.show supplies the arguments and the listener. The framework recreates the dialog
     * through this constructor with the arguments only, so the listener is then null.
     */
    public CreateTripFragment() {
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @androidx.annotation.Nullable ViewGroup container, @androidx.annotation.Nullable Bundle savedInstanceState) {
        getDialog().getWindow().setBackgroundDrawableResource(R.drawable.transparent);
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        return inflater.inflate(R.layout.dialog_create_trip, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @androidx.annotation.Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        if ((getView() == null)) {
            return;
        }

        btStartDate = view.findViewById(R.id.btStartDate);
        btEndDate = view.findViewById(R.id.btEndDate);

        final Bundle args = getArguments();

        // The arguments must exist or requireNonNull throws; Builder.show always sets its bundle,
        // even an empty one.
        place = Objects.requireNonNull(args).getParcelable(ARG_PLACE);

        trip = args.getParcelable(ARG_TRIP);

        // A missing trip means create mode with a fresh Trip. A passed trip switches the title to
        // edit mode and pre-fills the date buttons, which the action button later checks.
        if (trip == null) {
            this.trip = new Trip();
        } else {
            setTitle(getString(R.string.dialog_title_edit_trip));
            setDates();
        }

        // For an edited trip this replaces the stored city with the place's id and address.
        if (this.place != null) {
            trip.setCityId(place.getId());
            trip.setCityName(place.getAddress());
        }

        // Each picker gets the opposite date as its bound: the start picker is capped at the end
        // date, and the end picker starts from the start date.
        btStartDate.setOnClickListener(v -> showDatePicker(DataPickerType.START_DATA, trip.getEndDate()));
        btEndDate.setOnClickListener(v -> showDatePicker(DataPickerType.FINISH_DATE, trip.getStartDate()));

        getView().findViewById(R.id.btCancel).setOnClickListener(v -> {
            dismiss();
        });

        setLocation();
        setActionButton();
    }

    private void setDates() {
        String startDateString = trip.getStartDate();
        String endDateString = trip.getEndDate();

        if (startDateString != null) {
            btStartDate.setText(DateUtils.convertToUIformat(startDateString));
        }

        if (endDateString != null) {
            btEndDate.setText(DateUtils.convertToUIformat(endDateString));
        }
    }

    private void setTitle(String title) {
        ((TextView) Objects.requireNonNull(getView()).findViewById(R.id.tvTitle)).setText(title);
    }

    private void setLocation() {
        TextView tvLocation = Objects.requireNonNull(getView()).findViewById(R.id.tvLocation);
        // The cast requires the host activity to be a MainActivity.
        MainActivity activity = (MainActivity) getActivity();

        LocationUtils.getPlace(tvLocation, trip, activity);
    }

    private void setActionButton() {
        Objects.requireNonNull(getView()).findViewById(R.id.btAction).setOnClickListener(view -> {
            String startData = btStartDate.getText().toString();
            String finishData = btEndDate.getText().toString();

            // Completeness is judged by the button texts, not the trip fields, so dates pre-filled
            // by setDates count. If either is empty, the warning dialog is shown and this dialog
            // stays open.
            if (startData.isEmpty() || finishData.isEmpty()) {
                MainActivity.showWarningDialog(getContext(), 0);
                return;
            }
            // With no listener, as after the framework recreates the dialog, confirming only
            // dismisses it.
            if (CreateTripFragment.this.confirmationListener != null) {
                confirmationListener.onConfirmed(trip);
            }
            this.dismiss();
        });
    }

    private void showDatePicker(DataPickerType type, String userDate) {
        Calendar currentDate = Calendar.getInstance();
        Calendar dateMax = Calendar.getInstance();

        // The default upper limit is today's month and day, ten years ahead.
        dateMax.set(currentDate.get(Calendar.YEAR) + 10, currentDate.get(Calendar.MONTH),
                currentDate.get(Calendar.DAY_OF_MONTH));

        // For START_DATA with an end date stored, the upper limit becomes that end date. For
        // FINISH_DATE with a start date stored, currentDate moves to that start date. A null
        // result from stringToDate leaves the defaults.
        if (userDate != null) {
            Date date = DateUtils.stringToDate(userDate);

            if (date != null && type == CreateTripFragment.DataPickerType.START_DATA) {
                dateMax.setTime(date);
            } else if (date != null && type == CreateTripFragment.DataPickerType.FINISH_DATE) {
                currentDate.setTime(date);
            }
        }

        // currentDate is passed as both the first and the third argument and dateMax as the
        // second; the picker lives in this dialog's child fragment manager.
        DialogFragmentDatePicker.getInstance(currentDate, dateMax, currentDate, null,
                (date, bundle) -> {
            // The picked Calendar yields two strings: the server-format one is stored in the trip,
            // and the UI-format one is shown on the button.
            String dateStringForServer = DateUtils.formatToString(date.getTime());
            String dateStringForUI = DateUtils.formatToUiString(date.getTime());

            if (type == DataPickerType.START_DATA) {
                btStartDate.setText(dateStringForUI);
                trip.setStartDate(dateStringForServer);
            } else {
                btEndDate.setText(dateStringForUI);
                trip.setEndDate(dateStringForServer);
            }
        }).show(this.getChildFragmentManager(), null);
    }

    public void setConfirmationListener(OnConfirmationListener confirmationListener) {
        this.confirmationListener = confirmationListener;
    }

    /**
     * Collects the arguments and settings before any fragment exists; isCancelable defaults to
     * true, and show can follow any subset of the setters.
     */
    public static class Builder {
        private Bundle bundle = new Bundle();
        private Boolean isCancelable = true;
        private OnConfirmationListener onClickListener;

        public CreateTripFragment.Builder setCancelable(Boolean isCancelable) {
            this.isCancelable = isCancelable;
            return this;
        }

        public CreateTripFragment.Builder setPlace(Place place) {
            bundle.putParcelable(ARG_PLACE, place);
            return this;
        }

        public CreateTripFragment.Builder setListener(OnConfirmationListener onClickListener) {
            this.onClickListener = onClickListener;
            return this;
        }

        public CreateTripFragment.Builder setTrip(Trip trip) {
            bundle.putParcelable(ARG_TRIP, trip);
            return this;
        }

        /**
         * Each call creates a new fragment, and each of them gets this builder's same Bundle
         * object as its arguments.
         */
        public void show(FragmentManager supportFragmentManager) {
            CreateTripFragment fragment = new CreateTripFragment();

            fragment.setArguments(bundle);
            fragment.setConfirmationListener(this.onClickListener);
            fragment.setCancelable(isCancelable);

            fragment.show(supportFragmentManager, TAG);
        }
    }

    public interface OnConfirmationListener {
        void onConfirmed(@NotNull Trip trip);
    }
}

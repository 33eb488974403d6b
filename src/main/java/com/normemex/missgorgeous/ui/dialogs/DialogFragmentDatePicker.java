/*
 * Shows a date picker in a titleless dialog, limited to a minimum and maximum date and opened on a
 * start date, and passes the chosen date and a caller's extra Bundle to a callback. getInstance
 * breaks each of the three Calendars into year, month and day ints in the arguments Bundle.
 * onCreate rebuilds the three Calendar fields from those ints, onViewCreated applies them to the
 * DatePicker, and onClick writes the picked date back and fires the listener. The dates and the
 * extra travel through the arguments, while the listener sits only in a plain field set by
 * getInstance.
 */
package com.normemex.missgorgeous.ui.dialogs;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.DatePicker;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.normemex.missgorgeous.R;

import java.util.Calendar;

public class DialogFragmentDatePicker extends DialogFragment implements View.OnClickListener {

    public static final String TAG = "DialogFragmentDatePicker";
    /**
     * Each date is stored as three ints rather than as a Calendar, so only year, month and day
     * survive. The time of day and time zone of the Calendars passed in are dropped.
     */
    private static final String MIN_YEAR_KEY = "MIN_YEAR_KEY";
    private static final String MIN_MONTH_KEY = "MIN_MONTH_KEY";
    private static final String MIN_DAY_OF_MONTH_KEY = "MIN_DAY_OF_MONTH_KEY";
    private static final String MAX_YEAR_KEY = "MAX_YEAR_KEY";
    private static final String MAX_MONTH_KEY = "MAX_MONTH_KEY";
    private static final String MAX_DAY_OF_MONTH_KEY = "MAX_DAY_OF_MONTH_KEY";
    private static final String CURRENT_YEAR_KEY = "CURRENT_YEAR_KEY";
    private static final String CURRENT_MONTH_KEY = "CURRENT_MONTH_KEY";
    private static final String CURRENT_DAY_OF_MONTH_KEY = "CURRENT_DAY_OF_MONTH_KEY";
    private static final String EXTRA_DATA_KEY = "EXTRA_DATA_KEY";

    /**
     * Each Calendar starts at the moment the fragment is built. onCreate overwrites only year,
     * month and day, so hour, minute, second and millisecond keep that moment's values.
     */
    private Calendar minCalendar = Calendar.getInstance();
    private Calendar maxCalendar = Calendar.getInstance();
    private Calendar currentCalendar = Calendar.getInstance();
    /**
     * Returned unchanged as the second listener argument. It is null when the caller passed null
     * or when no arguments were set.
     */
    private Bundle extra;
    private DatePicker datePicker;
    private OnDatePickedListener onDatePickedListener;

    public DialogFragmentDatePicker() {
    }

    /**
     * All three Calendars must be non-null. Calendar.MONTH is zero-based, so March is stored as 2,
     * which is the same numbering DatePicker uses.
     */
    public static DialogFragmentDatePicker getInstance(Calendar minCalendar, Calendar maxCalendar, Calendar currentCalendar,
                                                       Bundle extra, OnDatePickedListener onDatePickedListener) {
        Bundle bundle = new Bundle();
        bundle.putInt(MIN_YEAR_KEY, minCalendar.get(Calendar.YEAR));
        bundle.putInt(MIN_MONTH_KEY, minCalendar.get(Calendar.MONTH));
        bundle.putInt(MIN_DAY_OF_MONTH_KEY, minCalendar.get(Calendar.DAY_OF_MONTH));
        bundle.putInt(MAX_YEAR_KEY, maxCalendar.get(Calendar.YEAR));
        bundle.putInt(MAX_MONTH_KEY, maxCalendar.get(Calendar.MONTH));
        bundle.putInt(MAX_DAY_OF_MONTH_KEY, maxCalendar.get(Calendar.DAY_OF_MONTH));
        bundle.putInt(CURRENT_YEAR_KEY, currentCalendar.get(Calendar.YEAR));
        bundle.putInt(CURRENT_MONTH_KEY, currentCalendar.get(Calendar.MONTH));
        bundle.putInt(CURRENT_DAY_OF_MONTH_KEY, currentCalendar.get(Calendar.DAY_OF_MONTH));
        bundle.putBundle(EXTRA_DATA_KEY, extra);
        DialogFragmentDatePicker dialogFragmentDatePicker = new DialogFragmentDatePicker();
        dialogFragmentDatePicker.setOnDatePickedListener(onDatePickedListener);
        dialogFragmentDatePicker.setArguments(bundle);

        return dialogFragmentDatePicker;
    }

    private void setOnDatePickedListener(OnDatePickedListener onDatePickedListener) {
        this.onDatePickedListener = onDatePickedListener;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without arguments, all three dates stay at the construction moment and extra stays null.
        if (getArguments() != null) {
            minCalendar.set(getArguments().getInt(MIN_YEAR_KEY), getArguments().getInt(MIN_MONTH_KEY),
                    getArguments().getInt(MIN_DAY_OF_MONTH_KEY));
            maxCalendar.set(getArguments().getInt(MAX_YEAR_KEY), getArguments().getInt(MAX_MONTH_KEY),
                    getArguments().getInt(MAX_DAY_OF_MONTH_KEY));
            currentCalendar.set(getArguments().getInt(CURRENT_YEAR_KEY), getArguments().getInt(CURRENT_MONTH_KEY),
                    getArguments().getInt(CURRENT_DAY_OF_MONTH_KEY));
            extra = getArguments().getBundle(EXTRA_DATA_KEY);
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // A window feature must be requested before the dialog's content is set, so this runs
        // before the view is returned.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        return inflater.inflate(R.layout.dialog_date_picker, container);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        datePicker = view.findViewById(R.id.datePicker);
        view.findViewById(R.id.dialogFragmentDateSetUpButton).setOnClickListener(this);
        // getTime().getTime() gives epoch milliseconds, which include whatever time of day each
        // Calendar still holds.
        datePicker.setMaxDate(maxCalendar.getTime().getTime());
        datePicker.setMinDate(minCalendar.getTime().getTime());
        // Set after the bounds, so the picker opens on the start date within the range now in
        // force.
        datePicker.updateDate(currentCalendar.get(Calendar.YEAR), currentCalendar.get(Calendar.MONTH),
                currentCalendar.get(Calendar.DAY_OF_MONTH));
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.dialogFragmentDateSetUpButton) {
            // The five-argument set also zeroes hour and minute, but seconds and milliseconds keep
            // their earlier values.
            currentCalendar.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth(), 0, 0);
            // The listener receives this fragment's own currentCalendar instance, not a new one.
            // It is not kept when the framework recreates the dialog, so it may be null.
            if (onDatePickedListener != null) {
                onDatePickedListener.onDatePicked(currentCalendar, extra);
            }
            // Dismissed only after the listener has run.
            getDialog().dismiss();
        }
    }

    /**
     * Implemented by callers. Its extra argument is the Bundle given to getInstance, or null.
     */
    public interface OnDatePickedListener {

        void onDatePicked(Calendar calendar, Bundle extra);
    }
}

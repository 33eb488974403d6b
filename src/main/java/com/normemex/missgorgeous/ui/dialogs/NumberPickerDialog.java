/*
 * Shows a titleless dialog with a title and a NumberPicker limited to a minimum and maximum, and
 * passes the chosen value to a listener when done is pressed. getInstance stores title and bounds
 * in the arguments, onCreate reads them into fields, and onViewCreated sets up the views. The
 * listener is set afterwards with setOnNumberPickedListener and kept only in a field.
 */
package com.normemex.missgorgeous.ui.dialogs;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.NumberPicker;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.normemex.missgorgeous.R;

public class NumberPickerDialog extends DialogFragment {

    public static final String TAG = "NumberPickerDialog";

    private static final String MIN_NUMBER_KEY = "MIN_NUMBER_KEY";
    private static final String MAX_NUMBER_KEY = "MAX_NUMBER_KEY";
    private static final String TITLE_KEY = "TITLE_KEY";

    private NumberPicker numberPicker;
    private int minNumber;
    private int maxNumber;
    private String title;
    private OnNumberPickedListener onNumberPickedListener;

    public static NumberPickerDialog getInstance(String title, int minNumber, int maxNumber) {
        NumberPickerDialog numberPickerDialog = new NumberPickerDialog();

        Bundle args = new Bundle();
        args.putInt(MIN_NUMBER_KEY, minNumber);
        args.putInt(MAX_NUMBER_KEY, maxNumber);
        args.putString(TITLE_KEY, title);
        numberPickerDialog.setArguments(args);

        return numberPickerDialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // getArguments must be non-null, so the fragment has to come from getInstance. Missing
        // keys read as 0 for the bounds and null for the title.
        minNumber = getArguments().getInt(MIN_NUMBER_KEY);
        maxNumber = getArguments().getInt(MAX_NUMBER_KEY);
        title = getArguments().getString(TITLE_KEY);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_number_picker, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        if(getView() == null)
            return;

        // Window setup happens here, after the view has been inflated, unlike the picker dialogs
        // that do it in onCreateView.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawableResource(R.drawable.transparent);

        ((TextView)getView().findViewById(R.id.titleTextView)).setText(title);
        numberPicker = getView().findViewById(R.id.numberPicker);
        // NumberPicker throws IllegalArgumentException for a negative bound. No start value is
        // set, so the picker opens on minNumber; for example, bounds 1 and 10 show 1.
        numberPicker.setMinValue(minNumber);
        numberPicker.setMaxValue(maxNumber);

        getView().findViewById(R.id.doneButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a listener the value is discarded, but the dialog still closes.
                if(onNumberPickedListener != null) {
                    onNumberPickedListener.onNumberPicked(numberPicker.getValue());
                }
                dismiss();
            }
        });
    }

    public void setOnNumberPickedListener(OnNumberPickedListener onNumberPickedListener) {
        this.onNumberPickedListener = onNumberPickedListener;
    }

    public interface OnNumberPickedListener {

        void onNumberPicked(int number);
    }
}

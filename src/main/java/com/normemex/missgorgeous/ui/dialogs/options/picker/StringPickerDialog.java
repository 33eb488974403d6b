/*
 * Lets the user pick one string from a list on a NumberPicker wheel and returns it on Done.
 * Builder stores the list, an initially selected item and a wrap flag in the arguments and keeps
 * the listener in a field. onViewCreated reads these back, looks up the picker, wires the Done
 * button and then configures the picker. The picker's value is an index into the list, so Done
 * maps it back to the string before calling the listener and dismissing.
 */
package com.normemex.missgorgeous.ui.dialogs.options.picker;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.NumberPicker;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.normemex.missgorgeous.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class StringPickerDialog extends DialogFragment {
        private static final String ARG_DATA = "arg_data";
        private static final String ARG_SELECTED_DATA = "arg_selected_data";
        private static final String ARG_WHEEL = "arg_wheel";
        public static final String TAG = StringPickerDialog.class.getSimpleName();

        private List<String> data;
        private String selectedItem;
        private NumberPicker npOptions;
        /**
         * Boxed, but always set from getBoolean in onViewCreated, which yields false when the key
         * is absent.
         */
        private Boolean wrapSelectorWheel;

        /**
         * Set by Builder.show and not part of the arguments, so it may be null.
         */
        private OnPickedListener listener;

        public StringPickerDialog() {
        }

        @Nullable
        @Override
        public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
                return inflater.inflate(R.layout.dialog_options_picker, container, false);
        }

        @Override
        public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
                super.onViewCreated(view, savedInstanceState);
                if (getView() == null)
                        return;

                getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
                getDialog().getWindow().setBackgroundDrawableResource(R.drawable.transparent);

                var bundle = getArguments();

                selectedItem = Objects.requireNonNull(bundle).getString(ARG_SELECTED_DATA);
                data = bundle.getStringArrayList(ARG_DATA);
                // npOptions must be assigned before setDoneClick and setPicker, since both use it.
                npOptions = Objects.requireNonNull(getView()).findViewById(R.id.npOptions);
                wrapSelectorWheel = bundle.getBoolean(ARG_WHEEL, false);

                // The Done handler reads npOptions only when clicked, so it can be wired before
                // the picker is configured.
                setDoneClick();
                setPicker();
        }

        private void setDoneClick() {
                Objects.requireNonNull(getView()).findViewById(R.id.doneButton).setOnClickListener(v -> {
                        if (listener != null) {
                                // The value is an index because the range runs from 0 to
                                // data.size() - 1; with data [S, M, L] and value 1 the listener
                                // receives M.
                                int index = npOptions.getValue();
                                listener.onPicked(data.get(index));
                        }
                        // Dismisses whether or not a listener is set.
                        dismiss();
                });
        }

        private void setPicker() {
                int index = getSelectedItemIndex();

                // Minimum and maximum are set before the displayed values, so the string array's
                // length matches the picker's range.
                npOptions.setMinValue(0);
                npOptions.setMaxValue(data.size() - 1);
                // Without Builder.setWrapSelectorWheel the wheel does not wrap, because
                // onViewCreated defaults the flag to false.
                npOptions.setWrapSelectorWheel(wrapSelectorWheel);
                npOptions.setDisplayedValues(data.toArray(new String[0]));
                // The value is set last, once the range can hold the chosen index.
                npOptions.setValue(index);
        }

        /**
         * A null selection gives 0 and a match gives its position; the literal "---" or a value
         * not in the list gives the middle index, so with five items both give 2.
         */
        private int getSelectedItemIndex() {
                if (selectedItem == null)
                        return 0;
                else if (!selectedItem.equals("---"))
                        for (int i = 0; i < data.size(); i++) {
                                if (selectedItem.equals(data.get(i)))
                                        return i;
                        }

                // Integer division: with four items this is 2, and with one item it is 0.
                return data.size() / 2;
        }

        public void setDoneListener(OnPickedListener listener) {
                this.listener = listener;
        }

        //Builder class for instantiating StringPickerDialog
        public static class Builder {
                private Bundle bundle = new Bundle();
                private OnPickedListener listener;

                public Builder setSelectedItem(String selectedItem) {
                        bundle.putString(ARG_SELECTED_DATA, selectedItem);
                        return this;
                }

                /**
                 * Takes an ArrayList because Bundle.putStringArrayList requires one.
                 */
                public Builder setData(ArrayList<String> data) {
                        bundle.putStringArrayList(ARG_DATA, data);
                        return this;
                }

                public Builder setDoneListener(OnPickedListener listener) {
                        this.listener = listener;
                        return this;
                }

                /**
                 * The Boolean is unboxed when stored with putBoolean.
                 */
                public Builder setWrapSelectorWheel(Boolean wrap) {
                        bundle.putBoolean(ARG_WHEEL, wrap);
                        return this;
                }

                /**
                 * Creates a new dialog on each call, with these arguments and listener, shown
                 * under TAG.
                 */
                public void show(@NonNull FragmentManager fragmentManager) {
                        var fragment = new StringPickerDialog();
                        fragment.setArguments(bundle);
                        fragment.setDoneListener(listener);
                        fragment.show(fragmentManager, TAG);
                }
        }

        //Interface definition of done listener
        public interface OnPickedListener {
                void onPicked(String item);
        }
}

/*
 * Shows a confirmation dialog for deleting one trip and hands that trip back to the listener when
 * the user confirms. Builder.show puts the Trip into the arguments and attaches the listener;
 * onViewCreated reads the trip, sets a fixed title and wires the cancel and action buttons. Both
 * buttons close the dialog.
 */
package com.normemex.missgorgeous.ui.dialogs;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.normemex.missgorgeous.R;
import com.normemex.missgorgeous.model.Trip;

import org.jetbrains.annotations.NotNull;

import java.util.Objects;

public class DeleteTripFragment extends DialogFragment {

    private static final String ARG_TRIP = "arg_trip";

    /**
     * The tag string is CreateTripFragment's simple name, so this dialog is shown under the same
     * tag as CreateTripFragment.
     */
    private static final String TAG = CreateTripFragment.class.getSimpleName();

    private OnConfirmationListener confirmationListener;

    /**
     * Read from the arguments in onViewCreated; it stays null when the builder never received
     * setTrip.
     */
    private Trip trip;

    public void setConfirmationListener(OnConfirmationListener confirmationListener) {
        this.confirmationListener = confirmationListener;
    }

    /**
     * Builder.show sets the arguments and the listener. The framework recreates the dialog
     * through this constructor with the arguments only, so the listener is then null.
     */
    public DeleteTripFragment() {
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        getDialog().getWindow().setBackgroundDrawableResource(R.drawable.transparent);
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        return inflater.inflate(R.layout.dialog_delete_trip, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        if ((getView() == null)) {
            return;
        }

        final Bundle args = getArguments();

        // Relies on the arguments that Builder.show always sets; a dialog shown without arguments
        // would throw here.
        trip = args.getParcelable(ARG_TRIP);


        getView().findViewById(R.id.btCancel).setOnClickListener(v -> {
            dismiss();
        });

        setTitle("Delete this trip?");
        setActionButton();
    }

    private void setTitle(String title) {
        ((TextView) Objects.requireNonNull(getView()).findViewById(R.id.tvTitle)).setText(title);
    }

    private void setActionButton() {
        Objects.requireNonNull(getView()).findViewById(R.id.btAction).setOnClickListener(view -> {
            // The toast appears only when a listener received the trip; with no listener, as after
            // recreation by the framework, the dialog simply closes.
            if (DeleteTripFragment.this.confirmationListener != null) {
                confirmationListener.onConfirmed(trip);
                Toast.makeText(getContext(), "Trip deleted", Toast.LENGTH_LONG).show();
            }
            this.dismiss();
        });
    }

    /**
     * Same pattern as CreateTripFragment.Builder: isCancelable defaults to true, and each show
     * builds a new fragment over the same shared Bundle.
     */
    public static class Builder {
        private Bundle bundle = new Bundle();
        private Boolean isCancelable = true;
        private OnConfirmationListener onClickListener;

        public DeleteTripFragment.Builder setCancelable(Boolean isCancelable) {
            this.isCancelable = isCancelable;
            return this;
        }

        public DeleteTripFragment.Builder setListener(OnConfirmationListener onClickListener) {
            this.onClickListener = onClickListener;
            return this;
        }

        public DeleteTripFragment.Builder setTrip(Trip trip) {
            bundle.putParcelable(ARG_TRIP, trip);
            return this;
        }

        public void show(FragmentManager supportFragmentManager) {
            DeleteTripFragment fragment = new DeleteTripFragment();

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

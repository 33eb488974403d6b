/*
 * Shows a confirmation dialog for deleting the account and reports the delete tap to a Callbacks
 * object, which decides what happens next. The close icon dismisses the dialog, but the delete
 * button does not. The caller therefore controls when the dialog closes and can switch the button
 * on or off through setDeleteButtonEnabled.
 */
package com.normemex.missgorgeous.ui.dialogs;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.normemex.missgorgeous.R;

public class DeleteAccountDialogFragment extends DialogFragment {

    public static final String TAG = "DeleteAccountDialogFragment";

    /**
     * Null until setCallbacks is called; while it is null, delete taps are ignored.
     */
    private Callbacks callbacks;

    private Button deleteButton;

    public interface Callbacks {
        void onDeleteAccountClicked();
    }

    public DeleteAccountDialogFragment() {

    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @androidx.annotation.Nullable ViewGroup container, @androidx.annotation.Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_delete_account, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @androidx.annotation.Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        if(getView() == null) {
            return;
        }

        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawableResource(R.drawable.transparent);

        deleteButton = getView().findViewById(R.id.btAction);

        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(callbacks == null) {
                    return;
                }
                callbacks.onDeleteAccountClicked();
            }
        });

        getView().findViewById(R.id.ivClose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    /**
     * Works only after onViewCreated has bound deleteButton; before that the field is null and
     * this call throws.
     */
    public void setDeleteButtonEnabled(boolean isEnabled) {
        deleteButton.setEnabled(isEnabled);
    }

    public void setCallbacks(Callbacks callbacks) {
        this.callbacks = callbacks;
    }
}

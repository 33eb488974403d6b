package com.normemex.missgorgeous.ui.dialogs;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.normemex.missgorgeous.R;

/**
 * Shown when the server refuses this version of the app (HTTP 429). The request that got that
 * answer is dropped, so the dialog cannot be dismissed: it only leads to the store page, like
 * ForceUpdateFragment.
 */
public class UpdateAppDialogFragment extends DialogFragment {

    public UpdateAppDialogFragment() {
        setCancelable(false);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(requireContext())
                .setMessage(R.string.force_update_text)
                .setPositiveButton(R.string.update_app_button, (dialog, which) ->
                        startActivity(new Intent(Intent.ACTION_VIEW,
                                Uri.parse("market://details?id=" + requireContext().getPackageName()))))
                .create();
    }
}

/*
 * Shows a dialog that lets the user block or report one other user, whose id arrives through the
 * fragment arguments set by getInstance. onCreate reads that id back, onViewCreated binds the
 * close, block and report views to onClick, and onClick starts an ApiClient request for the chosen
 * action. While a request runs, the host's progress dialog is shown and the pressed button is
 * disabled. The callbacks hide the progress, re-enable the button and show either a toast or an
 * ErrorDialogFragment. The request paths cast the context to both BaseActivity and
 * AppCompatActivity, so the host must be both.
 */
package com.normemex.missgorgeous.ui.dialogs;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.RadioGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;

import com.normemex.missgorgeous.R;
import com.normemex.missgorgeous.api.ApiClient;
import com.normemex.missgorgeous.ui.activities.BaseActivity;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class BlockReportDialogFragment extends DialogFragment implements View.OnClickListener {

    /**
     * Bundle key under which getInstance stores the user id and from which onCreate reads it back.
     */
    private static final String USER_TO_BLOCK_KEY = "USER_TO_BLOCK_KEY";

    /**
     * Sentinel for no user: both action branches in onClick return without any request while the
     * id equals it.
     */
    private static final int USER_UNDEFINED = -1;

    public static final String TAG = "BlockReportDialogFragment";

    private RadioGroup reportRadioGroup;

    private Button reportButton;

    private Button blockButton;

    /**
     * Filled from the arguments in onCreate rather than kept only in memory, so an instance the
     * framework recreates from its arguments gets the same id.
     */
    private int blockUserId = USER_UNDEFINED;

    /**
     * The id goes into the arguments Bundle instead of a constructor parameter because the
     * framework rebuilds fragments through the no-argument constructor and restores only the
     * arguments.
     */
    public static BlockReportDialogFragment getInstance(int userId) {
        Bundle bundle = new Bundle();
        bundle.putInt(USER_TO_BLOCK_KEY, userId);
        BlockReportDialogFragment fragment = new BlockReportDialogFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // If the key is absent the id falls back to USER_UNDEFINED, and both the block and report
        // buttons then do nothing.
        blockUserId = getArguments().getInt(USER_TO_BLOCK_KEY, USER_UNDEFINED);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Removes the title bar and makes the window background transparent so only the layout's
        // own shape shows; requestFeature has to happen before the dialog's content is set, which
        // is why it runs here.
        if (getDialog().getWindow() != null) {
            getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        }
        getDialog().getWindow().setBackgroundDrawableResource(R.drawable.transparent);
        return inflater.inflate(R.layout.dialog_block_report, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        if ((getView() == null)) {
            return;
        }

        reportRadioGroup = getView().findViewById(R.id.reportRadioGroup);
        reportButton = getView().findViewById(R.id.reportButton);
        blockButton = getView().findViewById(R.id.blockButton);

        getView().findViewById(R.id.ivClose).setOnClickListener(this);
        reportButton.setOnClickListener(this);
        blockButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // Dispatches on the id of the clicked view; only the close icon and the two buttons bound
        // in onViewCreated reach this method.
        switch (view.getId()) {
            case R.id.ivClose:
                dismiss();
                break;
            case R.id.blockButton:
                if(blockUserId == USER_UNDEFINED) {
                    return;
                }
                ((BaseActivity) getContext()).showProgressDialog();
                // Disabling the button stops repeated taps from sending duplicate block requests
                // until one of the callbacks re-enables it.
                blockButton.setEnabled(false);

                ApiClient.addToBlacklist(getContext(), blockUserId, new Callback<Void>() {
                    @Override
                    public void onResponse(@NonNull Call<Void> call, @NonNull Response<Void> response) {
                        // The response can arrive after the dialog is detached; with no context
                        // there is nothing to show, so the callback stops here.
                        if(getContext() == null) {
                            return;
                        }
                        // Only a 200 gets here: ApiClient's wrapper sends an error status to
                        // onFailure.
                        Toast.makeText(getContext(), "User is blocked", Toast.LENGTH_SHORT).show();
                        ((BaseActivity) getContext()).hideProgressDialog();
                        blockButton.setEnabled(true);
                    }

                    @Override
                    public void onFailure(@NonNull Call<Void> call, @NonNull Throwable t) {

                        if(getContext() == null) {
                            return;
                        }

                        String errorTitle = getString(R.string.error_modal_title);
                        String errorMessage = getString(R.string.server_callback_error);

                        // The throwable's message is compared with the exact resolver text below;
                        // any other message, including null, keeps the generic server error.
                        String failureMessage = t.getMessage();

                        // A failed DNS lookup of the server means there is no internet connection
                        if ("Unable to resolve host \"api-host.example\": No address associated with hostname".equals(failureMessage)) {
                            errorMessage = getString(R.string.internet_connection_error);
                        }

                        ((BaseActivity) getContext()).hideProgressDialog();

                        // The error dialog is added to the host activity's fragment manager, not
                        // this dialog's child manager.
                        ErrorDialogFragment.newInstance(errorTitle, errorMessage, "Dialog_V1")
                                .show(((AppCompatActivity) getContext()).getSupportFragmentManager(),
                                        ErrorDialogFragment.TAG);

                        blockButton.setEnabled(true);
                    }
                });
                break;
            case R.id.reportButton:
                if(blockUserId == USER_UNDEFINED) {
                    return;
                }
                ((BaseActivity) getContext()).showProgressDialog();
                reportButton.setEnabled(false);

                // The reason sent is the position of the checked button among the radio group's
                // children: with the third child checked it is 2. With nothing checked the checked
                // id is -1, findViewById returns null and indexOfChild gives -1.
                ApiClient.complainUser(getContext(), blockUserId,
                        reportRadioGroup.indexOfChild(reportRadioGroup.findViewById(reportRadioGroup.getCheckedRadioButtonId())),
                        new Callback<Void>() {
                    @Override
                    public void onResponse(@NonNull Call<Void> call, @NonNull Response<Void> response) {
                        if(getContext() == null) {
                            return;
                        }
                        // complainUser is not wrapped, so an error status arrives here too.
                        if(!response.isSuccessful()) {
                            // Sends an unsuccessful status through the same error path as a
                            // network failure; the bare Throwable has a null message, so the
                            // generic server error text is what the user sees.
                            onFailure(call, new Throwable());
                            return;
                        }
                        ((BaseActivity) getContext()).hideProgressDialog();
                        Toast.makeText(getContext(), "Admin notified", Toast.LENGTH_SHORT).show();
                        reportButton.setEnabled(true);
                    }

                    @Override
                    public void onFailure(@NonNull Call<Void> call, @NonNull Throwable t) {

                        if(getContext() == null) {
                            return;
                        }

                        String errorTitle = getString(R.string.error_modal_title);
                        String errorMessage = getString(R.string.server_callback_error);

                        String failureMessage = t.getMessage();

                        // A failed DNS lookup of the server means there is no internet connection
                        if ("Unable to resolve host \"api-host.example\": No address associated with hostname".equals(failureMessage)) {
                            errorMessage = getString(R.string.internet_connection_error);
                        }

                        ((BaseActivity) getContext()).hideProgressDialog();

                        ErrorDialogFragment.newInstance(errorTitle, errorMessage, "Dialog_V1")
                                .show(((AppCompatActivity) getContext()).getSupportFragmentManager(),
                                        ErrorDialogFragment.TAG);

                        reportButton.setEnabled(true);
                    }
                });
                break;
        }
    }
}

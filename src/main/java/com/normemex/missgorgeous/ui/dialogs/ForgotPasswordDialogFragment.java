/*
 * Asks for an email address, marks the send button as selected while the text is a valid email,
 * and on send requests a password reset through ApiClient while the host activity shows a progress
 * dialog. The text watcher reruns validateContinueButton on every edit. On success the dialog
 * closes and a toast confirms. On failure, one exact host resolution message brings up a
 * no-connection ErrorDialogFragment and every other failure a toast. The host must be a
 * BaseActivity, and also an AppCompatActivity for the error dialog.
 */
package com.normemex.missgorgeous.ui.dialogs;

import android.os.Bundle;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;

import com.normemex.missgorgeous.R;
import com.normemex.missgorgeous.api.ApiClient;
import com.normemex.missgorgeous.controllers.SimpleTextWatcher;
import com.normemex.missgorgeous.ui.activities.BaseActivity;
import com.normemex.missgorgeous.utils.Validator;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ForgotPasswordDialogFragment extends DialogFragment implements View.OnClickListener{

    public static final String TAG = "ForgotPasswordDialogFragment";
    private EditText emailEditText;
    private ImageButton sendButton;

    /**
     * Created with the fragment and attached to the email field in onViewCreated, so every edit
     * updates the send button's selected state.
     */
    private TextWatcher textWatcher = new SimpleTextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            validateContinueButton();
        }
    };

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        getDialog().getWindow().setBackgroundDrawableResource(R.drawable.transparent);
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        return inflater.inflate(R.layout.dialog_forgot_password, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        emailEditText = getView().findViewById(R.id.emailEditText);
        emailEditText.addTextChangedListener(textWatcher);
        getView().findViewById(R.id.ivClose).setOnClickListener(this);
        sendButton = getView().findViewById(R.id.sendButton);
        sendButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ivClose:
                dismiss();
                break;
            case R.id.sendButton:
                // Checked again because the selected state only changes the button's look; an
                // unselected button still receives clicks.
                if(!Validator.emailIsValid(emailEditText.getText().toString())){
                    return;
                }
                ((BaseActivity)getContext()).showProgressDialog();

                // ApiClient's wrapper lets only a 200 reach onResponse; error statuses, network and
                // conversion errors reach onFailure.
                ApiClient.forgotPassword(getContext(), emailEditText.getText().toString(), new Callback<Void>() {
                    @Override
                    public void onResponse(Call<Void> call, Response<Void> response) {
                        // getContext is null once the fragment is detached, and then the callback
                        // returns without touching any UI.
                        if(getContext() == null)
                            return;

                        ((BaseActivity)getContext()).hideProgressDialog();
                        dismiss();
                        Toast.makeText(getContext(), "Success! Email sent.", Toast.LENGTH_LONG).show();
                    }

                    @Override
                    public void onFailure(Call<Void> call, Throwable t) {
                        if(getContext() == null)
                            return;

                        ((BaseActivity)getContext()).hideProgressDialog();
                        // The server host could not be resolved, i.e. there is no network connection
                        if("Unable to resolve host \"service.example\": No address associated with hostname".equals(t.getMessage())){
                            // Only an exact match of the whole message reaches this branch; other
                            // network errors fall through to the toast.
                            String title = getString(R.string.error_modal_title);
                            String message = getString(R.string.internet_connection_error);
                            // Shown through the activity's fragment manager, and this dialog is
                            // not dismissed, so it stays open behind the error.
                            ErrorDialogFragment.newInstance(title, message, "Dialog_V3").show(((AppCompatActivity)getContext()).getSupportFragmentManager(), ErrorDialogFragment.TAG);
                        }
                        else{
                            // Every other failure is reported as an unregistered email, whatever
                            // caused it.
                            Toast.makeText(getContext(), "Error: email not registered.", Toast.LENGTH_LONG).show();
                        }
                    }
                });
                break;
        }
    }

    /**
     * Selected means the current text passes Validator.emailIsValid. It is recomputed on each text
     * change.
     */
    private void validateContinueButton() {
        if(Validator.emailIsValid(emailEditText.getText().toString())){
            sendButton.setSelected(true);
        }
        else{
            sendButton.setSelected(false);
        }
    }
}

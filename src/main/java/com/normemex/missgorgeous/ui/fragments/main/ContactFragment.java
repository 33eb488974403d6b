/*
 * Shows a contact form with a subject and a message field and sends it to the server through
 * ApiClient.contactUs. The subject starts filled with a default question string, and the same
 * default is put back if the user empties it before sending. A click on the send button first runs
 * validateSendButton, then shows the host activity's progress dialog and disables the button until
 * the call answers. On success the fields are cleared; on failure an ErrorDialogFragment explains
 * the error. Both callbacks re-enable the button and hide the progress dialog.
 */
package com.normemex.missgorgeous.ui.fragments.main;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.normemex.missgorgeous.R;
import com.normemex.missgorgeous.api.ApiClient;
import com.normemex.missgorgeous.ui.activities.BaseActivity;
import com.normemex.missgorgeous.ui.dialogs.ErrorDialogFragment;
import com.normemex.missgorgeous.utils.Validator;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ContactFragment extends Fragment {

    private EditText subjectEditText, messageEditText;
    private Button sendButton;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_contact, container, false);
    }


    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (getView() == null) return;

        this.subjectEditText = getView().findViewById(R.id.subjectEditText);
        // The default subject is set here, so the field is never blank on first display.
        subjectEditText.setText(R.string.I_have_a_question);

        this.messageEditText = getView().findViewById(R.id.messageEditText);

        this.sendButton = getView().findViewById(R.id.sendButton);
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (validateSendButton()) {
                    // The validator has already passed at this point. An empty subject is still
                    // replaced by the default so the request always carries one; this also covers
                    // the empty subject left by a previous successful send.
                    if (subjectEditText.getText().toString().length() == 0)
                        subjectEditText.setText(R.string.I_have_a_question);

                    ((BaseActivity) getContext()).showProgressDialog();
                    // Disabling the button blocks duplicate sends while a request is pending. Both
                    // callbacks set it back to enabled.
                    sendButton.setEnabled(false);
                    ApiClient.contactUs(getContext(), subjectEditText.getText().toString(),
                            messageEditText.getText().toString(), new Callback<Void>() {
                        @Override
                        public void onResponse(Call<Void> call, Response<Void> response) {
                            // Once the fragment is detached, getContext is null, so the callback
                            // stops before touching views or the activity.
                            if (getContext() == null) return;

                            Toast.makeText(getContext(), "Message sent", Toast.LENGTH_SHORT).show();

                            messageEditText.setText("");
                            // The subject is cleared to empty rather than reset to the default.
                            // The next click fills the default in again.
                            subjectEditText.setText("");
                            sendButton.setEnabled(true);
                            ((BaseActivity) getContext()).hideProgressDialog();
                        }

                        @Override
                        public void onFailure(Call<Void> call, Throwable t) {
                            if (getContext() == null) return;

                            String errorTitle = getString(R.string.error_modal_title);
                            String unknownErrorText = getString(R.string.server_callback_error);

                            // Only a failure whose message exactly equals this host-resolution
                            // text gets the internet-connection message. Any other throwable, or a
                            // null message, falls back to the generic server error text.
                            ErrorDialogFragment.newInstance(errorTitle
                                    , "Unable to resolve host \"app.example\": No address associated with hostname".equals(t.getMessage())
                                            ? getString(R.string.internet_connection_error): unknownErrorText,
                                    "Dialog_V1")
                                    .show(((AppCompatActivity) getContext()).getSupportFragmentManager(), ErrorDialogFragment.TAG);

                            sendButton.setEnabled(true);
                            ((BaseActivity) getContext()).hideProgressDialog();
                        }
                    });
                }
            }
        });

    }

    /**
     * Both validators always run, so each invalid field shows its own error at the same time. The
     * method returns true only when both fields pass.
     */
    private boolean validateSendButton() {
        boolean isValidSubject = Validator.contactSubjectIsValid(subjectEditText.getText().toString());
        boolean isValidMessage = Validator.contactMessageIsValid(messageEditText.getText().toString());

        if (!isValidSubject) setErrorSubject(subjectEditText);
        if (!isValidMessage) setError(messageEditText);

        return isValidMessage && isValidSubject;
    }

    /**
     * The wording matches a maximum-length rule for the subject; the actual check lives in
     * Validator.contactSubjectIsValid.
     */
    private static void setErrorSubject(EditText field) {
        field.setError("should not be more than 50 characters");
    }

    /**
     * Used only for the message field. The wording matches a minimum-length rule checked by
     * Validator.contactMessageIsValid.
     */
    private static void setError(EditText field) {
        field.setError("should not be less than 3 characters");
    }
}

/*
 * Account settings screen: change the password, change the e-mail, delete the account, and toggle
 * notifications for likes and messages. onViewCreated calls findViews, which binds the text fields
 * and buttons at once but only wires the two switches when the notification-settings request
 * replies. onClick checks the fields for the pressed button locally and stops at the first problem
 * before any request is sent. Results come back as ErrorDialogFragment dialogs through the two
 * showDialog overloads. Deleting goes through a DeleteAccountDialogFragment that calls back into
 * onDeleteAccountClicked, and the host must be a BaseActivity for the progress-dialog casts.
 */
package com.normemex.missgorgeous.ui.fragments.main;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Switch;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.normemex.missgorgeous.R;
import com.normemex.missgorgeous.api.ApiClient;
import com.normemex.missgorgeous.model.NotifySettings;
import com.normemex.missgorgeous.model.User;
import com.normemex.missgorgeous.ui.activities.BaseActivity;
import com.normemex.missgorgeous.ui.dialogs.DeleteAccountDialogFragment;
import com.normemex.missgorgeous.ui.dialogs.ErrorDialogFragment;
import com.normemex.missgorgeous.ui.views.MgRadioButton;
import com.normemex.missgorgeous.utils.FontCache;
import com.normemex.missgorgeous.utils.UserCache;
import com.normemex.missgorgeous.utils.Validator;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SettingsFragment extends Fragment implements View.OnClickListener, DeleteAccountDialogFragment.Callbacks {
    private static final String EN_RADIO_KEY = "en";
    private static final String RU_RADIO_KEY = "ru";
    private static final String DE_RADIO_KEY = "de";
    private static final String PL_RADIO_KEY = "pl";
    private static final String PT_RADIO_KEY = "pt";

    private EditText currentPasswordEditText;
    private EditText newPasswordEditText;
    private EditText newPasswordAgainEditText;
    private EditText currentEmailEditText;
    private EditText newEmailEditText;
    private EditText newEmailAgainEditText;

    private Switch likesSwitch;
    private Switch messagesSwitch;

    /**
     * Confirmation dialog is kept so that onDeleteAccountClicked can disable and re-enable its
     * delete button while the request runs.
     */
    private DeleteAccountDialogFragment dialogFragment;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_settings, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        if (getView() == null)
            return;

        findViews();
    }

    @Override
    public void onClick(View view) {
        // All three buttons share this listener, which findViews registers; the view id picks the
        // action.
        switch (view.getId()) {
            case R.id.savePasswordButton :
                // Password fields are checked in the order current, new, repeat. The first invalid
                // one gets an inline error and nothing is sent.
                if (!Validator.passwordIsValid(currentPasswordEditText.getText().toString())) {
                    setError(currentPasswordEditText, R.string.invalid_password);
                    return;
                }

                if (!Validator.passwordIsValid(newPasswordEditText.getText().toString())) {
                    setError(newPasswordEditText, R.string.invalid_password);
                    return;
                }

                if (!Validator.passwordIsValid(newPasswordAgainEditText.getText().toString())) {
                    setError(newPasswordAgainEditText, R.string.invalid_password);
                    return;
                }

                // Both new entries must be valid and identical; a mismatch shows a dialog instead
                // of a field error.
                if (!newPasswordEditText.getText().toString().equals(newPasswordAgainEditText.getText().toString())) {
                    showDialog(R.string.error_modal_title, R.string.password_match_error);
                    return;
                }

                final String newPassword = newPasswordEditText.getText().toString();

                ((BaseActivity) getContext()).showProgressDialog();
                // Sends the current password as typed along with the new one; whether the current
                // one is right is decided by the server.
                ApiClient.changePassword(getContext(), currentPasswordEditText.getText().toString(), newPassword, new Callback<Void>() {
                    @Override
                    public void onResponse(Call<Void> call, Response<Void> response) {
                        if (getContext() == null)
                            return;

                        ((BaseActivity) getContext()).hideProgressDialog();
                        // Result dialogs are shown only while a BaseActivity is visible. Otherwise
                        // the callback returns after hiding the progress dialog.
                        if (!BaseActivity.isVisible())
                            return;

                        showDialog(R.string.success_modal_title, R.string.change_password_success);
                    }

                    @Override
                    public void onFailure(Call<Void> call, Throwable t) {
                        String dialogTitle = "";
                        String dialogMessage = "";

                        if (getContext() == null)
                            return;

                        // Any failure is reported as an incorrect current password, unless it is
                        // the fixed host-resolution message, which is reported as a connection
                        // error instead.
                        dialogTitle = getString(R.string.error_modal_title);
                        dialogMessage = getString(R.string.incorrect_current_password);

                        if ("Unable to resolve host \"appserver.example\": No address associated with hostname".equals(t.getMessage()))
                            dialogMessage = getString(R.string.internet_connection_error);

                        ((BaseActivity) getContext()).hideProgressDialog();
                        // The progress dialog is hidden even when no result dialog will follow.
                        if (!BaseActivity.isVisible())
                            return;

                        showDialog(dialogTitle, dialogMessage);
                    }
                });
                break;

            case R.id.saveEmailButton :
                // E-mail fields are checked in the order new, repeat, current, unlike the password
                // fields. The first invalid one gets the inline error.
                if (!Validator.emailIsValid(newEmailEditText.getText().toString())) {
                    setError(newEmailEditText, R.string.invalid_mail);
                    return;
                }

                if (!Validator.emailIsValid(newEmailAgainEditText.getText().toString())) {
                    setError(newEmailAgainEditText, R.string.invalid_mail);
                    return;
                }

                if (!Validator.emailIsValid(currentEmailEditText.getText().toString())) {
                    setError(currentEmailEditText, R.string.invalid_mail);
                    return;
                }

                // The typed current address must equal the one held in UserCache exactly, case
                // included, so a wrong current address is rejected before any request.
                String currentMail = UserCache.getUser(getContext()).getEmail();
                String typedCurrentMail = currentEmailEditText.getText().toString();
                if (!currentMail.equals(typedCurrentMail)) {
                    showDialog(R.string.error_modal_title, R.string.incorrect_current_email);
                    return;
                }

                if (!newEmailEditText.getText().toString().equals(newEmailAgainEditText.getText().toString())) {
                    showDialog(R.string.error_modal_title, R.string.email_match_error);
                    return;
                }

                ((BaseActivity) getContext()).showProgressDialog();
                final String newEmail = newEmailEditText.getText().toString();
                // Only the new address is sent, because the current-address check already happened
                // locally above.
                ApiClient.changeEmail(getContext(), newEmail, new Callback<Void>() {
                    @Override
                    public void onResponse(Call<Void> call, Response<Void> response) {
                        if (getContext() == null)
                            return;

                        // On success the cached User is read, given the new address and written
                        // back. The next current-address check above then compares against the new
                        // address.
                        User user = UserCache.getUser(getContext());
                        user.setEmail(newEmail);
                        UserCache.putUser(getContext(), user);


                        ((BaseActivity) getContext()).hideProgressDialog();
                        if (!BaseActivity.isVisible())
                            return;


                        showDialog(R.string.success_modal_title, R.string.change_email_success);
                    }

                    @Override
                    public void onFailure(Call<Void> call, Throwable t) {
                        if (getContext() == null)
                            return;

                        String dialogTitle = "";
                        String dialogMessage = "";

                        // The failure message itself is parsed as JSON. A message that is not JSON,
                        // or none, throws JSONException and ends in the generic mail_change_fail
                        // dialog.
                        try {
                            ((BaseActivity) getContext()).hideProgressDialog();
                            if (!BaseActivity.isVisible())
                                return;

                            dialogTitle = getString(R.string.error_modal_title);

                            // The connection-error case is handled before any parsing and returns
                            // early.
                            if ("Unable to resolve host \"appserver.example\": No address associated with hostname".equals(t.getMessage())) {
                                showDialog(R.string.error_modal_title, R.string.internet_connection_error);
                                return;
                            }

                            // a JSON error body with a "data" entry means the e-mail is taken
                            JSONObject errorMessageJson = new JSONObject(t.getMessage() == null ? "" : t.getMessage());
                            // Takes the first element of the "data" array and casts it to String.
                            // A missing "data" key or an empty array throws JSONException and ends
                            // in the catch below.
                            String errorMessage = (String) errorMessageJson.getJSONArray("data").get(0);

                            if (errorMessage != null)
                                showDialog(dialogTitle, "This email is already in use. Please choose another.");
                            else
                                showDialog(R.string.error_modal_title, R.string.mail_change_fail);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            showDialog(R.string.error_modal_title, R.string.mail_change_fail);
                        }
                    }
                });
                break;

            case R.id.deleteAccountButton :
                // A new dialog is created on each press and replaces the stored one, so
                // onDeleteAccountClicked acts on the most recent dialog.
                dialogFragment = new DeleteAccountDialogFragment();
                dialogFragment.setCallbacks(this);
                dialogFragment.show(getActivity().getSupportFragmentManager(), "DeleteAccountDialogFragment");

                break;

        }
    }

    /**
     * Called by the confirmation dialog. The delete button stays disabled while the request runs
     * so the deletion cannot be sent twice.
     */
    @Override
    public void onDeleteAccountClicked() {
        ((BaseActivity) getContext()).showProgressDialog();
        dialogFragment.setDeleteButtonEnabled(false);
        ApiClient.deleteAccount(getContext(), new Callback<Void>() {
            @Override
            public void onResponse(Call<Void> call, Response<Void> response) {
                if (getContext() == null)
                    return;

                // Success goes straight to BaseActivity.logout, without hiding the progress dialog
                // or re-enabling the delete button here.
                BaseActivity.logout(getContext());
            }

            @Override
            public void onFailure(Call<Void> call, Throwable t) {
                String dialogTitle = "";
                String dialogMessage = "";

                if (getContext() == null)
                    return;

                dialogTitle = getString(R.string.error_modal_title);
                dialogMessage = getString(R.string.failed_to_delete_account);

                ((BaseActivity) getContext()).hideProgressDialog();
                // If no BaseActivity is visible, the callback returns before re-enabling the
                // delete button, so the button stays disabled.
                if (!BaseActivity.isVisible())
                    return;

                if ("Unable to resolve host \"appserver.example\": No address associated with hostname".equals(t.getMessage()))
                    dialogMessage = getString(R.string.internet_connection_error);

                // Re-enabled only on failure, so the user can confirm again from the same dialog.
                dialogFragment.setDeleteButtonEnabled(true);

                showDialog(dialogTitle, dialogMessage);
            }
        });
    }

    /**
     * Besides binding views, this starts the notification-settings request. The field lookups and
     * click wiring at the bottom run immediately, before that reply arrives.
     */
    private void findViews() {
        if (getView() == null)
            return;

        ApiClient.getNotifySettings(getContext(), new Callback<NotifySettings>() {
            @Override
            public void onResponse(Call<NotifySettings> call, Response<NotifySettings> response) {
                // The reply may arrive after the view is destroyed; a null view drops it.
                if (getView() == null)
                    return;

                likesSwitch = getView().findViewById(R.id.settings_likes_switch);
                // The switch is set from the server value before its listener is attached, so
                // showing the stored value does not send a change request.
                likesSwitch.setChecked(response.body().getSettings().isNotifyLikes());
                // Enabled only once the stored value is shown.
                likesSwitch.setEnabled(true);
                likesSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, final boolean isChecked) {
                        // Disabled while the change is in flight so a second toggle cannot overlap
                        // it. A response, or any failure other than a connection error, enables it
                        // again.
                        likesSwitch.setEnabled(false);
                        ApiClient.changeNotifyLikes(getContext(), isChecked, new Callback<Void>() {
                            @Override
                            public void onResponse(Call<Void> call, Response<Void> response) {
                                likesSwitch.setEnabled(true);
                            }

                            @Override
                            public void onFailure(Call<Void> call, Throwable t) {
                                if (getContext() == null)
                                    return;

                                // On a connection failure an error dialog appears and the switch
                                // stays disabled, still showing the value the user picked even
                                // though the server did not store it.
                                if ("Unable to resolve host \"appserver.example\": No address associated with hostname".equals(t.getMessage()))
                                    ErrorDialogFragment.newInstance(getString(R.string.error_modal_title),
                                            getString(R.string.internet_connection_error),
                                            "Dialog_V1")
                                            .show(((AppCompatActivity)  getContext()).getSupportFragmentManager(), ErrorDialogFragment.TAG);
                                else
                                    likesSwitch.setEnabled(true);
                            }
                        });
                    }
                });

                // Same flow as the likes switch, for the message-notification setting.
                messagesSwitch = getView().findViewById(R.id.settings_messages_switch);
                messagesSwitch.setChecked(response.body().getSettings().isNotifyMessages());
                messagesSwitch.setEnabled(true);
                messagesSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        messagesSwitch.setEnabled(false);
                        ApiClient.changeNotifyMessages(getContext(), isChecked, new Callback<Void>() {
                            @Override
                            public void onResponse(Call<Void> call, Response<Void> response) {
                                messagesSwitch.setEnabled(true);
                            }

                            @Override
                            public void onFailure(Call<Void> call, Throwable t) {
                                if (getContext() == null)
                                    return;

                                if ("Unable to resolve host \"appserver.example\": No address associated with hostname".equals(t.getMessage()))
                                    ErrorDialogFragment.newInstance(getString(R.string.error_modal_title),
                                            getString(R.string.internet_connection_error),
                                            "Dialog_V1")
                                            .show(((AppCompatActivity)  getContext()).getSupportFragmentManager(), ErrorDialogFragment.TAG);
                                else
                                    messagesSwitch.setEnabled(true);
                            }
                        });
                    }
                });
            }

            @Override
            public void onFailure(Call<NotifySettings> call, Throwable t) {
                String dialogTitle = "";
                String dialogMessage = "";

                if (getContext() == null)
                    return;

                dialogTitle = getString(R.string.error_modal_title);
                // Unless the failure is the host-resolution message, the dialog shows the
                // change_password_fail string.
                dialogMessage = getString(R.string.change_password_fail);

                if ("Unable to resolve host \"appserver.example\": No address associated with hostname".equals(t.getMessage()))
                    dialogMessage = getString(R.string.internet_connection_error);

                // Here visibility is checked before the progress dialog is hidden, so when no
                // BaseActivity is visible that dialog is left as it is.
                if (!BaseActivity.isVisible())
                    return;

                ((BaseActivity) getContext()).hideProgressDialog();
                SettingsFragment.this.showDialog(dialogTitle, dialogMessage);
            }
        });



        // These lookups run right after the request is queued, not inside its callback, so the
        // text fields and buttons work even if loading the settings fails.
        currentPasswordEditText = getView().findViewById(R.id.currentPasswordEditText);
        newPasswordEditText = getView().findViewById(R.id.newPasswordEditText);
        newPasswordAgainEditText = getView().findViewById(R.id.newPasswordAgainEditText);
        currentEmailEditText = getView().findViewById(R.id.currentEmailEditText);
        newEmailEditText = getView().findViewById(R.id.newEmailEditText);
        newEmailAgainEditText = getView().findViewById(R.id.newEmailAgainEditText);

        getView().findViewById(R.id.savePasswordButton).setOnClickListener(this);
        getView().findViewById(R.id.saveEmailButton).setOnClickListener(this);
        getView().findViewById(R.id.deleteAccountButton).setOnClickListener(this);
    }

    /**
     * Styles an MgRadioButton for the given state: gradient and medium font when checked, and the
     * primary_light text color with the light font otherwise. The checked flag is set last.
     */
    private void setRadioButtonChecked(MgRadioButton radioButton, boolean isChecked) {
        radioButton.setWithGradient(isChecked);
        if (!isChecked)
            radioButton.setTextColor(getResources().getColor(R.color.primary_light));

        String fontName = isChecked ? "Roboto-Medium.ttf" : "Roboto-Light.ttf";

        radioButton.setTypeface(FontCache.getTypeface(getContext(), fontName));
        radioButton.setChecked(isChecked);
    }

    @NonNull
    private String getLocale() {
        // Returns the language part of the configuration's primary locale, for example "en" for an
        // English locale.
        return getContext().getResources().getConfiguration().locale.getLanguage();
    }

    private void showDialog(int title, int message) {
        // Resolves both string resources and delegates to the String overload.
        showDialog(getResources().getString(title), getResources().getString(message));
    }

    private void showDialog(String title, String message) {
        // Every dialog from this screen, success messages included, goes through
        // ErrorDialogFragment with the same "Dialog_V1" argument; the context must be an
        // AppCompatActivity.
        ErrorDialogFragment.newInstance(title, message, "Dialog_V1")
                .show(((AppCompatActivity)  getContext()).getSupportFragmentManager(), ErrorDialogFragment.TAG);
    }

    private void setError(EditText view, int error) {
        // Shows the message as the field's inline error rather than in a dialog.
        view.setError(getResources().getString(error));
    }
}

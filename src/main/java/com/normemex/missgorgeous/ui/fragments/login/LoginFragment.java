/*
 * Runs the login screen. The fields are validated, and a tap on continue starts a chain of
 * asynchronous calls: ApiClient.logIn, then getUserAccount with the returned token, then
 * getFirebaseToken, then sendFcmToken, which gets the device's Firebase instance token and uploads
 * it. Each step starts the next one only from its success callback, and the last success opens
 * MainActivity and finishes the hosting LoginActivity. The continue button and the activity's
 * progress dialog are shared across the chain: the tap disables the button and shows the dialog,
 * and the failure branches here hide the dialog, re-enable the button and show an
 * ErrorDialogFragment. Most callbacks first check getContext() and return early when the fragment
 * is no longer attached.
 */
package com.normemex.missgorgeous.ui.fragments.login;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.normemex.missgorgeous.R;
import com.normemex.missgorgeous.api.ApiClient;
import com.normemex.missgorgeous.model.GetAccountResponse;
import com.normemex.missgorgeous.model.GetFirebaseTokenResponseModel;
import com.normemex.missgorgeous.model.LoginErrorModel;
import com.normemex.missgorgeous.model.LoginResponse;
import com.normemex.missgorgeous.model.User;
import com.normemex.missgorgeous.ui.activities.BaseActivity;
import com.normemex.missgorgeous.ui.activities.LoginActivity;
import com.normemex.missgorgeous.ui.dialogs.ErrorDialogFragment;
import com.normemex.missgorgeous.ui.dialogs.ForgotPasswordDialogFragment;
import com.normemex.missgorgeous.ui.dialogs.ForgotUsernameDialogFragment;
import com.normemex.missgorgeous.ui.main.MainActivity;
import com.normemex.missgorgeous.utils.UserCache;
import com.normemex.missgorgeous.utils.Validator;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The class is not abstract, so enableContinueButton and disableContinueButton, which
 * LoginFragmentInterface requires but this class does not define, are inherited from
 * ContinueButtonFragment.
 */
public class LoginFragment extends ContinueButtonFragment implements View.OnClickListener, LoginFragmentInterface {

    /**
     * The view fields stay null until init runs from onViewCreated, so nothing may touch them
     * before the view exists.
     */
    private TextView tvPrefix;
    private EditText usernameEditText;
    private EditText passwordEditText;
    /**
     * This button gates the whole login chain, and the callbacks below toggle its enabled state as
     * the chain ends.
     */
    private ImageButton continueButton;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_login, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        init();
    }

    /**
     * Wires the two "forgot" links, both input watchers and the continue button. textWatcher is
     * not declared in this class, so it comes from ContinueButtonFragment.
     */
    private void init(){
        if(getView() == null){
            return;
        }

        getView().findViewById(R.id.tvUsername).setOnClickListener(this);
        getView().findViewById(R.id.tvPassword).setOnClickListener(this);

        tvPrefix = getView().findViewById(R.id.tvPrefix);

        usernameEditText = getView().findViewById(R.id.usernameEditText);
        usernameEditText.addTextChangedListener(textWatcher);

        passwordEditText = getView().findViewById(R.id.passwordEditText);
        passwordEditText.addTextChangedListener(textWatcher);

        continueButton = getView().findViewById(R.id.continueButton);
        continueButton.setOnClickListener(this);

        onUserNameClickColorPrefix();
    }

    /**
     * Turns tvPrefix yellow on every focus change of the username field. Losing focus does this
     * too, because hasFocus is not read, and nothing in this class resets the color.
     */
    private void onUserNameClickColorPrefix() {
        usernameEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                int color = ContextCompat.getColor(getContext(), R.color.yellow);
                tvPrefix.setTextColor(color);
            }
        });
    }


    @Override
    public void onClick(View view) {
        // The dialog branches cast the context to AppCompatActivity, so the hosting activity must
        // be one.
        switch (view.getId()) {
            case R.id.tvUsername:
                ForgotUsernameDialogFragment dialogFragment = new ForgotUsernameDialogFragment();
                dialogFragment.show(((AppCompatActivity)getContext()).getSupportFragmentManager(), ForgotUsernameDialogFragment.TAG);
                break;
            case R.id.tvPassword:
                ForgotPasswordDialogFragment forgotPasswordDialogFragment = new ForgotPasswordDialogFragment();
                forgotPasswordDialogFragment.show((((AppCompatActivity)getContext())).getSupportFragmentManager(), "ForgotPasswordDialogFragment");
                break;
            case R.id.continueButton:
                String username = usernameEditText.getText().toString();
                String password = passwordEditText.getText().toString();

                // dataIsValid also sets or clears the inline error on each field, so a failed
                // check shows its messages before the method returns.
                if(!this.dataIsValid()){
                    return;
                }

                // Blocks repeat taps while the chain runs; every step that fails re-enables it.
                continueButton.setEnabled(false);
                ((BaseActivity)getContext()).showProgressDialog();

                // Starts the first call of the chain. The button stays disabled and the progress
                // dialog stays up until a later step either finishes or fails.
                ApiClient.logIn(getContext(), username, password, new Callback<LoginResponse>() {
                    @Override
                    public void onResponse(Call<LoginResponse> call, Response<LoginResponse> response) {
                        // After the fragment detaches, getContext() returns null. Returning here
                        // skips every UI change, and the chain goes no further.
                        if(getContext() == null){
                            return;
                        }
                        // Retrofit gives a null body for unsuccessful HTTP responses, so any such
                        // response ends the chain here with the generic server error.
                        LoginResponse loginResponse = response.body();
                        if(loginResponse == null) {
                            ((BaseActivity)getContext()).hideProgressDialog();
                            continueButton.setEnabled(true);
                            ErrorDialogFragment errorDialogFragment = ErrorDialogFragment.newInstance(getString(R.string.error_modal_title), getString(R.string.server_callback_error), "Dialog_V1");
                            errorDialogFragment.show(((AppCompatActivity)getContext()).getSupportFragmentManager(), ErrorDialogFragment.TAG);
                            return;
                        }
                        // A non-null body passes its token on. The dialog and the button are left
                        // as they are, because getUserAccount continues the chain.
                        String token = loginResponse.getToken();
                        getUserAccount(token);
                    }

                    @Override
                    public void onFailure(Call<LoginResponse> call, Throwable t) {

                        if(getContext() == null) {
                            return;
                        }

                        ((BaseActivity)getContext()).hideProgressDialog();
                        continueButton.setEnabled(true);

                        // When BaseActivity.isVisible() is false, this returns after the progress
                        // dialog is hidden and the button re-enabled, but before any error dialog.
                        if(!BaseActivity.isVisible()){
                            return;
                        }

                        // A host-resolution failure carries exactly this message, and it gets the
                        // internet-connection text instead of a server error.
                        if("Unable to resolve host \"app-host.example\": No address associated with hostname".equals(t.getMessage())){

                            showDialog(getString(R.string.error_modal_title), getString(R.string.internet_connection_error), "Dialog_V2");
                        }

                        // Each comparison needs the throwable's message to equal the JSON text
                        // exactly, including key order and spacing. Errno 9, 2 and 3 choose the
                        // banned, wrong-password and unknown-user titles, and any other message
                        // falls to the final branch with the generic server error.
                        if("{\"errno\":9,\"error\":\"User banned\"}".equals(t.getMessage())){

                            showDialog(getString(R.string.error_login_title), getString(R.string.access_error_user_banned), "Dialog_V2");

                        } else if("{\"errno\":2,\"error\":\"Wrong password\"}".equals(t.getMessage())){

                            showDialog(getString(R.string.error_login_password_title), getString(R.string.access_error), "Dialog_V2");

                        } else if("{\"errno\":3,\"error\":\"User not found\"}".equals(t.getMessage())){

                            showDialog(getString(R.string.error_login_username_title), getString(R.string.access_error), "Dialog_V2");

                        } else {

                            showDialog(getString(R.string.error_modal_title), getString(R.string.server_callback_error), "Dialog_V2");

                        }
                    }
                });
                break;
        }
    }

    /**
     * The tag argument goes to ErrorDialogFragment.newInstance, and the fragment manager always
     * receives ErrorDialogFragment.TAG.
     */
    private void showDialog(String title, String message, String tag) {
        ErrorDialogFragment errorDialogFragment = ErrorDialogFragment.newInstance(title, message, tag);
        errorDialogFragment.show(((AppCompatActivity) getContext()).getSupportFragmentManager(), ErrorDialogFragment.TAG);
    }

    @Override
    public ImageButton getContinueButton() {
        return continueButton;
    }

    @Override
    public boolean dataIsValid() {

        boolean usernameIsValid = Validator.usernameIsValid(usernameEditText.getText().toString());
        boolean passwordIsValid = Validator.passwordIsValid(passwordEditText.getText().toString());

        if(!usernameIsValid){
            setError(usernameEditText, R.string.your_username_validation_error);
        } else {
            usernameEditText.setError(null);
        }

        if(!passwordIsValid){
            setError(passwordEditText, R.string.invalid_password_login);
        } else {
            passwordEditText.setError(null);
        }

        return (Validator.usernameIsValid(usernameEditText.getText().toString()) && Validator.passwordIsValid(passwordEditText.getText().toString()));
    }

    /**
     * Resolves the string resource id to text before handing it to the field.
     */
    private void setError(EditText editText, int errorMessage){
        editText.setError(getResources().getString(errorMessage));
    }

    /**
     * On success, caches the token and the returned user and moves on to getFirebaseToken. On
     * failure, it tries to read the throwable's message as a LoginErrorModel, and a timer in that
     * model still counts as a login.
     */
    private void getUserAccount(final String token){

        ApiClient.getAccount(getContext(), token, new Callback<GetAccountResponse>() {
            @Override
            public void onResponse(Call<GetAccountResponse> call, Response<GetAccountResponse> response) {
                if(getContext() == null){
                    return;
                }

                // The token and the user are stored before the Firebase step, and no later failure
                // branch clears them, so they stay cached even when the chain fails afterwards.
                UserCache.putAccessToken(getContext(), token);
                UserCache.putUser(getContext(), response.body().getUser());
                getFirebaseToken();
            }

            @Override
            public void onFailure(Call<GetAccountResponse> call, Throwable t) {

                if(getContext() == null) {
                    return;
                }

                String title = getString(R.string.error_modal_title);
                String message = getString(R.string.ger_user_error);

                // This overrides only the message; the title stays the generic error title.
                if("Unable to resolve host \"app-host.example\": No address associated with hostname".equals(t.getMessage())){
                    message = getString(R.string.internet_connection_error);
                }

                LoginErrorModel loginErrorModel = null;
                // Gson throws JsonSyntaxException for a message that is not a JSON object, and the
                // catch leaves loginErrorModel null so the else branch shows the error dialog.
                try {
                    loginErrorModel = new Gson().fromJson(t.getMessage(), LoginErrorModel.class);
                } catch (JsonSyntaxException e) {
                    // not a JSON error body, fall through to the error dialog
                }

                // A failure whose data holds a timer caches the token and a User that has only the
                // timer set. It then goes straight to MainActivity and skips both the
                // Firebase-token and FCM-upload steps.
                if(loginErrorModel != null && loginErrorModel.getData() != null && loginErrorModel.getData().getTimer() != null) {

                    UserCache.putAccessToken(getContext(), token);
                    User user = new User();
                    user.setTimer(loginErrorModel.getData().getTimer());
                    UserCache.putUser(getContext(), user);

                    startActivity(new Intent(getContext(), MainActivity.class));
                    ((LoginActivity)getContext()).finish();
                } else {

                    ((BaseActivity)getContext()).hideProgressDialog();
                    continueButton.setEnabled(true);
                    ErrorDialogFragment errorDialogFragment = ErrorDialogFragment.newInstance(title, message, "Dialog_V1");
                    errorDialogFragment.show(((AppCompatActivity)getContext()).getSupportFragmentManager(), ErrorDialogFragment.TAG);
                }
            }
        });
    }

    /**
     * Fetches the Firebase token from ApiClient and caches it before the device token is uploaded.
     * On failure it shows the server-error message, or the connection message for a
     * host-resolution failure, and ends the chain.
     */
    private void getFirebaseToken(){

        ApiClient.getFirebaseToken(getContext(), new Callback<GetFirebaseTokenResponseModel>() {
            @Override
            public void onResponse(Call<GetFirebaseTokenResponseModel> call, Response<GetFirebaseTokenResponseModel> response) {
                if(getContext() == null){
                    return;
                }

                // The token is cached first, so the upload step that follows runs with it already
                // stored.
                UserCache.putFirebaseToken(getContext(), response.body().getFirebaseToken());
                sendFcmToken();
            }

            @Override
            public void onFailure(Call<GetFirebaseTokenResponseModel> call, Throwable t) {

                if(getContext() == null) {
                    return;
                }

                String title = getString(R.string.error_modal_title);
                String message = getString(R.string.server_callback_error);

                if("Unable to resolve host \"app-host.example\": No address associated with hostname".equals(t.getMessage())){
                    message = getString(R.string.internet_connection_error);
                }

                ((BaseActivity)getContext()).hideProgressDialog();
                continueButton.setEnabled(true);
                ErrorDialogFragment errorDialogFragment = ErrorDialogFragment.newInstance(title, message, "Dialog_V1");
                errorDialogFragment.show(((AppCompatActivity)getContext()).getSupportFragmentManager(), ErrorDialogFragment.TAG);
            }
        });

    }

    /**
     * Asks FirebaseInstanceId for this device's instance token and sends it through
     * ApiClient.updateFcmToken. A successful upload is the point where login completes. A failure
     * to get the token or to upload it ends the chain with the login_fail message.
     */
    private void sendFcmToken() {
        // Registering the listeners with the activity removes them when that activity stops, so a
        // result arriving later is dropped.
        FirebaseInstanceId.getInstance().getInstanceId()
                .addOnSuccessListener(getActivity(), new OnSuccessListener<InstanceIdResult>() {
                    @Override
                    public void onSuccess(InstanceIdResult instanceIdResult) {
                        String newToken = instanceIdResult.getToken();

                        // Only the word "received" is logged, not the token value.
                        Log.e("newToken", "received");

                        ApiClient.updateFcmToken(getContext(), newToken, new Callback<Void>() {
                            @Override
                            public void onResponse(Call<Void> call, Response<Void> response) {
                                if(getContext() == null) {
                                    return;
                                }

                                Log.d("fcm_token", "updated");
                                // Reached only after every earlier step has succeeded. This is the
                                // normal way out of the login screen.
                                startActivity(new Intent(getContext(), MainActivity.class));
                                ((LoginActivity)getContext()).finish();
                            }

                            @Override
                            public void onFailure(Call<Void> call, Throwable t) {

                                if(getContext() == null) {
                                    return;
                                }

                                String title = getString(R.string.error_modal_title);
                                String message = getString(R.string.login_fail);

                                // Like the earlier steps, a host-resolution failure swaps in the
                                // internet-connection message.
                                if("Unable to resolve host \"app-host.example\": No address associated with hostname".equals(t.getMessage())){
                                    message = getString(R.string.internet_connection_error);
                                }

                                ((BaseActivity)getContext()).hideProgressDialog();
                                continueButton.setEnabled(true);
                                ErrorDialogFragment errorDialogFragment = ErrorDialogFragment.newInstance(title, message, "Dialog_V1");
                                errorDialogFragment.show(((AppCompatActivity)getContext()).getSupportFragmentManager(), ErrorDialogFragment.TAG);

                                Log.d("fcm_token", "fail.");
                            }
                        });
                    }
                })
                .addOnFailureListener(getActivity(), new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        ((BaseActivity)getContext()).hideProgressDialog();
                        continueButton.setEnabled(true);
                        // The exception from the Firebase task is not inspected, so every failure
                        // here shows the same login_fail message.
                        showDialog(getString(R.string.error_modal_title), getString(R.string.login_fail), "Dialog_V1");
                    }
                });
    }
}

/*
 * Collects first name, last name, username and gender as one sign-up step, prefilled from the
 * registration cache. Edits go to the parent's shared text watcher, and gender taps rerun
 * dataIsValid, which marks each field's error and decides whether the continue button is enabled.
 * A continue tap with valid data asks the server whether the username is free. If it is, the
 * cached user gets the four values and the login activity shows the interests step. A taken name
 * or a failed request shows an error dialog instead, and the progress dialog opened before the
 * request is hidden in both callbacks.
 */
package com.normemex.missgorgeous.ui.fragments.login;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.normemex.missgorgeous.R;
import com.normemex.missgorgeous.api.ApiClient;
import com.normemex.missgorgeous.model.CheckUsernameResponse;
import com.normemex.missgorgeous.model.Gender;
import com.normemex.missgorgeous.model.User;
import com.normemex.missgorgeous.ui.activities.BaseActivity;
import com.normemex.missgorgeous.ui.activities.LoginActivity;
import com.normemex.missgorgeous.ui.dialogs.ErrorDialogFragment;
import com.normemex.missgorgeous.ui.fragments.main.TermsFragment;
import com.normemex.missgorgeous.utils.RegistrationUserCache;
import com.normemex.missgorgeous.utils.Validator;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Listens for clicks only from the two gender buttons, which onViewCreated registers. Terms and
 * continue taps use their own anonymous listeners.
 */
public class YourNameFragment extends ContinueButtonFragment implements View.OnClickListener {

    private EditText firstNameEditText;
    private EditText lastNameEditText;
    private EditText usernameEditText;
    private TextView tvPrefix;
    private TextView title;
    /**
     * The selected state of these two buttons is the only record of the chosen gender. dataIsValid
     * needs one of them selected, and saving maps a selected male button to MALE and anything else
     * to FEMALE.
     */
    private ImageButton maleButton;
    private ImageButton femaleButton;
    private ImageView progressSpinner;
    private View bottomLine1, bottomLine2, bottomLine3;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_your_name, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        if(getView() == null) {
            return;
        }

        title = getView().findViewById(R.id.title);
        progressSpinner = getView().findViewById(R.id.progressSpinner);
        firstNameEditText = getView().findViewById(R.id.firstNameEditText);
        // The watchers are attached before initFromCache calls setText, so text restored from the
        // cache passes through the same watcher as typed text.
        firstNameEditText.addTextChangedListener(textWatcher);
        lastNameEditText = getView().findViewById(R.id.lastNameEditText);
        lastNameEditText.addTextChangedListener(textWatcher);
        tvPrefix = getView().findViewById(R.id.tvPrefix);
        usernameEditText = getView().findViewById(R.id.usernameEditText);
        usernameEditText.addTextChangedListener(textWatcher);
        maleButton = getView().findViewById(R.id.maleButton);
        maleButton.setOnClickListener(this);
        femaleButton = getView().findViewById(R.id.femaleButton);
        femaleButton.setOnClickListener(this);
        bottomLine1 = getView().findViewById(R.id.bottomLine1);
        bottomLine2 = getView().findViewById(R.id.bottomLine2);
        bottomLine3 = getView().findViewById(R.id.bottomLine3);

        TextView termsOfUseTextView = getView().findViewById(R.id.termsOfUseTextView);
        termsOfUseTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!BaseActivity.isVisible()) {
                    return;
                }

                ((LoginActivity)getContext()).replaceFragment(new TermsFragment(), true);
            }
        });

        // The order matters. initFromCache needs all views and listeners assigned, and
        // setPrefixColor runs after it so its length check sees a username restored from the
        // cache.
        initFromCache();
        setAnimations();
        setPrefixColor();
    }

    /**
     * The prefix turns yellow once at setup if the username already has text, and again on any
     * focus change, whether focus is gained or lost. Nothing here sets it back to another colour.
     */
    private void setPrefixColor() {
        final int color = ContextCompat.getColor(getContext(), R.color.yellow);

        if(usernameEditText != null && usernameEditText.length() > 0) {
            tvPrefix.setTextColor(color);
        }

        usernameEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                tvPrefix.setTextColor(color);
            }
        });

    }

    /**
     * One Animation instance is shared by several views, so they all play the same slide or line
     * effect together.
     */
    private void setAnimations() {
        Animation anim_left_to_right = AnimationUtils.loadAnimation(getContext(), R.anim.lefttoright);
        Animation anim_bottom_line = AnimationUtils.loadAnimation(getContext(), R.anim.sample_anim);
        Animation anim_progress_spinner = AnimationUtils.loadAnimation(getContext(), R.anim.rotate);

        progressSpinner.startAnimation(anim_progress_spinner);
        title.startAnimation(anim_left_to_right);
        firstNameEditText.startAnimation(anim_left_to_right);
        lastNameEditText.startAnimation(anim_left_to_right);
        usernameEditText.startAnimation(anim_left_to_right);
        bottomLine1.startAnimation(anim_bottom_line);
        bottomLine2.startAnimation(anim_bottom_line);
        bottomLine3.startAnimation(anim_bottom_line);

        YoYo.with(Techniques.RotateInUpLeft)
                .repeat(0)
                .duration(1000)
                .playOn(maleButton);

        YoYo.with(Techniques.RotateInUpRight)
                .repeat(0)
                .duration(1000)
                .playOn(femaleButton);
    }

    /**
     * Only non-empty cached strings overwrite the fields, and any non-null gender other than MALE
     * selects the female button. If the restored data passes dataIsValid, the button is enabled.
     * Otherwise it is left as it was, but dataIsValid has still put error marks on the invalid
     * fields. For example, a cached first name with no last name shows the last-name and username
     * errors at once.
     */
    private void initFromCache() {
        User user = RegistrationUserCache.getUser(getContext());

        if(user == null) {
            return;
        }

        String firstName = user.getFirstName();
        String lastName = user.getLastName();
        String username = user.getUsername();
        Gender gender = user.getGender();

        if(firstName != null && !firstName.isEmpty()) {
            firstNameEditText.setText(firstName);
        }

        if(lastName != null && !lastName.isEmpty()) {
            lastNameEditText.setText(lastName);
        }

        if(username != null && !username.isEmpty()) {
            usernameEditText.setText(username);
        }

        if(gender != null) {
            if(gender == Gender.MALE) {
                maleButton.setSelected(true);
                femaleButton.setSelected(false);
            } else {
                maleButton.setSelected(false);
                femaleButton.setSelected(true);
            }
        }

        if(dataIsValid()) {
            enableContinueButton();
        }
    }

    /**
     * Each call looks up the button and attaches a new click listener. It returns null when the
     * view does not exist yet.
     */
    @Override
    public ImageButton getContinueButton() {
        if(getView() == null) {
            return null;
        }

        ImageButton continueButton = getView().findViewById(R.id.continueButton);
        continueButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap with invalid data sends no request, and its only visible effect is the
                // field errors that dataIsValid sets.
                if(dataIsValid()) {
                    ((BaseActivity)getContext()).showProgressDialog();
                    ApiClient.checkUsername(getContext(), usernameEditText.getText().toString(), new Callback<CheckUsernameResponse>() {
                        @Override
                        public void onResponse(Call<CheckUsernameResponse> call, Response<CheckUsernameResponse> response) {
                            // The reply can arrive after the fragment has left its activity. A
                            // null context then stops all UI work.
                            if(getContext() == null) {
                                return;
                            }

                            ((BaseActivity)getContext()).hideProgressDialog();
                            boolean is_valid = response.body().getValid();

                            if(!is_valid) {
                                ErrorDialogFragment.newInstance(
                                        getResources().getString(R.string.error_modal_title),
                                        getResources().getString(R.string.username_taken_error),
                                        "Dialog_V3")
                                        .show(((AppCompatActivity)getContext())
                                                .getSupportFragmentManager(),
                                                ErrorDialogFragment.TAG);
                            } else {
                                // Reusing the cached user keeps values set by other steps. A new
                                // User is created only when the cache holds none.
                                User user = RegistrationUserCache.getUser(getContext()) == null ?
                                        new User() : RegistrationUserCache.getUser(getContext());

                                user.setFirstName(firstNameEditText.getText().toString());
                                user.setLastName(lastNameEditText.getText().toString());
                                user.setUsername(usernameEditText.getText().toString());
                                // dataIsValid already required one button to be selected, so here
                                // an unselected male button means female was chosen.
                                user.setGender(maleButton.isSelected() ? Gender.MALE : Gender.FEMALE);

                                // The cache is written before the visibility check, so the values
                                // are saved even when navigation is skipped.
                                RegistrationUserCache.updateUser(getContext(), user);

                                if(!BaseActivity.isVisible()) {
                                    return;
                                }

                                ((LoginActivity)getContext()).replaceFragment(
                                        new InterestsFragment(), true);
                            }
                        }

                        @Override
                        public void onFailure(Call<CheckUsernameResponse> call, Throwable t) {
                            if(getContext() == null) {
                                return;
                            }
                            String error_title = getString(R.string.error_modal_title);
                            String error_message = getString(R.string.server_callback_error);

                            // Only this one exact exception message is treated as a missing
                            // connection. Every other throwable shows the generic server error.
                            if("Unable to resolve host \"service.example\": No address associated with hostname".equals(t.getMessage())) {
                                error_message = getString(R.string.internet_connection_error);
                            }

                            ((BaseActivity)getContext()).hideProgressDialog();
                            ErrorDialogFragment.newInstance(
                                    error_title,
                                    error_message,
                                    "Dialog_V1")
                                    .show(((AppCompatActivity)getContext())
                                                    .getSupportFragmentManager(),
                                            ErrorDialogFragment.TAG);
                        }
                    });
                }
            }
        });
        return continueButton;
    }

    /**
     * All three validators run every time, with no short-circuit, so every field's error is set or
     * cleared on each call. Gender gets no error text; it only blocks the result. Example: valid
     * names, an empty username and male selected give only the username error, and the method
     * returns false.
     */
    @Override
    public boolean dataIsValid() {
        boolean firstNameIsValid = Validator.nameIsValid(firstNameEditText.getText().toString());
        boolean lastNameIsValid = Validator.lastNameIsValid(lastNameEditText.getText().toString());
        boolean usernameIsValid = Validator.usernameIsValid(usernameEditText.getText().toString());

        if(!firstNameIsValid) {
            setError(firstNameEditText, R.string.your_name_validation_error);
        } else {
            firstNameEditText.setError(null);
        }

        if(!lastNameIsValid) {
            setError(lastNameEditText , R.string.your_lastname_validation_error);
        } else {
            lastNameEditText.setError(null);
        }

        if(!usernameIsValid) {
            setError(usernameEditText, R.string.your_username_validation_error);
        } else {
            usernameEditText.setError(null);
        }

        return firstNameIsValid && lastNameIsValid && usernameIsValid &&
                (maleButton.isSelected() || femaleButton.isSelected());
    }

    private void setError(EditText editText, int resourceId) {
        editText.setError(getResources().getString(resourceId));
    }

    /**
     * Each case selects one button and clears the other, so only one stays selected. Unlike
     * initFromCache, a failed check here also disables the continue button.
     */
    @Override
    public void onClick(View v) {
        switch(v.getId()) {
            case R.id.maleButton:
                YoYo.with(Techniques.Bounce)
                        .repeat(0)
                        .duration(1000)
                        .playOn(maleButton);
                maleButton.setSelected(true);
                femaleButton.setSelected(false);

                if(dataIsValid()) {
                    enableContinueButton();
                } else {
                    disableContinueButton();
                }
                break;

            case R.id.femaleButton:
                YoYo.with(Techniques.Bounce)
                        .repeat(0)
                        .duration(1000)
                        .playOn(femaleButton);
                maleButton.setSelected(false);
                femaleButton.setSelected(true);

                if(dataIsValid()) {
                    enableContinueButton();
                } else {
                    disableContinueButton();
                }
                break;
        }
    }
}

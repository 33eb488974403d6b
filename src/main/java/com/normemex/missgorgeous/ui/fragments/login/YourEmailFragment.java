/*
 * Collects a registering user's email, password (entered twice), city and birthday, and starts out
 * with whatever the cached registration user already holds. Three paths fill the shared fields
 * cityId, countryCode and date: loading from the cache, the place picker result and the date
 * picker callback. Each path re-runs dataIsValid and enables the continue button only when it
 * passes. The continue button asks the server whether the email is free, then writes every field
 * into the cached user and replaces this screen with AddPhotosFragment.
 */
package com.normemex.missgorgeous.ui.fragments.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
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

import com.normemex.missgorgeous.R;
import com.normemex.missgorgeous.api.ApiClient;
import com.normemex.missgorgeous.model.CheckEmailResponse;
import com.normemex.missgorgeous.model.User;
import com.normemex.missgorgeous.ui.activities.BaseActivity;
import com.normemex.missgorgeous.ui.activities.LoginActivity;
import com.normemex.missgorgeous.ui.dialogs.DialogFragmentDatePicker;
import com.normemex.missgorgeous.ui.dialogs.ErrorDialogFragment;
import com.normemex.missgorgeous.utils.LocalizationUtils;
import com.normemex.missgorgeous.utils.RegistrationUserCache;
import com.normemex.missgorgeous.utils.Validator;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.libraries.places.api.model.Place;
import com.google.android.libraries.places.api.model.TypeFilter;
import com.google.android.libraries.places.api.net.FetchPlaceRequest;
import com.google.android.libraries.places.api.net.FetchPlaceResponse;
import com.google.android.libraries.places.widget.Autocomplete;
import com.google.android.libraries.places.widget.model.AutocompleteActivityMode;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class YourEmailFragment extends ContinueButtonFragment implements View.OnClickListener, DialogFragmentDatePicker.OnDatePickedListener {
    /**
     * Request code that lets onActivityResult tell the city autocomplete result apart from other
     * activity results.
     */
    private static final int PICK_PLACE_REQUEST_CODE = 1000;
    private static final String LOG_TAG = "YourEmailFragment";

    /**
     * cityId holds the place ID of the chosen city and countryCode is derived from that place's
     * address; both are copied into the cached user on continue.
     */
    private String cityId, countryCode;
    /**
     * Birthday kept in yyyy-MM-dd form for storage; the text view shows it as dd-MM-yyyy instead.
     */
    private String date;

    private TextView cityTextView, birthdayTextView, title;
    private EditText emailEditText, passwordEditText, passwordConfirmEditText;
    private ImageView progressSpinner;
    private View bottomLine1, bottomLine2, bottomLine3, bottomLine4, bottomLine5;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_your_email, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Returns early without wiring anything if there is no root view, so every later lookup
        // can assume one exists.
        if(getView() == null) return;

        title = getView().findViewById(R.id.title);
        progressSpinner = getView().findViewById(R.id.progressSpinner);
        emailEditText = getView().findViewById(R.id.emailEditText);
        // All three text fields share the inherited textWatcher, so typing in any of them goes
        // through the same handling.
        emailEditText.addTextChangedListener(textWatcher);
        passwordEditText = getView().findViewById(R.id.passwordEditText);
        passwordEditText.addTextChangedListener(textWatcher);
        passwordConfirmEditText = getView().findViewById(R.id.passwordConfirmEditText);
        passwordConfirmEditText.addTextChangedListener(textWatcher);
        cityTextView = getView().findViewById(R.id.cityTextView);
        cityTextView.setOnClickListener(this);
        birthdayTextView = getView().findViewById(R.id.birthdayTextView);
        birthdayTextView.setOnClickListener(this);

        bottomLine1 = getView().findViewById(R.id.bottomLine1);
        bottomLine2 = getView().findViewById(R.id.bottomLine2);
        bottomLine3 = getView().findViewById(R.id.bottomLine3);
        bottomLine4 = getView().findViewById(R.id.bottomLine4);
        bottomLine5 = getView().findViewById(R.id.bottomLine5);

        // Cache loading runs only after every view is bound, because it writes text into those
        // views and may enable the continue button.
        initFromCache();

        setAnimations();
    }

    /**
     * Starts the one-off entrance animations: input rows slide in, the bottom lines use a separate
     * animation, and the spinner rotates.
     */
    private void setAnimations(){
        Animation animationTop = AnimationUtils.loadAnimation(getContext(), R.anim.lefttoright);
        Animation animationBottom = AnimationUtils.loadAnimation(getContext(), R.anim.sample_anim);
        Animation animSpinner = AnimationUtils.loadAnimation(getContext(), R.anim.rotate);
        progressSpinner.startAnimation(animSpinner);
        title.startAnimation(animationTop);
        emailEditText.startAnimation(animationTop);
        passwordEditText.startAnimation(animationTop);
        passwordConfirmEditText.startAnimation(animationTop);
        cityTextView.startAnimation(animationTop);
        birthdayTextView.startAnimation(animationTop);
        bottomLine1.startAnimation(animationBottom);
        bottomLine2.startAnimation(animationBottom);
        bottomLine3.startAnimation(animationBottom);
        bottomLine4.startAnimation(animationBottom);
        bottomLine5.startAnimation(animationBottom);
    }

    /**
     * Fills the form from the cached registration user, if there is one. Empty email or password
     * values leave their fields untouched.
     */
    private void initFromCache(){
        User user = RegistrationUserCache.getUser(getContext());
        if(user == null) return;

        final String email = user.getEmail();
        final String password = user.getPassword();

       if(email != null && !email.isEmpty()) emailEditText.setText(email);
       if(password != null && !password.isEmpty()) {
           passwordEditText.setText(password);
           // The cached password is written into both fields so the match check in dataIsValid
           // passes on reload.
           passwordConfirmEditText.setText(password);
       }

        initFromCacheCityId(user);
        initFromCacheBirthday(user);

        // City and birthday are restored first because dataIsValid needs cityId and date to be
        // non-null.
        if(email != null && dataIsValid()) enableContinueButton();
    }

    private void initFromCacheCityId(User user){
        if(user == null) return;

        // cityId is set straight from the cache, so validation can pass before the asynchronous
        // place lookup below returns a display address.
        cityId = user.getPlaceId();
        if(cityId != null){
            // Only the ID and address fields are requested, since only the address is shown.
            List<Place.Field> placeFields = Arrays.asList(Place.Field.ID, Place.Field.ADDRESS);
            FetchPlaceRequest request = FetchPlaceRequest.builder(user.getPlaceId(), placeFields).build();
            ((BaseActivity)getContext()).getPlacesClient().fetchPlace(request)
                    .addOnSuccessListener(new OnSuccessListener<FetchPlaceResponse>() {
                        @Override
                        public void onSuccess(FetchPlaceResponse response) {
                            // The lookup can finish after the fragment has detached; a null
                            // context means there is nothing left to update.
                            if(getContext() == null) return;

                            Place place = response.getPlace();
                            setTextColorYellow(cityTextView);
                            cityTextView.setText(place.getAddress());
                        }
                    })
                    .addOnFailureListener(new OnFailureListener() {
                        @Override
                        public void onFailure(@NonNull Exception exception) {
                            if (exception instanceof ApiException) {
                                ApiException e = (ApiException) exception;
                                int statusCode = e.getStatusCode();
                            }
                        }
                    });
        }
        // countryCode is overwritten only when the cache has a country, so an earlier value is
        // kept otherwise.
        if(user.getCountry() != null) countryCode = user.getCountry();
    }

    /**
     * Turns the stored year-month-day birthday into day-month-year for display. If parsing fails,
     * the text is not changed, but date keeps the cached value and still counts as set for
     * validation.
     */
    private void initFromCacheBirthday(User user){
        date = user.getBirthday();
        if(date != null){
            try {
                // The colour is changed before parsing, so it changes even when the parse then
                // fails.
                setTextColorYellow(birthdayTextView);

                SimpleDateFormat displayFormat = new SimpleDateFormat("dd-MM-yyyy");
                SimpleDateFormat storedFormat = new SimpleDateFormat("yyyy-MM-dd");
                String strDate = displayFormat.format(storedFormat.parse(date));

                birthdayTextView.setText(strDate);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public ImageButton getContinueButton() {
        // Returns null when the view does not exist yet, which callers of this override need to
        // handle.
        if(getView() == null) return null;

        ImageButton continueButton =  getView().findViewById(R.id.continueButton);
        // A new click listener is attached on every call, replacing any earlier one.
        continueButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The same validation runs again on click, so the error messages are refreshed
                // even when the button was already enabled.
                if(dataIsValid()) {
                    ((BaseActivity)getContext()).showProgressDialog();

                    ApiClient.checkEmail(getContext(), emailEditText.getText().toString(), new Callback<CheckEmailResponse>() {
                        @Override
                        public void onResponse(Call<CheckEmailResponse> call, Response<CheckEmailResponse> response) {
                            // The network callback can arrive after the fragment has detached; in
                            // that case the progress dialog is not touched.
                            if(getContext() == null) return;

                            ((BaseActivity)getContext()).hideProgressDialog();
                            // The server reports whether the email can be used; a false result
                            // shows the mail-taken error and keeps the user on this screen.
                            if(!response.body().getValid()) {
                                ErrorDialogFragment fragment = ErrorDialogFragment.newInstance(getResources().getString(R.string.error_modal_title),
                                        getResources().getString(R.string.mail_taken_error), "Dialog_V3");
                                fragment.show(((AppCompatActivity)getContext()).getSupportFragmentManager(), ErrorDialogFragment.TAG);
                            }
                            else {
                                // The cached user is read again here rather than reused from
                                // initFromCache, and then updated with every field of this form
                                // before being saved back.
                                User user = RegistrationUserCache.getUser(getContext());

                                user.setEmail(emailEditText.getText().toString());
                                user.setPassword(passwordEditText.getText().toString());
                                user.setBirthday(date);
                                user.setPlaceId(cityId);
                                user.setCountry(countryCode);

                                RegistrationUserCache.updateUser(getContext(), user);

                                ((LoginActivity)getContext()).replaceFragment(new AddPhotosFragment(), true);
                            }
                        }

                        @Override
                        public void onFailure(Call<CheckEmailResponse> call, Throwable t) {
                            // As in onResponse, nothing is shown once the fragment has lost its
                            // context.
                            if(getContext() == null) return;

                            String errorTitle = getString(R.string.error_modal_title);
                            String errorMessage = getString(R.string.server_callback_error);

                            // Only a failure whose message exactly equals this host-resolution
                            // text gets the internet-connection message; any other failure shows
                            // the generic server error.
                            if("Unable to resolve host \"app.example\": No address associated with hostname".equals(t.getMessage())){
                                errorMessage = getString(R.string.internet_connection_error);
                            }

                            ((BaseActivity)getContext()).hideProgressDialog();
                            ErrorDialogFragment fragment = ErrorDialogFragment.newInstance(errorTitle, errorMessage, "Dialog_V1");
                            fragment.show(((AppCompatActivity)getContext()).getSupportFragmentManager(), ErrorDialogFragment.TAG);
                        }
                    });
                }
            }
        });
        return continueButton;
    }

    /**
     * Validates each text field and sets or clears its inline error as a side effect, so calling
     * it also updates what the user sees.
     */
    @Override
    public boolean dataIsValid() {
        boolean emailIsValid = Validator.emailIsValid(emailEditText.getText().toString());
        boolean passwordIsValid = Validator.passwordIsValid(passwordEditText.getText().toString());
        boolean passwordRepeatIsValid = Validator.passwordIsValid(passwordConfirmEditText.getText() .toString());

        if(!emailIsValid) setError(emailEditText, R.string.invalid_mail); else emailEditText.setError(null);
        if(!passwordIsValid) setError(passwordEditText, R.string.invalid_password); else passwordEditText.setError(null);
        if(!passwordRepeatIsValid) setError(passwordConfirmEditText, R.string.invalid_password_repeat); else passwordConfirmEditText.setError(null);

        // The match check runs after the confirm field's own check and writes to the same field,
        // so its result decides the final error state there. For example, an equal pair clears any
        // earlier invalid-repeat message.
        boolean passwordsEqual = passwordConfirmEditText.getText().toString().equals(passwordEditText.getText().toString());
        if(!passwordsEqual) setError(passwordConfirmEditText, R.string.password_match_error); else passwordConfirmEditText.setError(null);

        // City and birthday have no inline error; a missing value just makes the result false.
        return emailIsValid && passwordIsValid && passwordRepeatIsValid && passwordsEqual &&
                cityId != null && date != null;
    }

    private void setError(EditText editText, int textResource){
        String errorMessage = getResources().getString(textResource);
        editText.setError(errorMessage);
    }

    /**
     * Handles taps on the city and birthday fields, which open the place picker and the date
     * picker.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.cityTextView:
                // Before the picker opens, a log entry tagged Registration is sent with the cached
                // username; its result is only written to the log.
                ApiClient.sendLogInfo(getContext(),
                        RegistrationUserCache.getUser(getContext()).getUsername(),
                        "Registration",
                        new Callback<Void>() {
                            @Override
                            public void onResponse(Call<Void> call, Response<Void> response) {
                                Log.w(LOG_TAG, "Sent log");
                            }

                            @Override
                            public void onFailure(Call<Void> call, Throwable t) {
                                Log.w(LOG_TAG, t);
                            }
                        });
                List<Place.Field> fields = Arrays.asList(Place.Field.ID, Place.Field.NAME, Place.Field.ADDRESS);
                // Full-screen Places autocomplete limited to cities, returning ID, name and
                // address; the result comes back through onActivityResult with
                // PICK_PLACE_REQUEST_CODE.
                Intent intent = new Autocomplete.IntentBuilder(AutocompleteActivityMode.FULLSCREEN, fields)
                        .setTypeFilter(TypeFilter.CITIES)
                        .build(getActivity());
                startActivityForResult(intent, PICK_PLACE_REQUEST_CODE);
                break;
            case R.id.birthdayTextView:
                // Each bound uses today's month and day with an offset year. If today is in year
                // Y, the earliest allowed birthday is in Y-100, the latest in Y-18, and the picker
                // opens at Y-36.
                Calendar minDate = Calendar.getInstance();
                minDate.set(Calendar.getInstance().get(Calendar.YEAR) - 100, Calendar.getInstance().get(Calendar.MONTH), Calendar.getInstance().get(Calendar.DAY_OF_MONTH));
                Calendar maxDate = Calendar.getInstance();
                maxDate.set(Calendar.getInstance().get(Calendar.YEAR) - 18, Calendar.getInstance().get(Calendar.MONTH), Calendar.getInstance().get(Calendar.DAY_OF_MONTH));
                Calendar standardDate = Calendar.getInstance();
                standardDate.set(Calendar.getInstance().get(Calendar.YEAR) - 36, Calendar.getInstance().get(Calendar.MONTH), Calendar.getInstance().get(Calendar.DAY_OF_MONTH));
                // This fragment is passed as the listener, so the chosen date arrives in
                // onDatePicked.
                DialogFragmentDatePicker.getInstance(minDate, maxDate, standardDate, null, this).show(getActivity().getSupportFragmentManager(), "DialogFragmentDatePicker");
            default:
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or unrelated results skip the update but still reach the superclass call
        // below.
        if (requestCode == PICK_PLACE_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            Place place = Autocomplete.getPlaceFromIntent(data);
            setTextColorYellow(cityTextView);
            // The view shows the place name, while the cache lookup in initFromCacheCityId shows
            // the address.
            cityTextView.setText(place.getName().toString());
            cityId = place.getId();
            // The country code is worked out from the full address text instead of from the name.
            countryCode = LocalizationUtils.getCountryCodeFromAddress(place.getAddress());
            if(dataIsValid()) enableContinueButton();
        }

        // Runs for every result, handled or not, so the superclass still sees all of them.
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Stores the picked date in yyyy-MM-dd form for the server and shows it as dd-MM-yyyy. A new
     * formatter is built for each pattern.
     */
    @Override
    public void onDatePicked(Calendar selectedDate, Bundle passThroughBundle) {
        SimpleDateFormat myFormat = new SimpleDateFormat("yyyy-MM-dd");
        date = myFormat.format(selectedDate.getTime());

        setTextColorYellow(birthdayTextView);

        myFormat = new SimpleDateFormat("dd-MM-yyyy");
        String strDate = myFormat.format(selectedDate.getTime());

        birthdayTextView.setText(strDate);
        // Enables the continue button only when this date completes a form that is otherwise
        // valid.
        if(dataIsValid()) enableContinueButton();
    }

    /**
     * Yellow text marks the city and birthday fields as filled in, both after a pick and after
     * loading from the cache.
     */
    private void setTextColorYellow(TextView textView){
        textView.setTextColor(ContextCompat.getColor(getContext(), R.color.yellow));
    }
}

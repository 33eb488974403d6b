/*
 * Lets the signed-in user view and edit their own profile: name, birthday, home place, interest
 * toggles, picker-based lifestyle answers, languages, two free-text fields and a dream
 * destination. After the view is bound, sync fetches the account info and fills the views, keeping
 * the response in userInfoResponse, which later supplies picker choices and fallback values for
 * saving. Edits live only in the views and in the newBirthday and newPlaceId fields until the save
 * button calls saveData, which reads everything back through createBody and posts it. Dialog and
 * place-picker results return through the listener methods and onActivityResult, and both cancel
 * and a successful save swap in MyProfileFragment.
 */
package com.normemex.missgorgeous.ui.fragments.main;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.normemex.missgorgeous.R;
import com.normemex.missgorgeous.api.ApiClient;
import com.normemex.missgorgeous.api.UserInfoBody;
import com.normemex.missgorgeous.controllers.LanguageRecyclerViewAdapter;
import com.normemex.missgorgeous.controllers.ProfileSliderRecyclerAdapter;
import com.normemex.missgorgeous.model.Interests;
import com.normemex.missgorgeous.model.info.ExtraInfo;
import com.normemex.missgorgeous.model.info.Options;
import com.normemex.missgorgeous.model.info.PersonalInfo;
import com.normemex.missgorgeous.model.info.UserInfoResponse;
import com.normemex.missgorgeous.ui.activities.BaseActivity;
import com.normemex.missgorgeous.ui.dialogs.DialogFragmentDatePicker;
import com.normemex.missgorgeous.ui.dialogs.EnterTextDialogFragment;
import com.normemex.missgorgeous.ui.dialogs.ErrorDialogFragment;
import com.normemex.missgorgeous.ui.dialogs.options.picker.StringPickerDialog;
import com.normemex.missgorgeous.ui.main.MainActivity;
import com.normemex.missgorgeous.utils.AgeUtils;
import com.normemex.missgorgeous.utils.LocalizationUtils;
import com.normemex.missgorgeous.utils.UserCache;
import com.normemex.missgorgeous.utils.Validator;
import com.normemex.missgorgeous.utils.Zodiac;
import com.google.android.flexbox.FlexDirection;
import com.google.android.flexbox.FlexboxLayoutManager;
import com.google.android.flexbox.JustifyContent;
import com.google.android.gms.common.api.ApiException;
import com.google.android.libraries.places.api.model.Place;
import com.google.android.libraries.places.api.model.TypeFilter;
import com.google.android.libraries.places.api.net.FetchPlaceRequest;
import com.google.android.libraries.places.api.net.PlacesClient;
import com.google.android.libraries.places.widget.Autocomplete;
import com.google.android.libraries.places.widget.model.AutocompleteActivityMode;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MyInfoFragment
        extends Fragment
        implements View.OnClickListener, ProfileSliderRecyclerAdapter.Callbacks, EnterTextDialogFragment.OnTextPickedListener, DialogFragmentDatePicker.OnDatePickedListener, View.OnTouchListener {
    /**
     * Tag used for every Log call in this fragment.
     */
    private static final String LOG_TAG = "MyInfoFragment";

    /**
     * Request code for the dream destination picker; onActivityResult tells it apart from the home
     * address picker's 1000 by this value, so the two must stay different.
     */
    public static final int DESTINATION_AUTOCOMPLETE_REQUEST_CODE = 1019;

    private ImageView avatarImageView;
    private TextView nameTextView;
    private TextView nameTextViewText;
    private TextView usernameTextView;
    private TextView ageTextView;
    private TextView ageTextViewText;
    private TextView addressTextView;
    private TextView addressTextViewText;

    private ImageButton infoCancelButton;
    private ImageButton infoSaveButton;

    private ImageButton partnerButton;

    private ImageButton marriageButton;
    private ImageButton relationshipButton;
    private ImageButton chatButton;
    private ImageButton giftsButton;
    private ImageButton funButton;
    /**
     * Set by onTextPicked when a name passes validation; createBody reads the name from
     * nameTextView, not from here.
     */
    private String newName;
    /**
     * Birthday picked in the date dialog as yyyy-MM-dd text; while null, createBody sends the
     * birthday from the loaded account info instead.
     */
    private String newBirthday;
    /**
     * Places id of a newly picked home place; while null, createBody falls back to the location id
     * from the loaded account info.
     */
    private String newPlaceId;
    /**
     * Last account info returned by sync; null until the first response, and while null the
     * language add tap and saveData do nothing.
     */
    private UserInfoResponse userInfoResponse;
    /**
     * Placeholder meaning no value: setText shows it for null fields, the pickers offer it as a
     * choice, and getExtraValue turns it back into null before saving.
     */
    public static final String NULL_VALUE = "---";
    /**
     * Backs the language chips in rvLanguages; setLanguages fills it from the server and
     * createBody sends its data.
     */
    private LanguageRecyclerViewAdapter languageAdapter = new LanguageRecyclerViewAdapter(true);
    @BindView(R.id.rvLanguages)
    RecyclerView rvLanguages;

    @BindView(R.id.etAboutMe)
    EditText etAboutMe;

    @BindView(R.id.etDreamAbout)
    EditText etDreamAbout;

    @BindView(R.id.tvHeightValue)
    TextView tvHeightValue;

    @BindView(R.id.tvDrinkingValue)
    TextView tvDrinkingValue;

    @BindView(R.id.tvSmokingValue)
    TextView tvSmokingValue;

    @BindView(R.id.tvSexValue)
    TextView tvSexValue;

    @BindView(R.id.tvMusicValue)
    TextView tvMusicValue;

    @BindView(R.id.tvFoodValue)
    TextView tvFoodValue;

    @BindView(R.id.tvCuisineValue)
    TextView tvCuisineValue;

    @BindView(R.id.tvCarValue)
    TextView tvCarValue;

    @BindView(R.id.tvKidsValue)
    TextView tvKidsValue;

    @BindView(R.id.tvDreamDestination)
    TextView tvDreamDestination;

    @BindView(R.id.tvTrainingValue)
    TextView tvTrainingValue;

    @BindView(R.id.tvHolidayValue)
    TextView tvHolidayValue;

    @BindView(R.id.ivZodiacSign)
    ImageView ivZodiacSign;

    @BindView(R.id.mgTextViewGoldZodiacName)
    TextView mgTextViewGoldZodiacName;

    @BindView(R.id.mgTextViewGold3)
    TextView tvMusicLabel;

    @BindView(R.id.mgTextViewGold4)
    TextView tvHeightLabel;

    @BindView(R.id.mgTextViewGold5)
    TextView tvFoodLabel;

    @BindView(R.id.mgTextViewGold6)
    TextView tvDrinkingLabel;

    @BindView(R.id.mgTextViewGold7)
    TextView tvCuisineLabel;

    @BindView(R.id.mgTextViewGold8)
    TextView tvSmokingLabel;

    @BindView(R.id.mgTextViewGold9)
    TextView tvCarLabel;

    @BindView(R.id.mgTextViewGold10)
    TextView tvSexLabel;

    @BindView(R.id.mgTextViewGold11)
    TextView tvKidsLabel;

    @BindView(R.id.mgTextViewGold14)
    TextView tvTrainingLabel;

    @BindView(R.id.mgTextViewGold17)
    TextView tvHolidayLabel;

    /**
     * Shows how many of the 250 allowed characters remain in etAboutMe.
     */
    @BindView(R.id.countTextMinust)
    TextView countTextAboutMe;

    @BindView(R.id.countTextDreamAbout)
    TextView countTextDreamAbout;



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_my_info, container, false);

        ButterKnife.bind(this, view);

        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // initViews runs before sync so that the views sync's callback writes into have been found
        // and given listeners.
        initViews();
        // The casts below need the host activity to be MainActivity; any other host throws
        // ClassCastException.
        sync();

        ((MainActivity) getActivity()).setToolbarTitle(getString(R.string.title_my_info));
        ((MainActivity) getActivity()).hideHeader();
        ((MainActivity) getActivity()).hideFooter();
    }

    /**
     * Finds the views not bound by ButterKnife and sends their clicks to onClick, where a switch
     * on the view id picks the action.
     */
    private void initViews() {
        // Without a root view no lookup can run, so every field set below stays null.
        if (getView() == null) return;

        avatarImageView = getView().findViewById(R.id.avatarImageView);
        nameTextView = getView().findViewById(R.id.nameTextView);
        nameTextView.setOnClickListener(this);
        nameTextViewText = getView().findViewById(R.id.nameTextViewText);
        nameTextViewText.setOnClickListener(this);
        usernameTextView = getView().findViewById(R.id.usernameTextView);
        ageTextView = getView().findViewById(R.id.ageTextView);
        ageTextView.setOnClickListener(this);
        ageTextViewText = getView().findViewById(R.id.ageTextViewText);
        ageTextViewText.setOnClickListener(this);
        addressTextView = getView().findViewById(R.id.addressTextView);
        addressTextView.setOnClickListener(this);
        addressTextViewText = getView().findViewById(R.id.addressTextViewText);
        addressTextViewText.setOnClickListener(this);

        infoCancelButton = getView().findViewById(R.id.infoCancelButton);
        infoCancelButton.setOnClickListener(this);
        infoSaveButton = getView().findViewById(R.id.infoSaveButton);
        infoSaveButton.setOnClickListener(this);
        partnerButton = getView().findViewById(R.id.partnerButton);
        partnerButton.setOnClickListener(this);
        marriageButton = getView().findViewById(R.id.marriageButton);
        marriageButton.setOnClickListener(this);
        relationshipButton = getView().findViewById(R.id.relatonshipButton);
        relationshipButton.setOnClickListener(this);
        chatButton = getView().findViewById(R.id.chatButton);
        chatButton.setOnClickListener(this);
        giftsButton = getView().findViewById(R.id.giftsButton);
        giftsButton.setOnClickListener(this);
        funButton = getView().findViewById(R.id.funButton);
        funButton.setOnClickListener(this);
        // Languages are set up last, once the other views are in place.
        initLanguageView();
    }

    /**
     * Lays the languages out as a wrapping row of chips starting at the left edge; a remove tap
     * deletes that chip and the add tap opens a picker.
     */
    private void initLanguageView() {
        FlexboxLayoutManager flexboxLayoutManager = new FlexboxLayoutManager(getContext());
        flexboxLayoutManager.setFlexDirection(FlexDirection.ROW);
        flexboxLayoutManager.setJustifyContent(JustifyContent.FLEX_START);
        rvLanguages.setLayoutManager(flexboxLayoutManager);
        rvLanguages.setAdapter(languageAdapter);
        languageAdapter.setListener(new LanguageRecyclerViewAdapter.OnItemListener() {
            @Override
            public void onCloseClick(int position, String model) {
                languageAdapter.removeItem(position);
            }

            @Override
            public void onAddClick() {
                // Language choices come from the loaded response, so before sync has answered the
                // add tap does nothing.
                if (userInfoResponse != null) {
                    // The picker gets a copy of the offered languages, and the chosen string is
                    // appended to the chips through addItem.
                    new StringPickerDialog.Builder()
                            .setData(new ArrayList<String>(userInfoResponse.getOptions().getLanguages()))
                            .setDoneListener(languageAdapter::addItem)
                            .show(getFragmentManager());
                }
            }
        });
    }

    /**
     * Fetches the account info and fills the screen from it; the body is stored before the views
     * are filled so that later picker and save code can read it.
     */
    private void sync() {
        ApiClient.getAccountInfo(getContext(), new Callback<UserInfoResponse>() {
            @Override
            public void onResponse(Call<UserInfoResponse> call, Response<UserInfoResponse> response) {
                userInfoResponse = response.body();
                Log.d(LOG_TAG, "onResponse: " + userInfoResponse);
                // Personal info, extra info and option lists each come from a separate part of the
                // same response.
                updatePersonalInfo(userInfoResponse.getUserInfo().getPersonalInfo());
                updateExtraInfo(userInfoResponse.getUserInfo().getExtraInfo());
                updateExtraOptions(userInfoResponse.getOptions());
            }

            @Override
            public void onFailure(Call<UserInfoResponse> call, Throwable t) {
                // Network or parsing failures go to the log and then to the error dialog.
                t.printStackTrace();
                showError(t);
            }
        });
    }

    /**
     * Builds the error dialog with the generic server message, switched to the connection message
     * only when the failure text matches one fixed unresolved-host message exactly; any other
     * wording keeps the generic text.
     */
    private void showError(Throwable t) {
        Context context = getContext();
        // A fragment with no context reads no strings and shows no dialog.
        if (context == null) return;
        String title = getString(R.string.error_modal_title);
        String message = getString(R.string.server_callback_error);

        if ("Unable to resolve host \"datingapp.example\": No address associated with hostname".equals(t.getMessage())) {
            message = getString(R.string.internet_connection_error);
        }

        // Shown through the activity's support fragment manager, so the context must be an
        // AppCompatActivity.
        ErrorDialogFragment.newInstance(title, message, "Dialog_V1")
                .show(((AppCompatActivity) getContext())
                        .getSupportFragmentManager(), ErrorDialogFragment.TAG);
    }

    /**
     * For each lifestyle category, makes both the value view and its gold label open a picker that
     * writes into the value view. Height is the one category whose choices are built here rather
     * than taken from the server options.
     */
    private void updateExtraOptions(Options options) {
        // Drinking
        showOptionsDialog(tvDrinkingValue, options.getDrinking());
        showOptionsDialogOnCategoryClick(tvDrinkingLabel, tvDrinkingValue, options.getDrinking());
        // Smoking
        showOptionsDialog(tvSmokingValue, options.getSmoking());
        showOptionsDialogOnCategoryClick(tvSmokingLabel, tvSmokingValue, options.getSmoking());
        // Sex
        showOptionsDialog(tvSexValue, options.getSexuality());
        showOptionsDialogOnCategoryClick(tvSexLabel, tvSexValue, options.getSexuality());
        // Music
        showOptionsDialog(tvMusicValue, options.getMusic());
        showOptionsDialogOnCategoryClick(tvMusicLabel, tvMusicValue, options.getMusic());
        // Food
        showOptionsDialog(tvFoodValue, options.getFood());
        showOptionsDialogOnCategoryClick(tvFoodLabel, tvFoodValue, options.getFood());
        // Cuisine
        showOptionsDialog(tvCuisineValue, options.getCuisine());
        showOptionsDialogOnCategoryClick(tvCuisineLabel, tvCuisineValue, options.getCuisine());
        // Car
        showOptionsDialog(tvCarValue, options.getCar());
        showOptionsDialogOnCategoryClick(tvCarLabel, tvCarValue, options.getCar());
        // Kids
        showOptionsDialog(tvKidsValue, options.getKids());
        showOptionsDialogOnCategoryClick(tvKidsLabel, tvKidsValue, options.getKids());
        // Training
        showOptionsDialog(tvTrainingValue, options.getTraining());
        showOptionsDialogOnCategoryClick(tvTrainingLabel, tvTrainingValue, options.getTraining());
        // Holiday
        showOptionsDialog(tvHolidayValue, options.getHoliday());
        showOptionsDialogOnCategoryClick(tvHolidayLabel, tvHolidayValue, options.getHoliday());
        // Height
        showOptionsDialog(tvHeightValue, addHeightOptions(false));
        showOptionsDialogOnCategoryClick(tvHeightLabel, tvHeightValue, addHeightOptions(true));
    }

    /**
     * Puts the placeholder at the front of the given list itself, so the caller's list is changed
     * in place, then makes a tap on the value view open a picker that preselects its current text
     * and writes the chosen string back into it.
     */
    protected void showOptionsDialog(TextView tvValue, List<String> options) {
        options.add(0, NULL_VALUE);
        // The list is copied at tap time, so the picker sees it as it stands when tapped.
        tvValue.setOnClickListener(v -> new StringPickerDialog.Builder()
                .setData(new ArrayList<String>(options))
                .setSelectedItem(tvValue.getText().toString())
                .setDoneListener(tvValue::setText)
                .show(getFragmentManager()));
    }

    /**
     * Same picker as showOptionsDialog but attached to the label; it adds no placeholder, so the
     * choices are exactly the list passed in.
     */
    protected void showOptionsDialogOnCategoryClick(TextView anchor, TextView tvValue, List<String> options) {
        anchor.setOnClickListener(v -> new StringPickerDialog.Builder()
                .setData(new ArrayList<String>(options))
                .setSelectedItem(tvValue.getText().toString())
                .setDoneListener(tvValue::setText)
                .show(getFragmentManager()));
    }

    /**
     * Builds one choice per centimetre from 100 to 250 inclusive, which is 151 entries from 100 cm
     * to 250 cm, or 152 with the placeholder in front when addNull is true.
     */
    List<String> addHeightOptions(boolean addNull) {
        List<String> options = new ArrayList<>();
        if (addNull) {
            options.add(0, NULL_VALUE);
        }

        for (int i = 100; i <= 250; i++) {
            options.add(i + " cm");
        }

        return options;
    }

    /**
     * Shows each extra field, with the placeholder for nulls, fills the two text fields and starts
     * their character counters.
     */
    private void updateExtraInfo(ExtraInfo extraInfo) {
        setText(tvHeightValue, extraInfo.getHeight());
        setText(tvDrinkingValue, extraInfo.getDrinking());
        setText(tvSmokingValue, extraInfo.getSmoking());
        setText(tvSexValue, extraInfo.getSexuality());
        setText(tvMusicValue, extraInfo.getMusic());
        setText(tvFoodValue, extraInfo.getFood());
        setText(tvCuisineValue, extraInfo.getCuisine());
        setText(tvCarValue, extraInfo.getCar());
        setText(tvKidsValue, extraInfo.getKids());
        setText(tvDreamDestination, extraInfo.getDreamDestination());
        setText(tvTrainingValue, extraInfo.getTraining());
        setText(tvHolidayValue, extraInfo.getHoliday());
        setLanguages(extraInfo.getLanguages());
        etDreamAbout.setText(extraInfo.getMyDreamDate());
        etAboutMe.setText(extraInfo.getAboutMe());
        // The texts were set before any watcher exists, so the counters need one explicit first
        // count; from then on the watchers added below keep them current.
        countInitialCharachters(etAboutMe,countTextAboutMe);
        countInitialCharachters(etDreamAbout,countTextDreamAbout);
        // Each call adds one more watcher to the field.
        countTextCharachters(etAboutMe, countTextAboutMe);
        countTextCharachters(etDreamAbout,countTextDreamAbout);
    }



    /**
     * Shows how many of 250 characters remain; a 40-character text shows 210.
     */
    private void countInitialCharachters(EditText editText,TextView countTextView){
        int maxLength = 250;
        int remaining = maxLength-editText.length();
        countTextView.setText(String.valueOf(remaining));
    }
    private void countTextCharachters(EditText editText,TextView countTextView){
        // Recomputes the same remaining count on every text change; the other two watcher
        // callbacks do nothing.
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // Uses the same 250 as countInitialCharachters; the two must change together or
                // the counter jumps on the first keystroke.
                int maxLength = 250;
                int remaining = maxLength-editText.length();
                countTextView.setText(String.valueOf(remaining));
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

    }

    private void setLanguages(List<String> langauges) {
        // A null list leaves the chips as they were rather than clearing them.
        if (langauges != null) {
            languageAdapter.setData(langauges);
        }
    }

    private void setText(TextView textView, String value) {
        // Mapping null to the placeholder lets getExtraValue read it back as null at save time.
        textView.setText(value == null ? NULL_VALUE : value);
    }

    /**
     * Returns early when detached or when there is no personal info; otherwise fills the
     * interests, avatar, name, username, age, address and zodiac.
     */
    private void updatePersonalInfo(PersonalInfo personalInfo) {
        if (getContext() == null || personalInfo == null) return;

        updateInterests(personalInfo.getInterests());
        // Loads the medium-size avatar with Glide, leaving memory caching on.
        Glide.with(getContext())
                .load(personalInfo.getAvatar().getUrls().getMedium())
                .apply(RequestOptions.skipMemoryCacheOf(false))
                .into(avatarImageView);
        nameTextView.setText(personalInfo.getFirstName());
        usernameTextView.setText(personalInfo.getUsername());
        // Age is computed from the stored birthday string by AgeUtils and shown as text.
        ageTextView.setText(AgeUtils.getAge(personalInfo.getBirthday()) + "");

        // The stored location is a Places id; only ID and ADDRESS are requested, and the address
        // view fills in when the asynchronous fetch succeeds, after the rest of the screen.
        PlacesClient placesClient = ((MainActivity) getContext()).getPlacesClient();
        FetchPlaceRequest request = FetchPlaceRequest.builder(
                personalInfo.getLocation(), Arrays.asList(Place.Field.ID, Place.Field.ADDRESS)).build();
        placesClient.fetchPlace(request).addOnSuccessListener((response) -> {
            Place place = response.getPlace();
            addressTextView.setText(place.getAddress());
        }).addOnFailureListener((exception) -> {
            // On a failed fetch the address view keeps whatever text it had.
            if (exception instanceof ApiException) {
                ApiException apiException = (ApiException) exception;
                int statusCode = apiException.getStatusCode();
            }
        });

        // The zodiac value sets both the sign image and its name text.
        Zodiac.updateHoroscope(personalInfo.getZodiac(), ivZodiacSign);
        mgTextViewGoldZodiacName.setText(Zodiac.updateHoroscopeName(personalInfo.getZodiac()));
    }

    /**
     * Sets each interest toggle from the server; onClick flips them and getInterests reads them
     * back at save time.
     */
    private void updateInterests(Interests interests) {
        partnerButton.setSelected(interests.isPartner());
        marriageButton.setSelected(interests.isMarriage());
        relationshipButton.setSelected(interests.isRelationship());
        chatButton.setSelected(interests.isChat());
        giftsButton.setSelected(interests.isGifts());
        funButton.setSelected(interests.isFun());
    }

    /**
     * Slider item taps are ignored on this screen.
     */
    @Override
    public void onItemClick(int position) {

    }

    /**
     * Called by the date picker; stores the date as yyyy-MM-dd text for saving and shows the
     * resulting age straight away.
     */
    @Override
    public void onDatePicked(Calendar selectedDate, Bundle b) {
        DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        newBirthday = dateFormat.format(selectedDate.getTime());

        // Age is the year difference, less one if the birthday has not yet come this year: a year
        // difference of 30 with today on day 10 of the birthday's month and the birthday on day 20
        // gives 29, while on the birthday itself it stays 30.
        Integer age = Calendar.getInstance().get(Calendar.YEAR) - selectedDate.get(Calendar.YEAR);
        if ((Calendar.getInstance().get(Calendar.MONTH) < selectedDate.get(Calendar.MONTH)) ||
                (Calendar.getInstance().get(Calendar.MONTH) == selectedDate.get(Calendar.MONTH) &&
                        Calendar.getInstance().get(Calendar.DAY_OF_MONTH) < selectedDate.get(Calendar.DAY_OF_MONTH))) {
            age--;
        }
        ageTextView.setText(age.toString());
    }

    @Override
    public void onTextPicked(String text) {

        // A name rejected by Validator shows a toast and leaves the current name in place.
        if (!Validator.nameIsValid(text)) {
            Toast.makeText(getContext(), "Name is not valid", Toast.LENGTH_SHORT).show();
            return;
        }

        this.newName = text;
        nameTextView.setText(text);
    }

    /**
     * Sends a log event naming this option, then opens full-screen Places autocomplete limited to
     * cities, returning id, name and address. The log request and the picker do not wait on each
     * other, and the log outcome is only written to Logcat; the picked place returns through
     * onActivityResult under requestCode.
     */
    private void evokePlacePicker(int requestCode) {
        ApiClient.sendLogInfo(getContext(), UserCache.getUser(getContext()).getUsername(),
                "My Info My Address Option",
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

        // Set the fields to specify which types of place data to return.
        List<Place.Field> fields = Arrays.asList(Place.Field.ID, Place.Field.NAME, Place.Field.ADDRESS);

        Intent intent = new Autocomplete.IntentBuilder(AutocompleteActivityMode.FULLSCREEN, fields)
                .setTypeFilter(TypeFilter.CITIES)
                .build(getActivity());
        // The request code passed in is what onActivityResult matches to know which view to
        // update.
        startActivityForResult(intent, requestCode);
    }

    /**
     * Same flow as evokePlacePicker but limited to regions and logged with the dream destination
     * label.
     */
    private void evokePlacePickerRegions(int requestCode) {
        ApiClient.sendLogInfo(getContext(), UserCache.getUser(getContext()).getUsername(),
                "My Info Dream Destination Option",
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

        // Set the fields to specify which types of place data to return.
        List<Place.Field> fields = Arrays.asList(Place.Field.ID, Place.Field.NAME, Place.Field.ADDRESS);

        Intent intent = new Autocomplete.IntentBuilder(AutocompleteActivityMode.FULLSCREEN, fields)
                .setTypeFilter(TypeFilter.REGIONS)
                .build(getActivity());
        startActivityForResult(intent, requestCode);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 1000 is matched as a literal: it is the home address picker opened from onClick. If
        // either side changes alone, the picked place is dropped without any message.
        if (requestCode == 1000 && resultCode == Activity.RESULT_OK) {
            // The home place keeps its id for createBody and shows its address.
            Place place = Autocomplete.getPlaceFromIntent(data);
            newPlaceId = place.getId();
            addressTextView.setText(place.getAddress());
        } else if (requestCode == DESTINATION_AUTOCOMPLETE_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            // Only the address text is kept for the destination; createBody reads it back from
            // tvDreamDestination.
            Place place = Autocomplete.getPlaceFromIntent(data);
            tvDreamDestination.setText(place.getAddress());
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * ButterKnife routes taps on both the destination label and its value here.
     */
    @OnClick({R.id.tvUnisSihtLabel, R.id.tvDreamDestination})
    void onDestinationClick() {
        evokePlacePickerRegions(DESTINATION_AUTOCOMPLETE_REQUEST_CODE);
    }



    /**
     * Each editable item has a label view and a text view, and both ids share one case so either
     * opens the same editor.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.nameTextView:
            case R.id.nameTextViewText:
                EnterTextDialogFragment firstNameDialogFragment = EnterTextDialogFragment.getInstance("NEW NAME?", "Enter a new first name");
                firstNameDialogFragment.setOnTextPickedListener(this);
                firstNameDialogFragment.show(getActivity().getSupportFragmentManager(), EnterTextDialogFragment.TAG);
                break;
            case R.id.ageTextView:
            case R.id.ageTextViewText:
                // The picker's earliest date is 100 years before today, its latest 18 years before
                // today and it opens on 36 years before today, so only ages 18 to 100 can be
                // picked.
                Calendar minDate = Calendar.getInstance();
                minDate.set(Calendar.getInstance().get(Calendar.YEAR) - 100, Calendar.getInstance().get(Calendar.MONTH), Calendar.getInstance().get(Calendar.DATE));
                Calendar maxDate = Calendar.getInstance();
                maxDate.set(Calendar.getInstance().get(Calendar.YEAR) - 18, Calendar.getInstance().get(Calendar.MONTH), Calendar.getInstance().get(Calendar.DATE));
                Calendar defaultDate = Calendar.getInstance();
                defaultDate.set(Calendar.getInstance().get(Calendar.YEAR) - 36, Calendar.getInstance().get(Calendar.MONTH), Calendar.getInstance().get(Calendar.DATE));
                DialogFragmentDatePicker datePicker = DialogFragmentDatePicker.getInstance(minDate, maxDate, defaultDate, null, this);
                datePicker.show(getActivity().getSupportFragmentManager(), "DialogFragmentDatePicker");
                break;
            case R.id.addressTextView:
            case R.id.addressTextViewText:
                // The 1000 passed here is the literal onActivityResult checks for the home
                // address.
                evokePlacePicker(1000);
                break;
            // Cancel replaces this screen with MyProfileFragment without saving, so pending edits
            // are dropped.
            case R.id.infoCancelButton:
                ((MainActivity) getContext()).replaceFragment(new MyProfileFragment(), false, true);
                break;
            case R.id.infoSaveButton:
                saveData();
                break;
            // Interest toggles only flip their selected state; nothing is sent until save.
            case R.id.partnerButton:
                partnerButton.setSelected(!partnerButton.isSelected());
                break;
            case R.id.marriageButton:
                marriageButton.setSelected(!marriageButton.isSelected());
                break;
            case R.id.relatonshipButton:
                relationshipButton.setSelected(!relationshipButton.isSelected());
                break;
            case R.id.chatButton:
                chatButton.setSelected(!chatButton.isSelected());
                break;
            case R.id.giftsButton:
                giftsButton.setSelected(!giftsButton.isSelected());
                break;
            case R.id.funButton:
                funButton.setSelected(!funButton.isSelected());
                break;
        }
    }

    private void saveData() {
        // Until sync has loaded the account info (createBody falls back on it) there is nothing
        // to save, so the save button does nothing.
        if (userInfoResponse == null) return;
        ((BaseActivity) getActivity()).showProgressDialog();

        // The toggle states are read first because createBody takes them as an argument.
        Interests interests = getInterests();
        UserInfoBody userInfoBody = createBody(interests);

        // The progress dialog shown above is hidden in both callbacks; on success the screen
        // returns to MyProfileFragment.
        ApiClient.updateMyInfo(getContext(), userInfoBody, new Callback<Void>() {
            @Override
            public void onResponse(Call<Void> call, Response<Void> response) {
                // If the fragment was detached before the reply arrived, the callback returns
                // without touching the activity.
                if (getContext() == null) return;
                ((BaseActivity) getContext()).hideProgressDialog();
                Log.d(LOG_TAG, "onResponse: ");
                ((MainActivity) getContext()).replaceFragment(new MyProfileFragment(), false, true);
            }

            @Override
            public void onFailure(Call<Void> call, Throwable t) {
                if (getContext() == null) return;
                ((BaseActivity) getContext()).hideProgressDialog();
                showError(t);
            }
        });
    }

    /**
     * Builds the request body from the screen: the name text, the birthday and place id with
     * fallbacks to the loaded values, each extra field through getExtraValue, the language chips
     * and a country code taken from the address text.
     */
    private UserInfoBody createBody(Interests interests) {

        // Personal info
        String firstName = nameTextView.getText().toString();

        String birthday = newBirthday;
        if (birthday == null) {
            birthday = userInfoResponse.getUserInfo().getPersonalInfo().getBirthday();
        }

        // A field still showing the placeholder or nothing is sent as null.
        String height = getExtraValue(tvHeightValue);

        String location = newPlaceId;
        if (location == null) {
            location = userInfoResponse.getUserInfo().getPersonalInfo().getLocation();
        }

        String drinking = getExtraValue(tvDrinkingValue);
        String smoking = getExtraValue(tvSmokingValue);
        String sex = getExtraValue(tvSexValue);
        String music = getExtraValue(tvMusicValue);
        String food = getExtraValue(tvFoodValue);
        String cuisine = getExtraValue(tvCuisineValue);
        String car = getExtraValue(tvCarValue);
        String kids = getExtraValue(tvKidsValue);
        String aboutMe = getExtraValue(etAboutMe);
        String myDreamDate = getExtraValue(etDreamAbout);
        String dreamDestination = getExtraValue(tvDreamDestination);
        String training = getExtraValue(tvTrainingValue);
        String holiday = getExtraValue(tvHolidayValue);

        List<String> languages = languageAdapter.getData();
        // The country code is derived from the address text as shown, so it follows whichever
        // place was last displayed.
        String locationTxt = LocalizationUtils.getCountryCodeFromAddress(addressTextView.getText() + "");

        // The argument order must follow UserInfoBody's constructor parameters; since most
        // arguments are Strings, a swap still compiles but sends values under the wrong fields.
        return new UserInfoBody(birthday, height, location, firstName, interests, drinking, smoking, training, sex, music, food, cuisine, holiday, car, kids, dreamDestination, languages, aboutMe, myDreamDate, locationTxt);
    }

    /**
     * Turns the placeholder or an empty text into null and keeps anything else: "---" and "" give
     * null, "170 cm" stays as is. EditText fields work too because EditText is a TextView.
     */
    private String getExtraValue(TextView tvValue) {
        String value = tvValue.getText().toString();
        if (value.equals(NULL_VALUE) || value.isEmpty()) {
            value = null;
        }
        return value;
    }

    private Interests getInterests() {
        // The order relationship, chat, partner, marriage, gifts, fun must follow the Interests
        // constructor's parameters or the toggles are saved under the wrong interests.
        return new Interests(relationshipButton.isSelected(), chatButton.isSelected(), partnerButton.isSelected(), marriageButton.isSelected(), giftsButton.isSelected(), funButton.isSelected());
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Returning false leaves the touch unconsumed, so the view's normal handling still runs.
        return false;
    }
}

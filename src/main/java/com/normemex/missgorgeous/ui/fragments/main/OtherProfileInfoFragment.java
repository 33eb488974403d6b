/*
 * Shows another user's profile: the User from the fragment arguments fills the header (avatar,
 * username, first name, age and interest buttons), and a Places lookup turns its place ID into an
 * address. Separately, a server call fetches extended info whose fields fill the detail rows, with
 * "---" standing in for missing values. When the cached current user is not VIP, those rows are
 * then overwritten with fixed placeholder text drawn through a blur mask, and the popup's buy
 * button opens the account screen. Detail views are bound by ButterKnife in onCreateView, header
 * views are looked up by hand in initViews, and updateViews needs initViews to have run first.
 */
package com.normemex.missgorgeous.ui.fragments.main;

import android.graphics.BlurMaskFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.normemex.missgorgeous.R;
import com.normemex.missgorgeous.api.ApiClient;
import com.normemex.missgorgeous.model.Status;
import com.normemex.missgorgeous.model.User;
import com.normemex.missgorgeous.model.info.ExtraInfo;
import com.normemex.missgorgeous.model.info.PersonalInfo;
import com.normemex.missgorgeous.model.info.UserInfoResponse;
import com.normemex.missgorgeous.ui.dialogs.BlockReportDialogFragment;
import com.normemex.missgorgeous.ui.dialogs.ErrorDialogFragment;
import com.normemex.missgorgeous.ui.main.MainActivity;
import com.normemex.missgorgeous.utils.UserCache;
import com.normemex.missgorgeous.utils.Zodiac;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.libraries.places.api.model.Place;
import com.google.android.libraries.places.api.net.FetchPlaceRequest;
import com.google.android.libraries.places.api.net.FetchPlaceResponse;

import java.util.Arrays;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class OtherProfileInfoFragment extends Fragment {

    /**
     * Bundle key shared by getInstance and onCreate; both must use the same string or the user
     * read back is null.
     */
    private static final String USER_KEY = "USER_KEY";

    /**
     * Header views are assigned in initViews, not by ButterKnife, so they stay null until
     * initViews runs.
     */
    private ImageView avatarImageView;
    private TextView usernameTextView, nameTextView, ageTextView, adressTextView;
    /**
     * Bound fields are package-visible, not private, because the generated ViewBinding class
     * assigns them directly.
     */
    @BindView(R.id.ivZodiacSign)
    ImageView ivZodiacSign;
    @BindView(R.id.tvHeightValue)
    TextView tvHeightValue;
    @BindView(R.id.tvDrinkingValue)
    TextView tvDrinkingValue;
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
    @BindView(R.id.tvSmokingValue)
    TextView tvSmokingValue;
    @BindView(R.id.tvDreamDestination)
    TextView tvDreamDestination;
    @BindView(R.id.tvTrainingValue)
    TextView tvTrainingValue;
    @BindView(R.id.tvHolidayValue)
    TextView tvHolidayValue;
    @BindView(R.id.tvLanguages)
    TextView tvLanguages;
    @BindView(R.id.mgTextViewGoldZodiacName)
    TextView mgTextViewGoldZodiacName;
    @BindView(R.id.tvDreamAbout)
    TextView tvDreamAbout;
    @BindView(R.id.tvAboutMe)
    TextView tvAboutMe;
    @BindView(R.id.infoPopup)
    View infoPopup;
    @BindView(R.id.buyVipButton)
    View buyVipButton;
    /**
     * Profile being shown, restored from the arguments in onCreate; later methods read it without
     * a null check.
     */
    private User user;

    /**
     * Passes the user through arguments rather than a constructor, so the system can recreate the
     * fragment with the same user.
     */
    public static OtherProfileInfoFragment getInstance(User user) {
        Bundle args = new Bundle();
        args.putParcelable(USER_KEY, user);

        OtherProfileInfoFragment fragment = new OtherProfileInfoFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Expects the fragment to come from getInstance; without arguments, getArguments() returns
        // null here.
        user = getArguments().getParcelable(USER_KEY);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_other_profile_info, container, false);
        // Fills the @BindView fields before onViewCreated and the network reply use them.
        ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onViewCreated(View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ((MainActivity)getActivity()).showHeader();
        ((MainActivity)getActivity()).showFooter();
        // showPopup starts the async info request; its reply arrives later and writes only to
        // bound detail views, not to the header fields that initViews sets.
        showPopup();
        // Must precede updateViews, which writes into the header fields assigned here.
        initViews(view);
        updateViews(view);
    }

    private void initViews(View view) {
        if (getView() != null) {
            avatarImageView = getView().findViewById(R.id.avatarImageView);
            // Tapping the avatar acts as a back press on the host activity.
            avatarImageView.setOnClickListener(v->((MainActivity)getContext()).onBackPressed());
            usernameTextView = getView().findViewById(R.id.usernameTextView);
            nameTextView = getView().findViewById(R.id.nameTextView);
            ageTextView = getView().findViewById(R.id.ageTextView);
            adressTextView = getView().findViewById(R.id.addressTextView);
            // Each interest button is drawn as selected when the matching flag on the user's
            // interests is true.
            view.findViewById(R.id.partnerButton).setSelected(user.getInterests().isPartner());
            view.findViewById(R.id.marriageButton).setSelected(user.getInterests().isMarriage());
            view.findViewById(R.id.chatButton).setSelected(user.getInterests().isChat());
            view.findViewById(R.id.relatonshipButton).setSelected(user.getInterests().isRelationship());
            view.findViewById(R.id.giftsButton).setSelected(user.getInterests().isGifts());
            view.findViewById(R.id.funButton).setSelected(user.getInterests().isFun());
        }
    }

    private void updateViews(View view) {
        // Loads the medium-size avatar URL; skipMemoryCacheOf(false) keeps Glide's memory cache in
        // use.
        Glide.with(getContext())
                .load(user.getAvatar().getUrls().getMedium())
                .apply(RequestOptions.skipMemoryCacheOf(false))
                .into(avatarImageView);
        usernameTextView.setText(user.getUsername());
        nameTextView.setText(user.getFirstName());
        ageTextView.setText(String.valueOf(user.getAge()));

        // Only the ID and address are requested, so the fetched Place carries just those fields.
        final List<Place.Field> placeFields = Arrays.asList(Place.Field.ID, Place.Field.ADDRESS);

        // Construct a request object, passing the place ID and fields array.
        FetchPlaceRequest request = FetchPlaceRequest.builder(user.getPlaceId(), placeFields).build();
        ((MainActivity)getContext()).getPlacesClient().fetchPlace(request).addOnSuccessListener(new OnSuccessListener<FetchPlaceResponse>() {
            @Override
            public void onSuccess(FetchPlaceResponse response) {
                Place place = response.getPlace();
                // Runs only on success; on failure the address label is left unchanged.
                adressTextView.setText(place.getAddress());
            }
        }).addOnFailureListener(exception -> {
            if (exception instanceof ApiException) {
                final ApiException apiException = (ApiException) exception;
                int statusCode = apiException.getStatusCode();
            }
        });
        // Opens the block/report dialog for this profile's user ID.
        view.findViewById(R.id.blockReportImageButton).setOnClickListener(v->blockUser());
    }

    private void showPopup(){
        getUserInfo();
        // VIP status is read from the locally cached current user, not from the profile being
        // viewed; VIP viewers get the popup hidden.
        if (UserCache.getUser(getContext()).getStatus() == Status.VIP) {
            infoPopup.setVisibility(View.INVISIBLE);
        } else {
            // View.findViewById checks the view itself first, so this resolves to buyVipButton.
            buyVipButton.findViewById(R.id.buyVipButton).setOnClickListener(v -> {
                ((MainActivity) getContext()).replaceFragment(new MyAccountFragment(), true);
            });
        }
    }

    private void getUserInfo() {
        ApiClient.getOtherAccountInfo(getContext(), user.getId(), new Callback<UserInfoResponse>() {
            @Override
            public void onResponse(Call<UserInfoResponse> call, Response<UserInfoResponse> response) {
                // The reply may arrive after the fragment has detached; a null context means there
                // is no host, so the result is dropped.
                if (getContext() == null) {
                    return;
                }
                UserInfoResponse responseBody = response.body();
                // Extra info and personal info both come from the same response body.
                updateExtraInfo(responseBody.getUserInfo().getExtraInfo(), responseBody.getUserInfo().getPersonalInfo());
            }

            @Override
            public void onFailure(Call<UserInfoResponse> call, Throwable t) {
                // Network or conversion failures are shown in an error dialog.
                showError(t);
            }
        });
    }

    private void updateExtraInfo(ExtraInfo extraInfo, PersonalInfo personalInfo) {
        // Each row goes through setText, so a null field shows "---".
        setText(tvHeightValue, extraInfo.getHeight());
        setText(tvDrinkingValue, extraInfo.getDrinking());
        setText(tvSmokingValue, extraInfo.getSmoking());
        setText(tvSexValue, extraInfo.getSexuality());
        setText(tvMusicValue, extraInfo.getMusic());
        setText(tvFoodValue, extraInfo.getFood());
        setText(tvCuisineValue, extraInfo.getCuisine());
        setText(tvCarValue, extraInfo.getCar());
        setText(tvKidsValue, extraInfo.getKids());
        setText(tvTrainingValue, extraInfo.getTraining());
        setText(tvHolidayValue, extraInfo.getHoliday());
        List<String> languagesList = extraInfo.getLanguages();
        // Joins the list with its toString and strips the brackets, so [English, French] becomes
        // "English, French"; an empty list shows "---".
        if (languagesList.size() > 0) {
            String languages = languagesList.toString().replace("[", "").replace("]", "");
            setText(tvLanguages, languages);
        } else
            setText(tvLanguages, null);

        setText(tvDreamDestination, extraInfo.getDreamDestination());
        // These two are set directly, without the "---" fallback, so a null value leaves them
        // blank.
        tvDreamAbout.setText(extraInfo.getMyDreamDate());
        tvAboutMe.setText(extraInfo.getAboutMe());
        // Both the sign image and the sign name derive from the personal info zodiac value.
        Zodiac.updateHoroscope(personalInfo.getZodiac(), ivZodiacSign);
        mgTextViewGoldZodiacName.setText(Zodiac.updateHoroscopeName(personalInfo.getZodiac()));
        // Runs after the real values are set, so for non-VIP viewers the placeholders overwrite
        // them.
        if (UserCache.getUser(getContext()).getStatus() != Status.VIP)
            extraInfoToStandardUser();
    }

    /**
     * Null becomes "---"; an empty string is shown as it is.
     */
    private void setText(TextView textView, String text) {
        if (text==null) text = "---";
        textView.setText(text);
    }

    private void showError(final Throwable t) {
        // Returns early when detached, because getString and the fragment manager need a host.
        if (getContext() == null) {
            return;
        }

        final String title = getString(R.string.error_modal_title);

        String msg = getString(R.string.server_callback_error);

        // Only an exact match of this message switches to the connection error text; any other
        // failure keeps the generic server error.
        if ("Unable to resolve host \"host.example\": No address associated with hostname".equals(t.getMessage())) {
            msg = getString(R.string.internet_connection_error);
        }

         // Uses the host's support fragment manager, so the host must be an AppCompatActivity.
         ErrorDialogFragment.newInstance(title, msg, "Dialog_V1").show(((AppCompatActivity)getContext()).getSupportFragmentManager(), ErrorDialogFragment.TAG);
    }

    private void blockUser() {
        // The dialog receives only the user ID and handles the block or report action itself.
        BlockReportDialogFragment
                .getInstance(user.getId())
                .show(((AppCompatActivity)getContext()).getSupportFragmentManager(), "BlockReportDialogFragment");
    }

    // Non-VIP users see blurred placeholder values instead of the real details
    private void extraInfoToStandardUser() {
        // Blur radius scales with text size: 42px text gives a radius of 14px. One filter object
        // is shared by every row.
        float textSize = tvHeightValue.getTextSize();
        float blurRadius = textSize / 3;
        BlurMaskFilter filter = new BlurMaskFilter(blurRadius, BlurMaskFilter.Blur.NORMAL);

        // Rows get placeholder text, so what is drawn under the blur is not the user's real value.
        tvAboutMe.setText("akdafjda k;lfkd;lf dasf;ld;lj kd;lfk;ldsfj;l kd;lsfk;ldksfvdf  flf;ldsf  dfkd;lf");
        // The mask filter is set on the view's paint, so it also applies to any text set on this
        // view later.
        tvAboutMe.getPaint().setMaskFilter(filter);

        tvDreamAbout.setText("adlfkl mdklfdlsa mdl;f;lds mdfl;dmkl; mll;mf ldmf;sr mgkrfk mklmgfd mklm gvfkfv");
        tvDreamAbout.getPaint().setMaskFilter(filter);

        tvHeightValue.setText("150");
        tvHeightValue.getPaint().setMaskFilter(filter);

        tvDrinkingValue.setText("somethimes");
        tvDrinkingValue.getPaint().setMaskFilter(filter);

        tvSmokingValue.setText("somethimes");
        tvSmokingValue.getPaint().setMaskFilter(filter);

        tvSexValue.setText("somethimes");
        tvSexValue.getPaint().setMaskFilter(filter);

        tvMusicValue.setText("somethimes");
        tvMusicValue.getPaint().setMaskFilter(filter);

        tvFoodValue.setText("somethimes");
        tvFoodValue.getPaint().setMaskFilter(filter);

        tvCuisineValue.setText("somethimes");
        tvCuisineValue.getPaint().setMaskFilter(filter);

        tvCarValue.setText("somethimes");
        tvCarValue.getPaint().setMaskFilter(filter);

        tvKidsValue.setText("somethimes");
        tvKidsValue.getPaint().setMaskFilter(filter);

        tvTrainingValue.setText("somethimes");
        tvTrainingValue.getPaint().setMaskFilter(filter);

        tvHolidayValue.setText("somethimes");
        tvHolidayValue.getPaint().setMaskFilter(filter);

        // Goes through the helper, but the text is never null here, so the "---" fallback does not
        // apply.
        setText(tvLanguages, "English, Japanese, French");
        tvLanguages.getPaint().setMaskFilter(filter);

        tvDreamDestination.setText("America");
        tvDreamDestination.getPaint().setMaskFilter(filter);
    }
}

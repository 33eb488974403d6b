/*
 * Drives a member search screen. A sliding filter layer collects a username, an age range,
 * interest toggles and a place, and the Find button turns them into a SearchRequestBody, saves
 * them in static SearchRequestBodyHelper fields and runs a paged search. Results fill a
 * RecyclerView through FindAMemberRecyclerAdapter, and Mugen asks for further pages as the list
 * nears its end, using the id of the last shown user as the cursor. The age range lives in static
 * HelperValues fields, so the slider opens at the last chosen range. isLoading and
 * hasLoadedAllItems are written by loadData's callbacks and read by the paging callbacks.
 */
package com.normemex.missgorgeous.ui.fragments.main;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.Selection;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.normemex.missgorgeous.R;
import com.normemex.missgorgeous.api.ApiClient;
import com.normemex.missgorgeous.controllers.FindAMemberRecyclerAdapter;
import com.normemex.missgorgeous.model.SearchRequestBody;
import com.normemex.missgorgeous.model.Users;
import com.normemex.missgorgeous.ui.activities.BaseActivity;
import com.normemex.missgorgeous.ui.dialogs.ErrorDialogFragment;
import com.normemex.missgorgeous.ui.main.MainActivity;
import com.normemex.missgorgeous.ui.main.navigation.NavigationController;
import com.normemex.missgorgeous.ui.main.navigation.UserProfileDestination;
import com.normemex.missgorgeous.ui.views.MgEditText;
import com.normemex.missgorgeous.utils.HelperValues;
import com.normemex.missgorgeous.utils.LocalizationUtils;
import com.normemex.missgorgeous.utils.SearchRequestBodyHelper;
import com.normemex.missgorgeous.utils.UserCache;
import com.normemex.missgorgeous.utils.VibrationUtils;
import com.google.android.libraries.places.api.model.Place;
import com.google.android.libraries.places.api.model.TypeFilter;
import com.google.android.libraries.places.widget.Autocomplete;
import com.google.android.libraries.places.widget.model.AutocompleteActivityMode;
import com.google.android.material.slider.RangeSlider;
import com.google.gson.JsonObject;
import com.mugen.Mugen;
import com.mugen.MugenCallbacks;
import com.mugen.attachers.BaseAttacher;
import com.wunderlist.slidinglayer.SlidingLayer;

import java.util.Arrays;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Holds one mutable request body for its lifetime; each filter control writes into it, and every
 * page request, first or later, sends its JSON form.
 */
public class FindAMemberFragment extends Fragment implements View.OnClickListener {

    private static final String LOG_TAG = "FindAMemberFragment";

    /**
     * Starts empty and is filled in by the controls, by setPreviousView or by the place picker
     * result; the same instance serves every search and every page.
     */
    private SearchRequestBody searchRequestBody = new SearchRequestBody();

    /**
     * Labels above the range slider, rewritten by updateSliderViews and on every slider change.
     */
    protected TextView sliderMinValue;
    protected TextView sliderMaxValue;

    private SlidingLayer slidingLayer;
    private MgEditText usernameEditText;
    private ImageButton partnerButton;
    private ImageButton relationshipButton;
    private ImageButton marriageButton;
    private ImageButton chatButton;
    private ImageButton giftsButton;
    private ImageButton funButton;
    private TextView locationTextView;
    private ImageButton findButton;

    private RecyclerView recyclerView;
    private FindAMemberRecyclerAdapter recyclerAdapter;
    private TextView emptySearchText;

    /**
     * Paging guards: isLoading holds off a second page request while one is in flight, and
     * hasLoadedAllItems stops paging after an empty page or a failure until findMember resets it.
     */
    private boolean isLoading = false;
    private boolean hasLoadedAllItems = false;
    /**
     * True opens the screen with the filters ready and no search run; false replays the stored
     * search in onViewCreated.
     */
    boolean searchIconClicked;

    public FindAMemberFragment(boolean searchIconClicked) {
        this.searchIconClicked = searchIconClicked;
    }

    /**
     * Used by the Find tab and when the system recreates the screen: it restores the last search,
     * or opens the filters when there is none.
     */
    public FindAMemberFragment() {
        this(SearchRequestBodyHelper.locationName == null);
    }

    /**
     * Inflate the Fragments resource view
     *
     * @param inflater  Inflates the resources
     * @param container A Container reference
     * @param savedInstanceState A savedInstanceStatem
     * @return The inflated View
     */
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_find_a_member, container, false);
    }

    /**
     * Initialize views
     *
     * @param view The current View
     * @param savedInstanceState A savedInstanceState
     */
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Every lookup below goes through getView(), so nothing is set up when it is null.
        if (getView() == null) {
            return;
        }

        ((MainActivity) getActivity()).setToolbarTitle(getString(R.string.title_find_member));

        // findViews must run before initViews and the branch below, since both use the fields it
        // assigns.
        findViews();
        initViews();

        // A fresh screen seeds the age labels and request from HelperValues and clears the
        // partner, relationship, marriage and chat toggles; otherwise the stored filters go back
        // onto the views and are searched at once.
        if (searchIconClicked) {
            updateSliderViews();
            setInterests(false);
        } else {
            setPreviousView();
            findMember();
        }

        // The flag only matters the first time the view is created. A recreated view of this same
        // instance restores the previous search instead, or opens the filters when none was run.
        searchIconClicked = SearchRequestBodyHelper.locationName == null;

        // Sets the slider to the HelperValues range and attaches its listeners; each later move
        // rewrites the labels and the request ages.
        rangeSliderInit();
    }

    /**
     * Expects locationName to be set, since its string methods are called without a null check;
     * fills both the request body and the views from the saved fields.
     */
    private void setPreviousView() {
        // A comma in the saved location name marks a city-level address, so the city id is sent
        // and the country code cleared. A name without a comma is treated as a country and turned
        // into a code. For example, "Paris, France" goes by city id and "France" by country code.
        // An empty name (no place picked) sends the city id, which is null then.
        if (SearchRequestBodyHelper.locationName.contains(",") || SearchRequestBodyHelper.locationName.isEmpty()) {
            searchRequestBody.setCountryCode(null);
            searchRequestBody.setCityId(SearchRequestBodyHelper.cityId);
        } else {
            searchRequestBody.setCountryCode(LocalizationUtils.getCountryCodeFromAddress(SearchRequestBodyHelper.locationName));
            searchRequestBody.setCityId(null);
        }
        locationTextView.setText(SearchRequestBodyHelper.locationName);
        searchRequestBody.setUsername(SearchRequestBodyHelper.userName);
        searchRequestBody.setMinAge(SearchRequestBodyHelper.minAge);
        searchRequestBody.setMaxAge(SearchRequestBodyHelper.maxAge);
        partnerButton.setSelected(SearchRequestBodyHelper.partner);
        relationshipButton.setSelected(SearchRequestBodyHelper.relationship);
        marriageButton.setSelected(SearchRequestBodyHelper.marriage);
        chatButton.setSelected(SearchRequestBodyHelper.chat);
        giftsButton.setSelected(SearchRequestBodyHelper.gifts);
        funButton.setSelected(SearchRequestBodyHelper.fun);
        // Interests are sent only when at least one is on; with all six off, the field is set to
        // null rather than sent as six false flags.
        if (SearchRequestBodyHelper.partner ||
                SearchRequestBodyHelper.relationship ||
                SearchRequestBodyHelper.marriage ||
                SearchRequestBodyHelper.chat ||
                SearchRequestBodyHelper.gifts ||
                SearchRequestBodyHelper.fun) {

            searchRequestBody.setInterests(SearchRequestBodyHelper.partner,
                                            SearchRequestBodyHelper.relationship,
                                            SearchRequestBodyHelper.marriage,
                                            SearchRequestBodyHelper.chat,
                                            SearchRequestBodyHelper.gifts,
                                            SearchRequestBodyHelper.fun);
        } else {
            searchRequestBody.setInterests(null);
        }
    }

    private void findViews() {
        if (getView() == null) {
            return;
        }

        slidingLayer = getView().findViewById(R.id.slidingLayer);
        usernameEditText = getView().findViewById(R.id.usernameEditText);
        // Both username helpers run as soon as the field is found, so the placeholder and the "@"
        // rule are in place before any input.
        onUserNameClickRemoveText();
        setFirstLetterUnchanged();
        locationTextView = getView().findViewById(R.id.locationTextView);
        findButton = getView().findViewById(R.id.findButton);
        recyclerView = getView().findViewById(R.id.recyclerView);
        emptySearchText = getView().findViewById(R.id.emptySearchText);

        partnerButton = getView().findViewById(R.id.partnerButton);
        // Each interest button only flips its own selected state; the states are read into the
        // request when Find is pressed.
        partnerButton.setOnClickListener(view -> view.setSelected(!partnerButton.isSelected()));

        marriageButton = getView().findViewById(R.id.marriageButton);
        marriageButton.setOnClickListener(view -> view.setSelected(!marriageButton.isSelected()));

        relationshipButton = getView().findViewById(R.id.relatonshipButton);
        relationshipButton.setOnClickListener(view -> view.setSelected(!relationshipButton.isSelected()));

        chatButton = getView().findViewById(R.id.chatButton);
        chatButton.setOnClickListener(view -> view.setSelected(!chatButton.isSelected()));

        giftsButton = getView().findViewById(R.id.giftsButton);
        giftsButton.setOnClickListener(view -> view.setSelected(!giftsButton.isSelected()));

        funButton = getView().findViewById(R.id.funButton);
        funButton.setOnClickListener(view -> view.setSelected(!funButton.isSelected()));

        sliderMinValue = getView().findViewById(R.id.sliderMinValue);
        sliderMaxValue = getView().findViewById(R.id.sliderMaxValue);

    }

    private void initViews() {
        // The filter layer opens on every view creation; findMember closes it when a search
        // starts.
        slidingLayer.openLayer(true);
        locationTextView.setOnClickListener(this);
        findButton.setOnClickListener(this);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(layoutManager);

        // Stays hidden until a search comes back with no users at all.
        emptySearchText.setVisibility(View.GONE);
    }

    private void updateSliderViews() {
        // For example, with HelperValues at 18 and 65 the labels read "18" and "65+"; 65 is the
        // only maximum shown with a plus.
        sliderMinValue.setText("" + HelperValues.minAgeSearch);
        sliderMaxValue.setText("" + HelperValues.maxAgeSearch + (HelperValues.maxAgeSearch == 65 ? "+" : ""));
        searchRequestBody.setMinAge(HelperValues.minAgeSearch);
        searchRequestBody.setMaxAge(HelperValues.maxAgeSearch);
    }

    private void onUserNameClickRemoveText() {
        usernameEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // When focus is gained, the untouched placeholder is replaced by a bare "@"; a
                // typed username stays.
                if (hasFocus && usernameEditText.getText().toString().equals("@username")) {
                    usernameEditText.setText("@");
                }
            }
        });
    }

    /**
     * Touches only the partner, relationship, marriage and chat buttons; gifts and fun keep their
     * state.
     */
    private void setInterests(boolean selected) {
        partnerButton.setSelected(selected);
        relationshipButton.setSelected(selected);
        marriageButton.setSelected(selected);
        chatButton.setSelected(selected);
    }

    private void setFirstLetterUnchanged() {
        // The placeholder is written before the watcher is added, so this setText never reaches
        // afterTextChanged.
        usernameEditText.setText("@username");
        usernameEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Keeps the leading "@" that setUserNameSearchBody strips with substring(1). For
                // example, deleting the "@" from "@anna" leaves just "@" with the cursor at the
                // end. The setText re-enters this watcher, but "@" passes the check, so the
                // recursion stops there.
                if (!s.toString().startsWith("@")) {
                    usernameEditText.setText("@");
                    Selection.setSelection(usernameEditText.getText(),
                            usernameEditText.getText().length());
                }
            }
        });
    }

    private void rangeSliderInit() {
        RangeSlider slider = getView().findViewById(R.id.rangeSlider);
        // RangeSlider stores its thumbs as floats; the listeners below turn them back into ints
        // with intValue, which truncates.
        slider.setValues((float) HelperValues.minAgeSearch, (float) HelperValues.maxAgeSearch);
        slider.addOnSliderTouchListener(new RangeSlider.OnSliderTouchListener() {
            @Override
            public void onStartTrackingTouch(@NonNull RangeSlider slider) {
            }

            @Override
            public void onStopTrackingTouch(@NonNull RangeSlider slider) {
                // Writes the final thumb positions to HelperValues; the change listener has
                // already stored the same values on the last move.
                List<Float> values = slider.getValues();
                HelperValues.minAgeSearch = values.get(0).intValue();
                HelperValues.maxAgeSearch = values.get(1).intValue();
            }
        });
        // Runs on every value change whatever fromUser says: a short vibration, then HelperValues,
        // both labels and the request ages take the new range, reading index 0 as the minimum and
        // index 1 as the maximum.
        slider.addOnChangeListener((slider1, value, fromUser) ->  {
                VibrationUtils.vibrate(5, (MainActivity)getActivity());
                List<Float> values = slider1.getValues();
                HelperValues.minAgeSearch = values.get(0).intValue();
                HelperValues.maxAgeSearch = values.get(1).intValue();
                sliderMinValue.setText("" + HelperValues.minAgeSearch);
                sliderMaxValue.setText("" + HelperValues.maxAgeSearch + (HelperValues.maxAgeSearch == 65 ? "+" : ""));
                searchRequestBody.setMinAge(HelperValues.minAgeSearch);
                searchRequestBody.setMaxAge(HelperValues.maxAgeSearch);
        });
    }

    @Override
    public void onClick(View view) {
        // Find builds the request in a set order: username, then interests, then everything is
        // saved to SearchRequestBodyHelper before the search, so a recreated screen can replay it.
        switch (view.getId()) {
            case R.id.locationTextView:
                evokePlacePicker();
                break;
            case R.id.findButton:
                setUserNameSearchBody();
                setInterestsSearchBody();
                setSearchRequestBodyHelper();
                findMember();
                break;
        }
    }

    private void setUserNameSearchBody() {
        // Drops the leading "@" kept by the text watcher; the untouched placeholder gives
        // "username", which becomes an empty name. For example, "@anna" gives "anna" and "@" gives
        // "".
        String username = usernameEditText.getText().toString().substring(1);
        if (username.equals("username")) {
            username = "";
        }
        searchRequestBody.setUsername(username);
        SearchRequestBodyHelper.userName = username;
    }

    private void setInterestsSearchBody() {
        // Same rule as in setPreviousView: null when all six are off, otherwise all six flags in
        // the order partner, relationship, marriage, chat, gifts, fun.
        if (!relationshipButton.isSelected() &&
            !partnerButton.isSelected() &&
            !chatButton.isSelected() &&
            !marriageButton.isSelected() &&
            !giftsButton.isSelected() &&
            !funButton.isSelected()) {

            searchRequestBody.setInterests(null);
        } else {
            searchRequestBody.setInterests(partnerButton.isSelected(),
                                            relationshipButton.isSelected(),
                                            marriageButton.isSelected(),
                                            chatButton.isSelected(),
                                            giftsButton.isSelected(),
                                            funButton.isSelected());
        }
    }

    /**
     * Saves the current filters in static fields for setPreviousView. The city id is saved but the
     * country code is not; setPreviousView derives the code again from locationName.
     */
    private void setSearchRequestBodyHelper() {
        SearchRequestBodyHelper.cityId = searchRequestBody.getCityId();
        SearchRequestBodyHelper.userName = searchRequestBody.getUsername();
        SearchRequestBodyHelper.minAge = HelperValues.minAgeSearch;
        SearchRequestBodyHelper.maxAge = HelperValues.maxAgeSearch;
        SearchRequestBodyHelper.partner = partnerButton.isSelected();
        SearchRequestBodyHelper.marriage = marriageButton.isSelected();
        SearchRequestBodyHelper.chat = chatButton.isSelected();
        SearchRequestBodyHelper.gifts = giftsButton.isSelected();
        SearchRequestBodyHelper.fun = funButton.isSelected();
        SearchRequestBodyHelper.relationship = relationshipButton.isSelected();
        // A non-null locationName also sends the no-argument constructor and later view
        // recreations down the replay path.
        SearchRequestBodyHelper.locationName = locationTextView.getText() + "";
    }

    private void evokePlacePicker() {
        // Reports the screen through ApiClient.sendLogInfo; both outcomes are only logged and do
        // not hold up the picker.
        ApiClient.sendLogInfo(getContext(),
                              UserCache.getUser(getContext()).getUsername(),
                              "Find a Member Screen",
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
        List<Place.Field> fieldList = Arrays.asList(Place.Field.ID, Place.Field.NAME, Place.Field.ADDRESS);
        // Opens the Places autocomplete full screen, limited to regions and returning id, name and
        // address.
        Intent intent = new Autocomplete.IntentBuilder(
                        AutocompleteActivityMode.FULLSCREEN, fieldList)
                        .setTypeFilter(TypeFilter.REGIONS)
                        .build(getActivity());
        // 1000 is the request code that onActivityResult checks for.
        startActivityForResult(intent, 1000);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled pick or any other request leaves the location text, city id and country code
        // as they were.
        if (requestCode == 1000 && resultCode == AppCompatActivity.RESULT_OK) {
            Place place = Autocomplete.getPlaceFromIntent(data);
            locationTextView.setText(place.getAddress());
            // Same comma rule as setPreviousView: an address with a comma sends the place id as
            // city id, and one without is turned into a country code.
            if (place.getAddress().contains(",")) {
                searchRequestBody.setCountryCode(null);
                searchRequestBody.setCityId(place.getId());
            } else {
                searchRequestBody.setCityId(null);
                searchRequestBody.setCountryCode(LocalizationUtils.getCountryCodeFromAddress(place.getAddress()));
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Requests one page: lastUserId is null for the first page and otherwise the id of the last
     * user shown. isLoading is set before the call and cleared in both callbacks, so paging waits
     * for the answer.
     */
    private void loadData(Integer lastUserId, JsonObject jsonObject) {
        emptySearchText.setVisibility(View.GONE);
        isLoading = true;
        ((BaseActivity)getContext()).showProgressDialog();
        ApiClient.search(getContext(), jsonObject, lastUserId, new Callback<Users>() {
            @Override
            public void onResponse(Call<Users> call, Response<Users> response) {
                isLoading = false;
                // An empty page marks the end of the list; when the list is still empty, the empty
                // search text shows too.
                if (response.body().getUsers().size() == 0) {
                    hasLoadedAllItems = true;
                    if (recyclerAdapter.getItemCount() == 0) {
                        emptySearchText.setVisibility(View.VISIBLE);
                    }
                }
                // If the fragment has been detached in the meantime, the page is dropped.
                if (getContext() == null) {
                    return;
                }
                recyclerAdapter.addItems(response.body());
                ((BaseActivity)getContext()).hideProgressDialog();
            }

            @Override
            public void onFailure(Call<Users> call, Throwable t) {
                isLoading = false;
                // A failure also stops paging until the next findMember call.
                hasLoadedAllItems = true;
                if (getContext() == null) {
                    return;
                }
                // Only this exact host-resolution message brings up the connection error text.
                // Every other failure says the data could not be loaded.
                String errorMessage = getString(R.string.data_fail);
                if ("Unable to resolve host \"dating-app.example\": No address associated with hostname".equals(t.getMessage())) {
                    errorMessage = getString(R.string.internet_connection_error);
                }
                ((BaseActivity) getContext()).hideProgressDialog();
                ErrorDialogFragment.newInstance(getString(R.string.error_modal_title), errorMessage, "Dialog_V1").show(((AppCompatActivity)getContext()).getSupportFragmentManager(), ErrorDialogFragment.TAG);
            }
        });
    }

    private void findMember() {
        // Each search starts over: the filters close, a new adapter built with null replaces the
        // old one, and the first page goes out with a null cursor.
        slidingLayer.closeLayer(true);

        recyclerAdapter = new FindAMemberRecyclerAdapter(null,
                                                        new FindAMemberRecyclerAdapter.Callbacks() {
                                                            @Override
                                                            public void onItemClick(int position) {
                                                                // Tapping a result opens that user's profile by id
                                                                // through the shared NavigationController.
                                                                long userId = recyclerAdapter.getUser(position).getId();
                                                                NavigationController.getInstance().navigateTo(new UserProfileDestination(userId));
                                                            }
                                                        });
        recyclerView.setAdapter(recyclerAdapter);
        // A new search pages again, also after one that reached its end or failed.
        hasLoadedAllItems = false;
        loadData(null, searchRequestBody.getJsonBody(null));
        // A new Mugen attacher is started on each search; onLoadMore uses the id of the adapter's
        // last user as the cursor and the same request body as the first page.
        BaseAttacher attacher = Mugen.with(recyclerView, new MugenCallbacks() {
            @Override
            public void onLoadMore() {
                loadData(recyclerAdapter.getUser(recyclerAdapter.getItemCount() - 1).getId(),
                        searchRequestBody.getJsonBody(null));
            }
            @Override
            public boolean isLoading() {
                return isLoading;
            }
            @Override
            public boolean hasLoadedAllItems() {
                return hasLoadedAllItems;
            }
        }).start();
        attacher.setLoadMoreEnabled(true);
        // More is requested once scrolling comes within the offset of 20 set here.
        attacher.loadMoreOffset(20);
    }
}

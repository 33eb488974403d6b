/*
 * Shows another user's profile: avatar, username, first name and age, an address looked up from
 * the user's place id, a photo slider, and an extra block for VIP users. It also has buttons for
 * chat, favourites, trips, info and albums. The user comes from the fragment arguments, and
 * onViewCreated calls initViews to find views, wire listeners and build a first adapter, then
 * updateViews to fill in data and swap in a newest-first public photo adapter. The public and
 * private photo buttons share one RecyclerView, and their selected states record which list is
 * showing; onItemClick reads those states to pick an album screen. isFavourite mirrors the user's
 * favourite flag and changes only after the server confirms.
 */
package com.normemex.missgorgeous.ui.fragments.main;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.normemex.missgorgeous.R;
import com.normemex.missgorgeous.api.ApiClient;
import com.normemex.missgorgeous.controllers.ProfileSliderRecyclerAdapter;
import com.normemex.missgorgeous.model.CreateDialogResponse;
import com.normemex.missgorgeous.model.Photo;
import com.normemex.missgorgeous.model.Photos;
import com.normemex.missgorgeous.model.Status;
import com.normemex.missgorgeous.model.User;
import com.normemex.missgorgeous.ui.activities.BaseActivity;
import com.normemex.missgorgeous.ui.activities.ChatActivity;
import com.normemex.missgorgeous.ui.dialogs.ErrorDialogFragment;
import com.normemex.missgorgeous.ui.main.MainActivity;
import com.normemex.missgorgeous.utils.UserCache;
import com.normemex.missgorgeous.utils.VibrationUtils;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.libraries.places.api.model.Place;
import com.google.android.libraries.places.api.net.FetchPlaceRequest;
import com.google.android.libraries.places.api.net.FetchPlaceResponse;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * One onClick handles every button that has this fragment as its listener, dispatching by view id,
 * and the slider adapter reports photo taps through onItemClick.
 */
public class OtherProfileFragment extends Fragment implements View.OnClickListener, ProfileSliderRecyclerAdapter.Callbacks {
    private User user;
    /**
     * getInstance stores the user under this key, and onCreate reads it back with the same key.
     */
    private static final String USER_KEY = "USER_KEY";

    private ImageView avatarImageView;
    private TextView usernameTextView;
    private TextView ageTextView;
    private TextView nameTextView;
    private TextView adressTextView;
    private RecyclerView photosRecyclerView;
    private ProfileSliderRecyclerAdapter photosAdapter;
    private ImageButton sendMessageImageButton;
    private ImageButton privatePhotosButton;
    private ImageButton publicPhotosButton;
    private ImageButton infoButton;
    private ImageButton favouriteImageButton;
    private ImageButton tripsImageButton;
    /**
     * Local copy of the favourite flag; onClick reads it to choose add or remove, updateViews sets
     * it, and after that only the server callbacks change it.
     */
    private boolean isFavourite;
    private ImageButton userAlbumButton;
    /**
     * Newest-first copy of the user's public photos, built in updateViews and reused by the public
     * photos button.
     */
    private ArrayList<Photo> publicPhotos;

    /**
     * Stores the user as a Parcelable argument so the fragment can be recreated with the same
     * user.
     */
    public static OtherProfileFragment getInstance(User user) {
        Bundle args = new Bundle();
        args.putParcelable(USER_KEY, user);
        OtherProfileFragment fragment = new OtherProfileFragment();
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The arguments are null unless the fragment was made through getInstance, so this line
        // fails otherwise.
        user = getArguments().getParcelable(USER_KEY);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_other_profile, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // initViews must run first, because updateViews writes into the views and the favourite
        // button it finds.
        initViews();
        updateViews();

        ((MainActivity)getActivity()).setToolbarTitle(getString(R.string.title_empty));
        ((MainActivity)getActivity()).showHeader();
        ((MainActivity)getActivity()).showFooter();
    }

    private void initViews() {
        // Without a view, every view field set below stays null.
        if(getView() == null) return;

        avatarImageView = getView().findViewById(R.id.avatarImageView);
        usernameTextView = getView().findViewById(R.id.usernameTextView);
        nameTextView = getView().findViewById(R.id.nameTextView);
        ageTextView = getView().findViewById(R.id.ageTextView);
        adressTextView = getView().findViewById(R.id.addressTextView);

        // Builds an adapter over the user's photo list in its stored order; updateViews soon
        // replaces it with the reversed copy.
        setPhotoRecyclerView();
        publicPhotosButton = getView().findViewById(R.id.publicPhotosButton);
        publicPhotosButton.setOnClickListener(this);
        privatePhotosButton = getView().findViewById(R.id.privatePhotosButton);
        privatePhotosButton.setOnClickListener(this);
        sendMessageImageButton = getView().findViewById(R.id.chatButtonId);
        sendMessageImageButton.setOnClickListener(this);
        // The favourite button gets no listener here; updateViews sets it after restoring the
        // button's state.
        favouriteImageButton = getView().findViewById(R.id.favoriteButtonId);
        tripsImageButton = getView().findViewById(R.id.tripsButtonId);
        tripsImageButton.setOnClickListener(this);
        infoButton = getView().findViewById(R.id.infoButton);
        infoButton.setOnClickListener(this);
        userAlbumButton = getView().findViewById(R.id.userAlbumButton);
        userAlbumButton.setOnClickListener(this);
    }

    private void setPhotoRecyclerView() {
        // Depends on initViews having already checked getView() for null.
        photosRecyclerView = getView().findViewById(R.id.publicPhotosRecyclerView);
        photosAdapter = new ProfileSliderRecyclerAdapter(user.getPublicPhotos(), this);
        photosRecyclerView.setAdapter(photosAdapter);
    }

    private void updateViews() {
        // Returns before any data is shown or the favourite listener is set.
        if (getContext() == null || user == null) return;

        Glide.with(getContext())
                .load(user.getAvatar().getUrls().getMedium())
                .apply(RequestOptions.skipMemoryCacheOf(false))
                .into(avatarImageView);

        usernameTextView.setText(user.getUsername());
        nameTextView.setText(user.getFirstName());
        ageTextView.setText(String.valueOf(user.getAge()));
        // Asks the Places client for only the id and address of the user's place id. The address
        // text view is filled when the lookup succeeds and is left unchanged when it fails.
        final List<Place.Field> placeFields = Arrays.asList(Place.Field.ID, Place.Field.ADDRESS);
        final FetchPlaceRequest request = FetchPlaceRequest.builder(user.getPlaceId(), placeFields).build();
        ((MainActivity)getContext()).getPlacesClient().fetchPlace(request).addOnSuccessListener(new OnSuccessListener<FetchPlaceResponse>() {
            @Override
            public void onSuccess(FetchPlaceResponse fetchPlaceResponse) {
                Place place = fetchPlaceResponse.getPlace();
                adressTextView.setText(place.getAddress());
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                if (e instanceof ApiException) {
                    final ApiException apiException = (ApiException) e;
                    final int statusCode = apiException.getStatusCode();
                }
            }
        });

        // The VIP block is inflated only when the user's status is Status.VIP; other profiles get
        // nothing extra.
        initDynamicBlock(user);

        // A reversed copy, newest first, also used by the public photos button. The user's own
        // list keeps its order, so the view made again on return from a child screen shows the same.
        publicPhotos = new ArrayList<>(user.getPublicPhotos());
        Collections.reverse(publicPhotos);
        photosRecyclerView.setAdapter(new ProfileSliderRecyclerAdapter(publicPhotos, OtherProfileFragment.this));
        // Marks the public list as the one showing, which onItemClick checks to open the public
        // album.
        publicPhotosButton.setSelected(true);

        // Both activated and selected come from the flag here, but the later server callbacks
        // change only selected.
        isFavourite = user.isFavourite();
        favouriteImageButton.setActivated(isFavourite);
        favouriteImageButton.setSelected(isFavourite);
        favouriteImageButton.setOnClickListener(this);
    }

    private void initDynamicBlock(User user) {
        if(getView() == null) return;
        if (user.getStatus() == Status.VIP) {
            LayoutInflater layoutInflater = LayoutInflater.from(getContext());
            // Passing true for attachToRoot adds the inflated block directly into the
            // profileDynamicBlock container.
            layoutInflater.inflate(R.layout.other_profile_vip_block, getView().findViewById(R.id.profileDynamicBlock), true);
        }
    }

    @Override
    public void onClick(View v) {
        // Each button needs a matching case here; a click on an id with no case does nothing.
        switch (v.getId()) {
            case R.id.tripsButtonId:
                ((MainActivity)getContext()).replaceFragment(OtherProfileTripsFragment.getInstance(user), true);
                break;
            case R.id.chatButtonId:
                // If the cached current user has STANDARD status, a permission message is shown
                // and no conversation is requested.
                if (UserCache.getUser(getContext()).getStatus().equals(Status.STANDARD)) {
                    MainActivity.showYouHaveNoPermissionDialog2020(getContext(), 0, R.string.only_available_for_vip_chat);
                    return;
                }

                ((BaseActivity)getContext()).showProgressDialog();
                // Asks the server for a conversation with this user. ChatActivity receives the
                // channel id from the response, plus the user's first name, small avatar URL and
                // id.
                ApiClient.createDialog(getContext(), user.getId(), new Callback<CreateDialogResponse>() {
                    @Override
                    public void onResponse(Call<CreateDialogResponse> call, Response<CreateDialogResponse> response) {
                        if(getContext() == null) {return;}
                        ((BaseActivity)getContext()).hideProgressDialog();

                        Intent intent = new Intent(getContext(), ChatActivity.class);
                        Bundle bundle = new Bundle();

                        bundle.putString("first_name", user.getFirstName());
                        bundle.putString("avatar", user.getAvatar().getUrls().getSmall());
                        bundle.putString("channel_id", response.body().getChannelId());
                        bundle.putLong("user_id", user.getId());
                        intent.putExtras(bundle);
                        startActivity(intent);
                    }

                    @Override
                    public void onFailure(Call<CreateDialogResponse> call, Throwable t) {
                        if(getContext() == null) {return;}
                        String title = getString(R.string.error_modal_title);
                        String message = getString(R.string.server_callback_error);

                        // When the failure message matches the host-resolution error text, the
                        // connection error message replaces the generic server error.
                        if ("Unable to resolve host \"datingservice.example\": No address associated with hostname".equals(t.getMessage())) {
                            message = getString(R.string.internet_connection_error);
                        }

                        ((BaseActivity)getContext()).hideProgressDialog();

                        ErrorDialogFragment.newInstance(title, message,"Dialog_V1").show(
                                ((AppCompatActivity)getContext()).getSupportFragmentManager(),
                                ErrorDialogFragment.TAG
                        );
                    }
                });

                break;
            case R.id.privatePhotosButton:
                // The vibration comes before the status check, so standard users also feel the tap
                // before they see the permission message.
                VibrationUtils.vibrate(40, (MainActivity)getActivity());
                if (UserCache.getUser(getContext()).getStatus().equals(Status.STANDARD)) {
                    MainActivity.showYouHaveNoPermissionDialog2020(getContext(), 0, R.string.only_available_for_vip_private_album);
                    return;
                }

                // The button states switch before the request, so onItemClick treats the list as
                // private even while the old adapter is still showing or if the request fails.
                publicPhotosButton.setSelected(false);
                privatePhotosButton.setSelected(true);
                // Private photos are fetched again on every tap, and the response list is shown in
                // server order, unlike the reversed public list.
                ApiClient.getOtherUserPrivatePhotos(getContext(), user.getId(), new Callback<Photos>() {
                    @Override
                    public void onResponse(Call<Photos> call, Response<Photos> response) {
                        if(getContext() == null) {return;}
                        ((BaseActivity)getContext()).hideProgressDialog();
                        photosRecyclerView.setAdapter(new ProfileSliderRecyclerAdapter(response.body().getPhotos(), OtherProfileFragment.this));
                    }

                    @Override
                    public void onFailure(Call<Photos> call, Throwable t) {
                        if(getContext() == null) {return;}
                        String title = getString(R.string.error_modal_title);
                        String message = getString(R.string.failed_to_load_photos);

                        if ("Unable to resolve host \"datingservice.example\": No address associated with hostname".equals(t.getMessage())) {
                            message = getString(R.string.internet_connection_error);
                        }

                        ((BaseActivity)getContext()).hideProgressDialog();

                        ErrorDialogFragment.newInstance(title, message,"Dialog_V1").show(
                                ((AppCompatActivity)getContext()).getSupportFragmentManager(),
                                ErrorDialogFragment.TAG
                        );
                    }
                });
                break;
            case R.id.publicPhotosButton:
                VibrationUtils.vibrate(40, (MainActivity)getActivity());
                privatePhotosButton.setSelected(false);
                publicPhotosButton.setSelected(true);
                // Reuses the reversed list built in updateViews instead of fetching again.
                photosRecyclerView.setAdapter(new ProfileSliderRecyclerAdapter(publicPhotos, this));
                break;
            case R.id.favoriteButtonId:
                // The branch depends on the local flag, which changes only when the server
                // confirms, so a second tap before the reply sends the same request again.
                if (isFavourite) {
                    removeFromFavourites();
                    // The toast appears as soon as the request is sent, without waiting for the
                    // reply.
                    Toast.makeText(getContext(), "Removed from Favorites", Toast.LENGTH_SHORT).show();
                    VibrationUtils.vibrate(40, (MainActivity)getActivity());
                } else {
                    addToFavourites();
                    Toast.makeText(getContext(), "Added to Favorites", Toast.LENGTH_SHORT).show();
                    VibrationUtils.vibrate(40, (MainActivity)getActivity());
                }
                break;
            case R.id.infoButton:
                ((MainActivity)getContext()).replaceFragment(OtherProfileInfoFragment.getInstance(user), true);
                break;
            case R.id.userAlbumButton:
                ((MainActivity)getContext()).replaceFragment(OtherPublicAlbumFragment.getInstance(user), getResources().getText(R.string.title_public_album).toString(), true);
                break;
        }
    }

    private String getStatusString(Status status) {
        switch (status) {
            case VIP:
                return "VIP";
            default:
                return "STANDARD";
        }
    }

    @Override
    public void onItemClick(int position) {
        // Both checks run, and the button states set in updateViews and onClick leave at most one
        // selected, so a tap opens only one album. The tapped position is not passed on.
        if (publicPhotosButton.isSelected()) {
            ((MainActivity)getContext()).replaceFragment(OtherPublicAlbumFragment.getInstance(user), getResources().getText(R.string.title_public_album).toString(), true);
        }
        if (privatePhotosButton.isSelected()) {
            ((MainActivity)getContext()).replaceFragment(OtherPrivateAlbumFragment.getInstance(user), getResources().getText(R.string.title_private_album).toString(), true);
        }
    }

    private void addToFavourites() {
        ApiClient.addToFavourites(getContext(), user.getId(), new Callback<Void>() {
            @Override
            public void onResponse(Call<Void> call, Response<Void> response) {
                if (getContext() == null) return;

                // Once the server confirms, the local flag, the shared User object and the button
                // are updated together.
                isFavourite = true;
                user.setFavourite(true);
                favouriteImageButton.setSelected(true);
            }

            @Override
            public void onFailure(Call<Void> call, Throwable t) {
                if (getContext() == null) return;
                // Only a host-resolution failure shows a message; any other failure leaves the
                // flag and button as they were, with no message.
                if ("Unable to resolve host \"datingservice.example\": No address associated with hostname".equals(t.getMessage())) {
                    ErrorDialogFragment.newInstance(
                            getString(R.string.error_modal_title),
                            getString(R.string.internet_connection_error),
                            "Dialog_V1"
                    ).show(((AppCompatActivity) getContext()).getSupportFragmentManager(), ErrorDialogFragment.TAG);
                    return;
                }
            }
        });
    }

    private void removeFromFavourites() {
        ApiClient.removeFromFavourites(getContext(), user.getId(), new Callback<Void>() {
            @Override
            public void onResponse(Call<Void> call, Response<Void> response) {
                if (getContext() == null) return;

                // Clears the flag, the User object and the button together, and only after a
                // successful response, the same way addToFavourites sets them.
                isFavourite = false;
                user.setFavourite(false);
                favouriteImageButton.setSelected(false);
            }

            @Override
            public void onFailure(Call<Void> call, Throwable t) {
                if (getContext() == null) return;
                if ("Unable to resolve host \"datingservice.example\": No address associated with hostname".equals(t.getMessage())) {
                    ErrorDialogFragment.newInstance(
                            getString(R.string.error_modal_title),
                            getString(R.string.internet_connection_error),
                            "Dialog_V1"
                    ).show(((AppCompatActivity) getContext()).getSupportFragmentManager(), ErrorDialogFragment.TAG);
                    return;
                }
            }
        });
    }
}

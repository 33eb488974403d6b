/*
 * Profile screen of the signed-in user. Once the view exists it binds the widgets, fills the photo
 * slider from the cached user, then fetches the account from the server; on success it fills name,
 * username and age, looks up the address through MainActivity's Places client, adds a VIP block
 * when it applies, shows the public photos and writes the fresh user back to the cache. A
 * public/private toggle refills one slider adapter whose last item is an add-photo tile; tapping
 * that tile starts an upload through the inherited addPhoto, and tapping any other item opens the
 * full album. Uploaded photos are put first in the cached user's list and in the slider, and the
 * remaining buttons move to other screens through MainActivity.replaceFragment.
 */
package com.normemex.missgorgeous.ui.fragments.main;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.normemex.missgorgeous.R;
import com.normemex.missgorgeous.api.ApiClient;
import com.normemex.missgorgeous.controllers.ProfileSliderRecyclerAdapter;
import com.normemex.missgorgeous.model.AddImagePhoto;
import com.normemex.missgorgeous.model.GetAccountResponse;
import com.normemex.missgorgeous.model.Photo;
import com.normemex.missgorgeous.model.Status;
import com.normemex.missgorgeous.model.User;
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

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The base class supplies addPhoto and reports finished uploads through photoUploaded with the
 * album tag that was passed.
 */
public class MyProfileFragment extends UploadImageFragment implements
        View.OnClickListener,
        ProfileSliderRecyclerAdapter.Callbacks {

    private ImageButton publicPhotosButton;
    private ImageButton privatePhotosButton;
    private ImageButton myInfoButton;
    private ImageButton myTripsButton;
    private ImageButton myAccountButton;
    private ImageButton myFavoritesButton;

    private TextView addressTextView;
    private TextView subscriptionEnds;
    private TextView nameTextView;
    private TextView usernameTextView;
    private TextView ageTextView;
    private ImageView avatarImageView;


    /**
     * The slider's RecyclerView; onClick and photoUploaded swap in new adapters built from
     * photosAdapter's photo list.
     */
    private RecyclerView photosRecyclerView;

    /**
     * Adapter that setItems and addItem work on; onItemClick also reads its item count to find the
     * add tile.
     */
    private ProfileSliderRecyclerAdapter photosAdapter;



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_my_profile, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Views are bound before sync starts, so updateViews has widgets to fill when the response
        // arrives.
        initViews();
        sync();
        ((MainActivity) getActivity()).setToolbarTitle(getString(R.string.title_my_profile));
        ((MainActivity) getActivity()).showHeader();
        ((MainActivity) getActivity()).showFooter();
    }

    private void initViews() {
        if (getView() == null) {
            return;
        }
        avatarImageView = getView().findViewById(R.id.avatarImageView);
        nameTextView = getView().findViewById(R.id.nameTextView);
        nameTextView.setOnClickListener(this);
        usernameTextView = getView().findViewById(R.id.usernameTextView);
        ageTextView = getView().findViewById(R.id.ageTextView);
        ageTextView.setOnClickListener(this);
        addressTextView = getView().findViewById(R.id.addressTextView);
        addressTextView.setOnClickListener(this);
        // The slider is filled from the cached user first, so photos show before the server
        // answers.
        setPhotoRecyclerView(UserCache.getUser(getContext()));
        publicPhotosButton = getView().findViewById(R.id.publicPhotosButton);
        publicPhotosButton.setOnClickListener(this);
        privatePhotosButton = getView().findViewById(R.id.privatePhotosButton);
        privatePhotosButton.setOnClickListener(this);
        myInfoButton = getView().findViewById(R.id.myInfoButton);
        myInfoButton.setOnClickListener(this);
        myTripsButton = getView().findViewById(R.id.myTripsButton);
        myTripsButton.setOnClickListener(this);
        myAccountButton = getView().findViewById(R.id.myAccountButton);
        myAccountButton.setOnClickListener(this);
        myFavoritesButton = getView().findViewById(R.id.myFavoritesButton);
        myFavoritesButton.setOnClickListener(this);
    }

    private void setPhotoRecyclerView(User user) {
        photosRecyclerView = getView().findViewById(R.id.publicPhotosRecyclerView);
        // The slider starts on the public photos.
        photosAdapter = new ProfileSliderRecyclerAdapter(user.getPublicPhotos(), this);
        photosRecyclerView.setAdapter(photosAdapter);
    }

    private void updateViews(User user) {
        // Skips the update when the fragment is detached or the response carried no user.
        if (getContext() == null || user == null) {
            return;
        }

        // Loads the avatar's medium-size URL; skipMemoryCacheOf(false) leaves Glide's memory cache
        // in use.
        Glide.with(getContext())
                .load(user.getAvatar().getUrls().getMedium())
                .apply(RequestOptions.skipMemoryCacheOf(false)).into(avatarImageView);

        nameTextView.setText(user.getFirstName());
        usernameTextView.setText(user.getUsername());
        ageTextView.setText(String.valueOf(user.getAge()));

       // Asks only for the ID and ADDRESS fields of the place whose id is stored on the user.
       FetchPlaceRequest request = FetchPlaceRequest.builder(user.getPlaceId(),
                Arrays.asList(Place.Field.ID,
                        Place.Field.ADDRESS)).build();


        ((MainActivity) getContext()).getPlacesClient().fetchPlace(request)
                .addOnSuccessListener(new OnSuccessListener<FetchPlaceResponse>() {
                    @Override
                    public void onSuccess(FetchPlaceResponse response) {
                        Place place = response.getPlace();
                        addressTextView.setText(place.getAddress());
                    }
                }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception exception) {
                if (exception instanceof ApiException) {
                    ApiException apiException = (ApiException) exception;
                    int statusCode = apiException.getStatusCode();
                }
            }
        });

        // Runs on every successful sync; only a VIP user gets content inflated into
        // profileDynamicBlock.
        initDynamicBlock(user);

        // Marks the public tab as selected to match the public list shown next.
        publicPhotosButton.setSelected(true);
        // Reverses the user's public photo list in place before it is shown.
        Collections.reverse(user.getPublicPhotos());
        setProfilePhotos(user.getPublicPhotos(), user);

    }

    /**
     * Replaces the adapter's items with the given list and then appends the add tile, so the tile
     * is always the last item; onItemClick relies on that.
     */
    public void setProfilePhotos(ArrayList<Photo> photos, User user) {
        AddImagePhoto addPhoto = new AddImagePhoto(R.drawable.add_photo_2020);
        photosAdapter.setItems(photos);
        photosAdapter.addItem(addPhoto);
    }

    /**
     * Same as setProfilePhotos for the private list: the items are replaced, then the add tile is
     * appended last.
     */
    public void setPrivatePhotos(ArrayList<Photo> photos) {
        AddImagePhoto addPhoto = new AddImagePhoto(R.drawable.add_photo_2020);
        photosAdapter.setItems(photos);
        photosAdapter.addItem(addPhoto);
    }


    /**
     * Only the VIP status adds anything; for any other status the block stays as laid out.
     */
    private void initDynamicBlock(User user) {
        if (getView() == null) {
            return;
        }
        if (user.getStatus() == Status.VIP) {
            LayoutInflater.from(getContext()).inflate(R.layout.my_profile_vip_block, getView().findViewById(R.id.profileDynamicBlock), true);
        }
    }

    /**
     * STANDARD hides the icon with INVISIBLE, which keeps its layout space; VIP shows the VIP
     * drawable.
     */
    private void setRightStatusIcon(User user, ImageView imageView) {
        switch (user.getStatus()) {
            case STANDARD:
                imageView.setVisibility(View.INVISIBLE);
                break;
            case VIP:
                imageView.setImageResource(R.drawable.ic_vip);
                imageView.setVisibility(View.VISIBLE);
                break;
        }
    }

    private void sync() {
        // The request is authorised with the access token held in UserCache.
        ApiClient.getAccount(getContext(), UserCache.getAccessToken(getContext()), new Callback<GetAccountResponse>() {
            @Override
            public void onResponse(Call<GetAccountResponse> call, Response<GetAccountResponse> response) {
                if (getContext() == null) {
                    return;
                }
                // The views are updated first, then the user is written to the cache, which
                // onClick and onItemClick read later.
                updateViews(response.body().getUser());
                UserCache.putUser(getContext(), response.body().getUser());
            }

            @Override
            public void onFailure(Call<GetAccountResponse> call, Throwable t) {
                if (getContext() == null) {
                    return;
                }
                String title = getString(R.string.error_modal_title);
                String errorMessage = getString(R.string.server_callback_error);
                // Only this exact lookup-failure message switches to the no-connection text; other
                // failures keep the generic server error.
                if ("Unable to resolve host \"app-host.example\": No address associated with hostname".equals(t.getMessage())) {
                    errorMessage = getString(R.string.internet_connection_error);
                }

                DialogFragment errorDialog = ErrorDialogFragment.newInstance(title, errorMessage, "Dialog_V1");
                errorDialog .show(((AppCompatActivity) getContext()).getSupportFragmentManager(), ErrorDialogFragment.TAG);
            }
        });
    }

    @Override
    public void onClick(View view) {
        // Tab switches read the cached user, which sync refreshes after each successful fetch.
        User user = UserCache.getUser(getContext());
        switch (view.getId()) {
            case R.id.publicPhotosButton:
                // A 40 ms vibration as tap feedback, then the selected states change and the
                // public list is reloaded.
                VibrationUtils.vibrate(40, (MainActivity) getActivity());
                privatePhotosButton.setSelected(false);
                publicPhotosButton.setSelected(true);
                setProfilePhotos(user.getPublicPhotos(), user);
                // A new adapter is built from photosAdapter's list and set on the RecyclerView
                // each time the tab switches.
                photosRecyclerView.setAdapter(new ProfileSliderRecyclerAdapter(photosAdapter.getPhotos(), this));
                break;
            case R.id.privatePhotosButton:
                VibrationUtils.vibrate(40, (MainActivity) getActivity());
                publicPhotosButton.setSelected(false);
                privatePhotosButton.setSelected(true);
                setPrivatePhotos(user.getPrivatePhotos());
                photosRecyclerView.setAdapter(new ProfileSliderRecyclerAdapter(photosAdapter.getPhotos(), this));
                break;
            case R.id.myInfoButton:
                ((MainActivity) getContext()).replaceFragment(new MyInfoFragment(), false, true);
                break;
            case R.id.myTripsButton:
                ((MainActivity) getContext()).replaceFragment(new MyTripsFragment(), true);
                break;
            case R.id.myAccountButton:
                ((MainActivity) getContext()).replaceFragment(new MyAccountFragment(), true);
                break;
            case R.id.myFavoritesButton:
                ((MainActivity) getContext()).replaceFragment(new FavouritesFragment(), true);
                break;
        }
    }

    @Override
    protected void photoUploaded(Photo photo, String album) {
        // album is the tag passed to addPhoto by openAddImageFragment or
        // openAddImageFragmentPrivate.
        User user = UserCache.getUser(getContext());
        // album is the tag passed to addPhoto ("public" or "private"). Any value other than
        // "public" is treated as private.
        if(album.equals("public")) {
            // The new photo is put first in the user's list and the user is saved back, so later
            // tab switches read it from the cache.
            user.getPublicPhotos().add(0, photo);
            UserCache.putUser(getContext(), user);
            photosAdapter.addItem(photo, 0);
            // The adapter is then refilled from the updated list with the add tile last, and a
            // fresh adapter is set on the view.
            setProfilePhotos(user.getPublicPhotos(), user);
            photosRecyclerView.setAdapter(new ProfileSliderRecyclerAdapter(photosAdapter.getPhotos(), this));
        } else {
            user.getPrivatePhotos().add(0, photo);
            UserCache.putUser(getContext(), user);
            photosAdapter.addItem(photo, 0);
            setPrivatePhotos(user.getPrivatePhotos());
            photosRecyclerView.setAdapter(new ProfileSliderRecyclerAdapter(photosAdapter.getPhotos(), this));
        }
    }

    private void openAddImageFragment()
    {
        // The "public" tag comes back as the album argument of photoUploaded.
        addPhoto("public");
    }

    private void openAddImageFragmentPrivate()
    {
        addPhoto("private");
    }

    @Override
    public void onItemClick(int position) {
        // The last position is the add tile in either tab. For example, with three private photos
        // the adapter holds four items, so tapping position 3 starts a private upload.
        if (privatePhotosButton.isSelected() && position == photosAdapter.getItemCount() - 1 ) {
            openAddImageFragmentPrivate();
        } else if (publicPhotosButton.isSelected() && position == photosAdapter.getItemCount() - 1 ) {
            openAddImageFragment();
        } else {
            // Any other position opens the full album for the selected tab, built from the cached
            // user.
            if(publicPhotosButton.isSelected()) {
                ((MainActivity) getContext()).replaceFragment(MyPublicAlbumFragment.getInstance(UserCache.getUser(getContext())), getResources().getText(R.string.title_public_album).toString(), true);
            }
            if(privatePhotosButton.isSelected()) {
                ((MainActivity) getContext()).replaceFragment(MyPrivateAlbumFragment.getInstance(UserCache.getUser(getContext())), getResources().getText(R.string.title_private_album).toString(), true);
            }
        }
    }
}

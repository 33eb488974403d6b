/*
 * Shows the user's public photos in a vertical list and lets them choose the profile photo, delete
 * photos and add new ones. The user arrives in the arguments bundle set by getInstance.
 * onViewCreated copies that user's public photos into the adapter and marks the photo whose id
 * matches the avatar. Adding a photo runs the image picker (after the storage permission on
 * Android M and later), then a 3:4 crop into a cache file whose URI is kept in newPhotoUri, then
 * resizing, Base64 encoding and upload. Server callbacks return early once the fragment has no
 * context; otherwise they update the adapter or show an error dialog.
 */
package com.normemex.missgorgeous.ui.fragments.main;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.normemex.missgorgeous.R;
import com.normemex.missgorgeous.api.ApiClient;
import com.normemex.missgorgeous.controllers.MyPublicAlbumRecyclerAdapter;
import com.normemex.missgorgeous.model.Photo;
import com.normemex.missgorgeous.model.User;
import com.normemex.missgorgeous.ui.activities.BaseActivity;
import com.normemex.missgorgeous.ui.dialogs.DialogFactory;
import com.normemex.missgorgeous.ui.dialogs.ErrorDialogFragment;
import com.normemex.missgorgeous.utils.BitmapHelper;
import com.soundcloud.android.crop.Crop;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.UUID;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import static android.app.Activity.RESULT_OK;

/**
 * Serves as the adapter's callback for the like, profile and delete buttons, and as the click
 * listener for the add-photo button.
 */
public class MyPublicAlbumFragment extends Fragment implements MyPublicAlbumRecyclerAdapter.Callbacks,
        View.OnClickListener {

    /**
     * Deleting is refused while the list holds this many photos or fewer, so with 3 photos no
     * delete is allowed and with 4 one is.
     */
    private static final int MIN_PUBLIC_PHOTOS_AMOUNT = 3;

    private static final String USER_KEY = "USER_KEY";
    private static final String PHOTO_URI_KEY = "PHOTO_URI_KEY";
    /**
     * Size limit passed to BitmapHelper.resizeBitmap for a cropped photo before it is encoded and
     * uploaded.
     */
    private static final int MAX_NEW_PHOTO_DIM = 1280;
    /**
     * Request code for the storage permission prompt; onRequestPermissionsResult opens the picker
     * only for this code.
     */
    private static final int PERMISSION_READ_EXTERNAL_STORAGE = 1000;

    /**
     * File URI the crop screen writes to; set when a picked image is sent to crop and read back
     * when the crop result arrives.
     */
    private Uri newPhotoUri;

    private MyPublicAlbumRecyclerAdapter recyclerAdapter;
    private User user;

    /**
     * Stores the user in the arguments bundle, so onCreate can read it again after the system
     * recreates the fragment.
     */
    public static MyPublicAlbumFragment getInstance(User user) {
        MyPublicAlbumFragment fragment = new MyPublicAlbumFragment();

        Bundle args = new Bundle();
        args.putParcelable(USER_KEY, user);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Precondition: the fragment was made with getInstance, which supplies this bundle and the
        // user in it.
        user = getArguments().getParcelable(USER_KEY);
        // The crop screen may outlive this instance (e.g. on rotation); its target comes back here.
        if (savedInstanceState != null) newPhotoUri = savedInstanceState.getParcelable(PHOTO_URI_KEY);
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // May be null when no crop has been started; onCreate then restores null.
        outState.putParcelable(PHOTO_URI_KEY, newPhotoUri);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_my_album, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        if (getView() == null)
            return;

        ArrayList<Photo> photos = new ArrayList<>();

        // Stays 0 when no public photo has the avatar's id, so the first row is then marked as the
        // profile photo.
        int profilePhotoPosition = 0;
        int avatarId = user.getAvatar().getId();
        photos.addAll(user.getPublicPhotos());

        // The loop does not stop at a match, so if several photos had the avatar id the last one
        // would be marked.
        for (int i = 0; i < photos.size(); i++)
            if (photos.get(i).getId() == avatarId)
                profilePhotoPosition = i;

        recyclerAdapter = new MyPublicAlbumRecyclerAdapter(photos, profilePhotoPosition, this);
        RecyclerView recyclerView = getView().findViewById(R.id.recyclerView);
        // Vertical scrolling is turned off in this manager, so the RecyclerView does not scroll
        // its rows itself.
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        };
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(recyclerAdapter);

        getView().findViewById(R.id.addPhotoButton).setOnClickListener(this);
    }

    @Override
    public void likeClicked(int position) {

    }

    @Override
    public void profilePictureButtonClicked(final int position) {
        // Tapping the photo that is already the profile photo sends no request.
        if (recyclerAdapter.getProfilePicturePosition() == position)
            return;

        // The button stays disabled until the server answers, so repeated taps do not start
        // parallel calls; both callbacks enable it again.
        recyclerAdapter.dissableProfileButton(position);

        ApiClient.changeAvatar(getContext(), recyclerAdapter.getPhoto(position).getId(), new Callback<Void>() {
            @Override
            public void onResponse(Call<Void> call, Response<Void> response) {
                // With no context the fragment is detached; the result is dropped and the adapter
                // is not touched.
                if (getContext() == null)
                    return;

                // Only a 200 gets here: ApiClient's wrapper sends an error status to onFailure.
                recyclerAdapter.setProfilePicture(position);
                recyclerAdapter.enableProfileButton(position);
            }

            @Override
            public void onFailure(Call<Void> call, Throwable t) {
                if (getContext() == null)
                    return;
                // Only a failure whose message equals this exact unresolved-host text shows the
                // connection dialog; any other failure just re-enables the button without a
                // message.
                if ("Unable to resolve host \"app-host.example\": No address associated with hostname".equals(t.getMessage())) {
                    ErrorDialogFragment errorDialogFragment = ErrorDialogFragment.newInstance(
                            getString(R.string.error_modal_title),
                            getString(R.string.internet_connection_error), "Dialog_V1");
                    errorDialogFragment.show(((AppCompatActivity) getContext()).getSupportFragmentManager(), ErrorDialogFragment.TAG);
                }
                recyclerAdapter.enableProfileButton(position);
            }
        });
    }

    @Override
    public void deletePhotoButtonClicked(final int position) {
        // The current profile photo cannot be deleted; a warning is shown and no confirmation step
        // follows.
        if (recyclerAdapter.getProfilePicturePosition() == position) {
            ErrorDialogFragment errorDialogFragment = ErrorDialogFragment.newInstance(
                    getString(R.string.dialog_delete_photo_title_profile),
                    getString(R.string.dialog_delete_photo_profile_warning),
                    "Dialog_V3"
            );
            errorDialogFragment.show(((AppCompatActivity) getContext()).getSupportFragmentManager(), ErrorDialogFragment.TAG);
            return;
        }

        // Checked after the profile rule, so a profile photo gets the profile warning even when
        // the list is also at the minimum.
        if (recyclerAdapter.getItemCount() <= MIN_PUBLIC_PHOTOS_AMOUNT) {
            ErrorDialogFragment errorDialogFragment = ErrorDialogFragment.newInstance(
                    getString(R.string.dialog_delete_photo_title_min),
                    getString(R.string.dialog_delete_photo_min_warning),
                    "Dialog_V3");
            errorDialogFragment.show(((AppCompatActivity) getContext()).getSupportFragmentManager(), ErrorDialogFragment.TAG);
            return;
        }

        // The delete request is sent only after the user confirms in this dialog.
        DialogFactory.showDeletePhotoConfirmDialog((AppCompatActivity) getContext(), () -> {
            onDeletePhotoConfirmed(position);
        });
    }

    /**
     * Disables the row and asks the server to delete the photo by id; on success the row is
     * removed, on failure it is enabled again and an error dialog is shown. The position is used
     * again in the callbacks, so rows are expected not to shift while the call is pending.
     */
    public void onDeletePhotoConfirmed(int position) {
        recyclerAdapter.dissableItem(position);

        ApiClient.deletePublicPhoto(getContext(), recyclerAdapter.getPhoto(position).getId(), new Callback<Void>() {
            @Override
            public void onResponse(Call<Void> call, Response<Void> response) {
                if (getContext() == null)
                    return;

                recyclerAdapter.deletePhoto(position);
            }

            @Override
            public void onFailure(Call<Void> call, Throwable t) {
                if (getContext() == null)
                    return;
                String error_modal_title = getString(R.string.error_modal_title);
                String fail_to_remove_photo = getString(R.string.fail_to_remove_photo);
                // An unresolved-host failure replaces the text with the connection message; any
                // other failure keeps the generic removal text.
                if ("Unable to resolve host \"app-host.example\": No address associated with hostname".equals(t.getMessage()))
                    fail_to_remove_photo = getString(R.string.internet_connection_error);
                recyclerAdapter.enableItem(position);
                ErrorDialogFragment errorDialogFragment = ErrorDialogFragment.newInstance(
                        error_modal_title,
                        fail_to_remove_photo, "Dialog_V1");
                errorDialogFragment.show(((AppCompatActivity) getContext()).getSupportFragmentManager(), ErrorDialogFragment.TAG);
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.addPhotoButton:
                // Before Android M, permissions are granted at install time, so the picker opens
                // directly.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                    Crop.pickImage(getContext(), this);
                } else {
                    int permissionCheck = ContextCompat.checkSelfPermission(getActivity(),
                            Manifest.permission.READ_EXTERNAL_STORAGE);

                    // Without the permission, the picker opens later from
                    // onRequestPermissionsResult, and only if the user grants it.
                    if (permissionCheck == PackageManager.PERMISSION_GRANTED)
                        Crop.pickImage(getContext(), this);
                    else
                        requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, PERMISSION_READ_EXTERNAL_STORAGE);
                }

                break;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // An empty results array, which a cancelled request gives, or a denial opens nothing.
        if (requestCode == PERMISSION_READ_EXTERNAL_STORAGE && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
            Crop.pickImage(getContext(), this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A two-step flow: the pick result starts the crop, and the crop result starts the upload.
        if (requestCode == Crop.REQUEST_PICK && resultCode == RESULT_OK) {
            // A random name for each crop keeps earlier cache files from being overwritten; the
            // URI goes in the field because the crop result is read from this field, not from the
            // result intent.
            newPhotoUri = Uri.fromFile(new File(getContext().getCacheDir(), UUID.randomUUID() + ".jpg"));
            // Crops to a 3:4 width-to-height ratio, writing into the cache file named above.
            Crop.of(data.getData(), newPhotoUri)
                    .withAspect(3, 4)
                    .start(getContext(), this);
        } else if (requestCode == Crop.REQUEST_CROP && resultCode == RESULT_OK) {
            // The progress dialog opened here is closed on each exit: the upload response, the
            // upload failure, or a read error in the catch.
            try {
                ((BaseActivity) getContext()).showProgressDialog();

                // Reads the cropped file back through newPhotoUri, which must still hold the
                // target set before the crop started.
                Bitmap bitmap = MediaStore.Images.Media.getBitmap(getActivity().getContentResolver(), newPhotoUri);
                bitmap = BitmapHelper.resizeBitmap(bitmap, MAX_NEW_PHOTO_DIM);
                String photoBase64 = BitmapHelper.encode(bitmap);

                ApiClient.uploadNewPublicPhoto(getContext(), photoBase64, new Callback<Photo>() {
                    @Override
                    public void onResponse(Call<Photo> call, Response<Photo> response) {
                        if (getContext() == null)
                            return;

                        // The Photo that the server returns is added to the adapter.
                        recyclerAdapter.addNewPhoto(response.body());
                        ((BaseActivity) getContext()).hideProgressDialog();
                    }

                    @Override
                    public void onFailure(Call<Photo> call, Throwable t) {
                        if (getContext() == null)
                            return;
                        String error_title = getString(R.string.error_modal_title);
                        String error_text = getString(R.string.photo_upload_error);
                        if ("Unable to resolve host \"app-host.example\": No address associated with hostname".equals(t.getMessage())) {
                            error_text = getString(R.string.internet_connection_error);
                        }
                        ((BaseActivity) getContext()).hideProgressDialog();
                        ErrorDialogFragment errorDialogFragment = ErrorDialogFragment.newInstance(
                                error_title, error_text, "Dialog_V1");
                        errorDialogFragment.show(((AppCompatActivity) getContext()).getSupportFragmentManager(), ErrorDialogFragment.TAG);
                    }
                });
            } catch (IOException e) {
                // Reached when the cropped file cannot be read as a bitmap; no upload is sent.
                e.printStackTrace();
                ((BaseActivity) getContext()).hideProgressDialog();
                ErrorDialogFragment.newInstance(getString(R.string.error_modal_title), getString(R.string.photo_upload_error), "Dialog_V1")
                        .show(((AppCompatActivity) getContext()).getSupportFragmentManager(), ErrorDialogFragment.TAG);
            }
        }

        // Called for every request code, including the two handled above.
        super.onActivityResult(requestCode, resultCode, data);
    }
}

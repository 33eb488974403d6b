/*
 * Lets a subclass screen pick a photo, crop it, and upload it to a public or private album, then
 * hands the stored result back to that subclass. A call to addPhoto records the album, gets read
 * permission if needed, and opens the picker. The picker's result arrives in onActivityResult,
 * which starts a 3:4 crop into a new cache file. The crop result arrives there too; the cropped
 * image is read, scaled, encoded and uploaded, and on success photoUploaded receives the server's
 * Photo. The album and crop target span these separate results, so they live in fields that are
 * saved into and restored from the instance state.
 */
package com.normemex.missgorgeous.ui.fragments.main;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.normemex.missgorgeous.R;
import com.normemex.missgorgeous.api.ApiClient;
import com.normemex.missgorgeous.model.Photo;
import com.normemex.missgorgeous.ui.activities.BaseActivity;
import com.normemex.missgorgeous.ui.dialogs.ErrorDialogFragment;
import com.normemex.missgorgeous.utils.BitmapHelper;
import com.soundcloud.android.crop.Crop;

import java.io.File;
import java.io.IOException;
import java.util.UUID;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import static android.app.Activity.RESULT_OK;

public abstract class UploadImageFragment extends Fragment {

    /**
     * Passed to resizeBitmap as the maximum dimension for the uploaded image.
     */
    private static final int MAX_NEW_PHOTO_DIM = 1280;
    /**
     * Request code that matches the permission answer in onRequestPermissionsResult to this
     * request.
     */
    private static final int PERMISSION_READ_EXTERNAL_STORAGE = 1000;
    private static final String ALBUM_KEY = "ALBUM_KEY";
    private static final String PHOTO_URI_KEY = "PHOTO_URI_KEY";

    /**
     * Album from the latest addPhoto call. Only "public" selects the public upload; any other
     * value takes the private one.
     */
    private String album;

    /**
     * File the cropper writes into. It is set when the pick result arrives and read again when the
     * crop result arrives.
     */
    protected Uri newPhotoUri;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The picker and crop screens may outlive this instance (e.g. on rotation); what their
        // results need comes back here.
        if (savedInstanceState != null) {
            album = savedInstanceState.getString(ALBUM_KEY);
            newPhotoUri = savedInstanceState.getParcelable(PHOTO_URI_KEY);
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(ALBUM_KEY, album);
        outState.putParcelable(PHOTO_URI_KEY, newPhotoUri);
    }

    protected void addPhoto(String album) {
        this.album = album;
        // Below API 23, permissions are granted at install time, so the picker opens directly with
        // no runtime check.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            Crop.pickImage(getContext(), this);
        } else {

            if (ContextCompat.checkSelfPermission(getActivity(),
                    Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                Crop.pickImage(getContext(), this);
            } else {
                // With no grant yet, the picker is not opened here; it waits for the answer in
                // onRequestPermissionsResult.
                requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, PERMISSION_READ_EXTERNAL_STORAGE);
            }
        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if(requestCode == PERMISSION_READ_EXTERNAL_STORAGE){
            // A denial or an empty grantResults array, such as from an interrupted request, leaves
            // the picker closed and does nothing.
            if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Crop.pickImage(getContext(), this);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == Crop.REQUEST_PICK && resultCode == RESULT_OK) {
            // Each pick gets a new random file name in the app cache, so one crop never writes
            // over an earlier one.
            newPhotoUri = Uri.fromFile(new File(getContext().getCacheDir(), UUID.randomUUID() + ".jpg"));
            // The crop is fixed to a 3 by 4 aspect, and its result comes back to this fragment
            // under Crop.REQUEST_CROP.
            Crop.of(data.getData(), newPhotoUri).withAspect(3, 4).start(getContext(), UploadImageFragment.this);
        } else if (requestCode == Crop.REQUEST_CROP && resultCode == RESULT_OK) {
            try {
                ((BaseActivity) getContext()).showProgressDialog();
                // Reads the cropped file through the content resolver, scales it with
                // MAX_NEW_PHOTO_DIM as the limit, and encodes it to a string. An IOException while
                // reading skips the upload and goes to the catch.
                String encodedImage = BitmapHelper.encode(BitmapHelper.resizeBitmap(MediaStore.Images.Media.getBitmap(getActivity().getContentResolver(), newPhotoUri), MAX_NEW_PHOTO_DIM));
                // The album string picks the endpoint, and the same label ("public" or "private")
                // is passed on to photoUploaded.
                if (album.equals("public")) {
                    ApiClient.uploadNewPublicPhoto(getContext(), encodedImage, new Callback<Photo>() {
                        @Override
                        public void onResponse(Call<Photo> call, Response<Photo> response) {
                            if (getContext() == null) {
                                return;
                            }
                            // The subclass gets the uploaded Photo before the progress dialog is
                            // hidden.
                            photoUploaded(response.body(), "public");
                            ((BaseActivity) getContext()).hideProgressDialog();

                        }

                        @Override
                        public void onFailure(Call<Photo> call, Throwable t) {
                            if (getContext() == null) {
                                return;
                            }
                            String title = getString(R.string.error_modal_title);
                            String message = getString(R.string.photo_upload_error);
                            // The exact host-lookup failure message swaps in the no-connection
                            // text. Other failures keep the upload error text.
                            if ("Unable to resolve host \"app-host.example\": No address associated with hostname".equals(t.getMessage())) {
                                message = getString(R.string.internet_connection_error);
                            }
                            ((BaseActivity) getContext()).hideProgressDialog();
                            ErrorDialogFragment.newInstance(
                                    title,
                                    message,
                                    "Dialog_V1"
                            ).show(((AppCompatActivity) getContext()).getSupportFragmentManager(), ErrorDialogFragment.TAG);
                        }
                    });

                } else {
                    ApiClient.uploadNewPrivatePhoto(getContext(), encodedImage, new Callback<Photo>() {
                        @Override
                        public void onResponse(Call<Photo> call, Response<Photo> response) {
                            if (getContext() == null) {
                                return;
                            }
                            photoUploaded(response.body(), "private");
                            ((BaseActivity) getContext()).hideProgressDialog();
                        }

                        @Override
                        public void onFailure(Call<Photo> call, Throwable t) {
                            if (getContext() == null) {
                                return;
                            }
                            String title = getString(R.string.error_modal_title);
                            String message = "Upload failed";
                            // Same host-lookup test as the public branch; otherwise the fixed
                            // "Upload failed" text is shown.
                            if ("Unable to resolve host \"app-host.example\": No address associated with hostname".equals(t.getMessage())) {
                                message = getString(R.string.internet_connection_error);
                            }
                            ((BaseActivity) getContext()).hideProgressDialog();
                            ErrorDialogFragment.newInstance(
                                    title,
                                    message,
                                    "Dialog_V1"
                            ).show(((AppCompatActivity) getContext()).getSupportFragmentManager(), ErrorDialogFragment.TAG);
                        }
                    });
                }

            } catch (IOException e) {
                // The image could not be read, so nothing was sent. The dialog opened above is
                // hidden and the generic upload error is shown.
                e.printStackTrace();
                ((BaseActivity) getContext()).hideProgressDialog();
                ErrorDialogFragment.newInstance(getString(R.string.error_modal_title), getString(R.string.photo_upload_error), "Dialog_V1")
                        .show(((AppCompatActivity) getContext()).getSupportFragmentManager(), ErrorDialogFragment.TAG);
            }
        }

        // Every result, handled here or not, is also passed to the superclass.
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Called after a successful upload with the response body and the album label of the endpoint
     * used.
     */
    protected abstract void photoUploaded(Photo photo, String album);
}

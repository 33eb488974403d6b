/*
 * Shows the user's private photos in a vertical list and lets them delete photos or add new ones.
 * Adding goes through a picked image (asking for storage read permission first on Android 6.0 and
 * later), then a 3:4 crop into a fresh cache file, then the cropped bitmap is scaled, encoded and
 * uploaded, and the returned Photo is added to the adapter. Deleting asks for confirmation,
 * disables the row while the server call runs, then removes the row or re-enables it and shows an
 * error dialog. The crop target URI is kept in saved state because the crop result arrives later
 * through onActivityResult.
 */
package com.normemex.missgorgeous.ui.fragments.main;

import android.Manifest;
import android.app.Activity;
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
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.normemex.missgorgeous.R;
import com.normemex.missgorgeous.api.ApiClient;
import com.normemex.missgorgeous.controllers.MyPrivateAlbumRecyclerAdapter;
import com.normemex.missgorgeous.model.Photo;
import com.normemex.missgorgeous.model.User;
import com.normemex.missgorgeous.ui.activities.BaseActivity;
import com.normemex.missgorgeous.ui.dialogs.DialogFactory;
import com.normemex.missgorgeous.ui.dialogs.ErrorDialogFragment;
import com.normemex.missgorgeous.utils.BitmapHelper;
import com.soundcloud.android.crop.Crop;

import java.io.File;
import java.io.IOException;
import java.util.UUID;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Receives the adapter's row-button callbacks and the add button's clicks; the user handed to
 * getInstance supplies the photo list that is shown.
 */
public class MyPrivateAlbumFragment extends Fragment implements
        MyPrivateAlbumRecyclerAdapter.Callbacks,
        View.OnClickListener {
    /**
     * Bundle keys: one for the fragment arguments, one for the saved instance state.
     */
    private static final String USER_KEY = "USER_KEY";
    private static final String PHOTO_URI_KEY = "PHOTO_URI_KEY";
    private User user;
    private MyPrivateAlbumRecyclerAdapter recyclerAdapter;

    /**
     * Cache-file destination of the current crop. It is set when a pick returns and read when the
     * crop returns.
     */
    private Uri newPhotoUri;
    /**
     * Size limit in pixels handed to BitmapHelper.resizeBitmap before the photo is encoded.
     */
    private static final int MAX_NEW_PHOTO_DIM = 1280;

    /**
     * Request code that onRequestPermissionsResult matches to resume the pick once access is
     * granted.
     */
    private static final int PERMISSION_READ_EXTERNAL_STORAGE = 1000;

    /**
     * onCreate reads the user from the arguments without a null check, so instances must be built
     * here rather than with the bare constructor.
     */
    public static MyPrivateAlbumFragment getInstance(User user) {
        MyPrivateAlbumFragment fragment = new MyPrivateAlbumFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable(USER_KEY, user);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        user = getArguments().getParcelable(USER_KEY);
        // The crop screen may outlive this instance (e.g. on rotation); its target comes back here.
        if (savedInstanceState != null) newPhotoUri = savedInstanceState.getParcelable(PHOTO_URI_KEY);
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable(PHOTO_URI_KEY, newPhotoUri);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_my_album, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (getView() == null) {
            return;
        }

        // The adapter is built straight from the user's private photo list; the positions it
        // passes back to the callbacks below index into that adapter.
        recyclerAdapter = new MyPrivateAlbumRecyclerAdapter(user.getPrivatePhotos(), this);
        RecyclerView recyclerView = getView().findViewById(R.id.recyclerView);
        // Anonymous layout manager whose canScrollVertically returns true unconditionally.
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false) {
            @Override
            public boolean canScrollVertically() {
                return true;
            }
        });
        recyclerView.setAdapter(recyclerAdapter);

        // Clicks land in onClick, which dispatches on the view id.
        getView().findViewById(R.id.addPhotoButton).setOnClickListener(this);
    }

    @Override
    public void likeClicked(int position) {

    }

    @Override
    public void deletePhotoButtonClicked(int position) {
        // The hosting context is cast to AppCompatActivity; the lambda runs onDeletePhotoConfirmed
        // only after the user confirms.
        DialogFactory.showDeletePhotoConfirmDialog((AppCompatActivity) getContext(), () -> onDeletePhotoConfirmed(position));
    }

    public void onDeletePhotoConfirmed(int position) {
        // The row is disabled before the request so it can't be acted on again while the call
        // runs; onFailure re-enables it.
        recyclerAdapter.dissableItem(position);
        ApiClient.deletePrivatePhoto(getContext(), recyclerAdapter.getPhoto(position).getId(), new Callback<Void>() {
            @Override
            public void onResponse(Call<Void> call, Response<Void> response) {
                // A null context means the fragment was detached while the call ran, so no UI is
                // touched.
                if (getContext() == null) return;
                recyclerAdapter.deletePhoto(position);
            }

            @Override
            public void onFailure(Call<Void> call, Throwable t) {
                if (getContext() == null) return;
                String title = getString(R.string.error_modal_title);
                String errorMessage = getString(R.string.fail_to_remove_photo);
                // Only this exact lookup-failure message switches to the no-connection text; every
                // other failure keeps the generic removal message.
                if ("Unable to resolve host \"app-host.example\": No address associated with hostname".equals(t.getMessage())) {
                    errorMessage = getString(R.string.internet_connection_error);
                }
                recyclerAdapter.enableItem(position);
                DialogFragment errorDialog = ErrorDialogFragment.newInstance(title, errorMessage, "Dialog_V1");
                errorDialog.show(((AppCompatActivity) getContext()).getSupportFragmentManager(), ErrorDialogFragment.TAG);
            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.addPhotoButton:
                // Below API 23 permissions are granted at install time, so the picker opens
                // directly.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                    Crop.pickImage(getContext(), this);
                } else if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                    Crop.pickImage(getContext(), this);
                } else {
                    // The fragment's own requestPermissions is used so the result is delivered to
                    // this fragment's onRequestPermissionsResult.
                    requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, PERMISSION_READ_EXTERNAL_STORAGE);
                }
                break;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // grantResults can be empty if the request was interrupted; a denial does nothing further.
        if (requestCode == PERMISSION_READ_EXTERNAL_STORAGE && grantResults.length > 0) {
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Crop.pickImage(getContext(), this);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == Crop.REQUEST_PICK && resultCode == Activity.RESULT_OK) {
            // A random UUID file name gives each pick its own cache file, so a new crop never
            // overwrites an earlier one.
            newPhotoUri = Uri.fromFile(new File(getContext().getCacheDir(), UUID.randomUUID() + ".jpg"));
            // Starting the crop with this fragment sends its result back here under REQUEST_CROP.
            Crop.of(data.getData(), newPhotoUri).withAspect(3, 4).start(getContext(), this);
        } else if (requestCode == Crop.REQUEST_CROP && resultCode == Activity.RESULT_OK) {
            try {
                ((BaseActivity) getContext()).showProgressDialog();

                // newPhotoUri is set in the REQUEST_PICK branch (and kept in the saved state), so a
                // crop result must always follow a pick made by this fragment.
                Bitmap mainBitmap = MediaStore.Images.Media.getBitmap(getActivity().getContentResolver(), newPhotoUri);

                // The bitmap is scaled using MAX_NEW_PHOTO_DIM as the limit, then encoded into the
                // string sent as the upload body.
                mainBitmap = BitmapHelper.resizeBitmap(mainBitmap, MAX_NEW_PHOTO_DIM);
                String encodedPhoto = BitmapHelper.encode(mainBitmap);
                ApiClient.uploadNewPrivatePhoto(getContext(), encodedPhoto, new Callback<Photo>() {
                    @Override
                    public void onResponse(Call<Photo> call, Response<Photo> response) {
                        if (getContext() == null) return;
                        // The server's Photo is added to the list before the progress dialog
                        // opened above is hidden.
                        recyclerAdapter.addNewPhoto(response.body());
                        ((BaseActivity) getContext()).hideProgressDialog();
                    }

                    @Override
                    public void onFailure(Call<Photo> call, Throwable t) {
                        if (getContext() == null) return;
                        String title = getString(R.string.error_modal_title);
                        // Literal text rather than a string resource, unless the no-connection
                        // message replaces it.
                        String errorMessage = "Upload failed";
                        if ("Unable to resolve host \"app-host.example\": No address associated with hostname".equals(t.getMessage())) {
                            errorMessage = getString(R.string.internet_connection_error);
                        }
                        ((BaseActivity) getContext()).hideProgressDialog();
                        DialogFragment errorDialog = ErrorDialogFragment.newInstance(title, errorMessage, "Dialog_V1");
                       errorDialog .show(((AppCompatActivity) getContext()).getSupportFragmentManager(), ErrorDialogFragment.TAG);
                    }
                });
            } catch (IOException e) {
                // Reading the cropped file failed, so nothing is uploaded; the progress dialog is
                // closed and an error is shown.
                e.printStackTrace();
                ((BaseActivity) getContext()).hideProgressDialog();
                ErrorDialogFragment.newInstance(getString(R.string.error_modal_title), "Upload failed", "Dialog_V1")
                        .show(((AppCompatActivity) getContext()).getSupportFragmentManager(), ErrorDialogFragment.TAG);
            }
        }
        // Runs for every result, including request codes not handled above.
        super.onActivityResult(requestCode, resultCode, data);
    }
}

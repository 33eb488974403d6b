/*
 * Shows another user's public photos in a vertical list and lets the viewer like them. getInstance
 * packs the User into the fragment arguments, onCreate reads it back, and onViewCreated uses its
 * id to fetch the photos. The adapter is built only once that response arrives. The adapter calls
 * back into likeClicked, which disables that row's like button and sends the like; on success it
 * marks the photo liked and enables the button again. Every network callback first checks
 * getContext(), so a reply that arrives after the fragment is detached does nothing.
 */
package com.normemex.missgorgeous.ui.fragments.main;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.normemex.missgorgeous.R;
import com.normemex.missgorgeous.api.ApiClient;
import com.normemex.missgorgeous.controllers.OtherPublicAlbumRecyclerAdapter;
import com.normemex.missgorgeous.model.Photos;
import com.normemex.missgorgeous.model.User;
import com.normemex.missgorgeous.ui.activities.BaseActivity;
import com.normemex.missgorgeous.ui.dialogs.ErrorDialogFragment;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class OtherPublicAlbumFragment extends Fragment implements OtherPublicAlbumRecyclerAdapter.Callbacks {
    /**
     * Argument key under which getInstance stores the User and onCreate reads it back.
     */
    public static final String USER_KEY = "USER_KEY";
    private User user;
    private RecyclerView recyclerView;
    private RecyclerView.LayoutManager layoutManager;
    private OtherPublicAlbumRecyclerAdapter recyclerAdapter;

    /**
     * Factory the host should use: the User travels in the arguments Bundle as a Parcelable, so it
     * comes back with the fragment when the system recreates it.
     */
    public static OtherPublicAlbumFragment getInstance(User user) {
        OtherPublicAlbumFragment fragment = new OtherPublicAlbumFragment();

        Bundle args = new Bundle();
        args.putParcelable(USER_KEY, user);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reads the user placed by getInstance, so the fragment must be created through that
        // factory for the arguments to be present.
        user = getArguments().getParcelable(USER_KEY);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_recycler_view, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        if (getView() == null)
            return;

        recyclerView = getView().findViewById(R.id.recyclerView);
        // The layout manager is created now but attached in onResponse together with the adapter,
        // so the list stays empty until the photos arrive.
        layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);

        ((BaseActivity) getContext()).showProgressDialog();
        // The host activity must be a BaseActivity; the progress dialog opened just above is
        // closed in both callbacks below.
        ApiClient.getOtherUserPublicPhotos(getContext(), user.getId(), new Callback<Photos>() {
            @Override
            public void onResponse(Call<Photos> call, Response<Photos> response) {
                // A null context means the fragment is no longer attached, so the result is
                // dropped without touching views or the dialog.
                if (getContext() == null)
                    return;

                ((BaseActivity) getContext()).hideProgressDialog();
                // This fragment is handed to the adapter as its Callbacks, which is how like taps
                // reach likeClicked.
                recyclerAdapter = new OtherPublicAlbumRecyclerAdapter(response.body().getPhotos(), OtherPublicAlbumFragment.this);
                recyclerView.setLayoutManager(layoutManager);
                recyclerView.setAdapter(recyclerAdapter);
            }

            @Override
            public void onFailure(Call<Photos> call, Throwable t) {
                if (getContext() == null)
                    return;

                ((BaseActivity) getContext()).hideProgressDialog();
                // Only this exact host-resolution message is treated as a lost connection; any
                // other failure gets the generic toast.
                if ("Unable to resolve host \"appserver.example\": No address associated with hostname".equals(t.getMessage()))
                    Toast.makeText(getContext(), getString(R.string.internet_connection_error), Toast.LENGTH_SHORT).show();
                else {
                    Toast.makeText(getContext(), "Fail to load photos", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    @Override
    public void likeClicked(final int position) {
        // Disabling first keeps the same row from sending a second like while this request is in
        // flight.
        recyclerAdapter.disableLikeButton(position);

        // The photo is looked up by adapter position at tap time, and position is final, so the
        // callbacks below update that same row.
        ApiClient.likeOtherUserPublicPhoto(getContext(), user.getId(), recyclerAdapter.getPhoto(position).getId(), new Callback<Void>() {
            @Override
            public void onResponse(Call<Void> call, Response<Void> response) {
                if (getContext() == null)
                    return;

                // The row is marked liked only after the server accepts the request.
                recyclerAdapter.likePhoto(position);
                recyclerAdapter.enableLikeButton(position);
            }

            @Override
            public void onFailure(Call<Void> call, Throwable t) {
                if (getContext() == null)
                    return;

                // On a connection failure an error dialog is shown and the button stays disabled.
                // For any other failure the button is enabled again so the user can retry.
                if ("Unable to resolve host \"appserver.example\": No address associated with hostname".equals(t.getMessage()))
                    ErrorDialogFragment.newInstance(getString(R.string.error_modal_title),
                            getString(R.string.internet_connection_error),
                            "Dialog_V1")
                            .show(((AppCompatActivity) getContext()).getSupportFragmentManager(), ErrorDialogFragment.TAG);
                else
                    recyclerAdapter.enableLikeButton(position);
            }
        });
    }
}

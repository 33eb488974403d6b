/*
 * Shows another user's private photos in a vertical list and lets the viewer like them.
 * getInstance stores the user in the fragment arguments, and onCreate reads it back. onViewCreated
 * requests the private photos and builds the adapter only when the response arrives, so
 * recyclerAdapter stays null until then. The adapter reports like taps through likeClicked, which
 * disables that item's like button during the request and updates the adapter once the server
 * replies.
 */
package com.normemex.missgorgeous.ui.fragments.main;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.normemex.missgorgeous.R;
import com.normemex.missgorgeous.api.ApiClient;
import com.normemex.missgorgeous.controllers.OtherPrivateAlbumRecyclerAdapter;
import com.normemex.missgorgeous.model.Photos;
import com.normemex.missgorgeous.model.User;
import com.normemex.missgorgeous.ui.activities.BaseActivity;
import com.normemex.missgorgeous.ui.dialogs.ErrorDialogFragment;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Implements the adapter's callbacks, so the adapter created below can send like taps back to this
 * fragment.
 */
public class OtherPrivateAlbumFragment extends Fragment implements OtherPrivateAlbumRecyclerAdapter.Callbacks {
    private User user;
    /**
     * getInstance and onCreate must both use this key for the user to survive when the fragment is
     * recreated.
     */
    public static final String USER_KEY = "USER_KEY";
    private RecyclerView recyclerView;
    private RecyclerView.LayoutManager layoutManager;
    private OtherPrivateAlbumRecyclerAdapter recyclerAdapter;

    /**
     * Stores the user as a Parcelable argument instead of a constructor field, so the system can
     * recreate the fragment with the same user.
     */
    public static OtherPrivateAlbumFragment getInstance(User user) {
        OtherPrivateAlbumFragment fragment = new OtherPrivateAlbumFragment();
        Bundle args = new Bundle();
        args.putParcelable(USER_KEY, user);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments() is set only when the fragment was built through getInstance; a fragment
        // built any other way fails here.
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
        // Returns early when no view is attached, because the body reads everything through
        // getView() rather than the view parameter.
        if(getView() == null) return;

        recyclerView = getView().findViewById(R.id.recyclerView);
        // The layout manager is created now but attached only when the photos arrive, together
        // with the adapter.
        layoutManager = new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false);

        ((BaseActivity) getContext()).showProgressDialog();
        ApiClient.getOtherUserPrivatePhotos(getContext(), user.getId(), new Callback<Photos>() {
            @Override
            public void onResponse(Call<Photos> call, Response<Photos> response) {
                // The request can finish after the fragment is detached, so the callback returns
                // before any cast of getContext() or getString call.
                if(getContext() == null) {return;}
                ((BaseActivity) getContext()).hideProgressDialog();

                // The adapter is built from the response's photo list with this fragment as its
                // callback target, and likeClicked depends on recyclerAdapter being set here.
                recyclerAdapter = new OtherPrivateAlbumRecyclerAdapter(response.body().getPhotos(), OtherPrivateAlbumFragment.this);
                recyclerView.setLayoutManager(layoutManager);
                recyclerView.setAdapter(recyclerAdapter);
            }

            @Override
            public void onFailure(Call<Photos> call, Throwable t) {
                if(getContext() == null) {return;}
                String title = getString(R.string.error_modal_title);
                String message = getString(R.string.failed_to_load_photos);

                // A failure counts as a connection problem only when its message exactly matches
                // this host-resolution error text; every other failure keeps the generic
                // failed-to-load message.
                if ("Unable to resolve host \"datingservice.example\": No address associated with hostname".equals(t.getMessage())) {
                    message = getString(R.string.internet_connection_error);
                }

                ((BaseActivity) getContext()).hideProgressDialog();

                ErrorDialogFragment.newInstance(title, message,"Dialog_V1").show(
                        ((AppCompatActivity)getContext()).getSupportFragmentManager(),
                        ErrorDialogFragment.TAG
                );
            }
        });
    }

    @Override
    public void likeClicked(int position) {
        recyclerAdapter.disableLikeButton(position);
        // The photo id is looked up by position when the user taps, and the same position is
        // reused in the callbacks after the request returns.
        ApiClient.likeOtherUserPrivatePhoto(getContext(), user.getId(), recyclerAdapter.getPhoto(position).getId(), new Callback<Void>() {
            @Override
            public void onResponse(Call<Void> call, Response<Void> response) {
                if(getContext() == null) {return;}

                // On success the adapter marks the photo at that position as liked, then enables
                // its button again.
                recyclerAdapter.likePhoto(position);
                recyclerAdapter.enableLikeButton(position);
            }

            @Override
            public void onFailure(Call<Void> call, Throwable t) {
                if(getContext() == null) {return;}

                // A host-resolution failure shows the connection dialog and returns before
                // re-enabling, so that button stays disabled; other failures re-enable it with no
                // message.
                if ("Unable to resolve host \"datingservice.example\": No address associated with hostname".equals(t.getMessage())) {
                    ErrorDialogFragment.newInstance(
                            getString(R.string.error_modal_title),
                            getString(R.string.internet_connection_error),
                            "Dialog_V1"
                    ).show(((AppCompatActivity) getContext()).getSupportFragmentManager(), ErrorDialogFragment.TAG);
                    return;
                }

                recyclerAdapter.enableLikeButton(position);
            }
        });
    }
}

/*
 * Shows the user's favourites in a three-column grid that loads more pages as the user scrolls.
 * loadData fetches one page through ApiClient.getFavourites and appends it to the adapter. It
 * passes null for the first page and the id of the last loaded user for each later page. The Mugen
 * scroll attacher calls onLoadMore and reads the isLoading and hasLoadedAllItems flags, which
 * loadData and its callbacks update, to decide whether another request may start. Tapping an item
 * opens that user's profile through NavigationController.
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
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.normemex.missgorgeous.R;
import com.normemex.missgorgeous.api.ApiClient;
import com.normemex.missgorgeous.controllers.FavouritesRecyclerAdapter;
import com.normemex.missgorgeous.model.Users;
import com.normemex.missgorgeous.ui.activities.BaseActivity;
import com.normemex.missgorgeous.ui.dialogs.ErrorDialogFragment;
import com.normemex.missgorgeous.ui.main.navigation.NavigationController;
import com.normemex.missgorgeous.ui.main.navigation.UserProfileDestination;
import com.mugen.Mugen;
import com.mugen.MugenCallbacks;
import com.mugen.attachers.BaseAttacher;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class FavouritesFragment extends Fragment {

    // Helper variables for Infinite Scroll
    private boolean isLoading = false;
    /**
     * Becomes true when a page comes back empty or null, or when any request fails. Nothing here
     * sets it back to false, so paging stops for the life of the fragment.
     */
    private boolean hasLoadedAllItems = false;
    private FavouritesRecyclerAdapter recyclerAdapter;


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_recycler_view, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (getView() == null) return;

        // The adapter starts without users; each loaded page is appended through addUsers.
        recyclerAdapter = new FavouritesRecyclerAdapter(null);
        recyclerAdapter.setCallbacks(new FavouritesRecyclerAdapter.Callbacks() {
            @Override
            public void OnItemClickedListener(int position) {
                long userId = recyclerAdapter.getItem(position).getId();
                NavigationController.getInstance().navigateTo(new UserProfileDestination(userId));
            }
        });

        RecyclerView recyclerView = getView().findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 3));
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(recyclerAdapter);

        // Load the first page of favourites
        loadData(null);

        BaseAttacher baseAttacher = Mugen.with(recyclerView, new MugenCallbacks() {
            @Override
            public void onLoadMore() {
                // The id of the last item shown works as the cursor for the next page. For
                // example, if the last tile belongs to user 42, the next request asks for
                // favourites after 42.
                loadData(recyclerAdapter.getItem(recyclerAdapter.getItemCount() - 1).getId());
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

        baseAttacher.setLoadMoreEnabled(true);
        // This offset is how close to the end of the list the attacher starts a load.
        baseAttacher.loadMoreOffset(20);

    }

    /**
     * A null pagination value requests the first page; otherwise it is the id of the last user
     * already loaded.
     */
    private void loadData(Integer pagination) {
        isLoading = true;
        ((BaseActivity) getContext()).showProgressDialog();

        ApiClient.getFavourites(getContext(), pagination, new Callback<Users>() {
            @Override
            public void onResponse(Call<Users> call, Response<Users> response) {
                // The flags are updated before the detach check, so scroll state stays consistent
                // even when the response is not shown.
                isLoading = false;
                Users users = response.body();
                // A null body or an empty list marks the end. For example, a page of 0 users stops
                // onLoadMore, while a page of 10 leaves paging enabled.
                if (users == null || users.getUsers().size() == 0) hasLoadedAllItems = true;

                if (getContext() == null) return;

                if (users != null) recyclerAdapter.addUsers(users.getUsers());
                ((BaseActivity) getContext()).hideProgressDialog();
            }

            @Override
            public void onFailure(Call<Users> call, Throwable t) {

                if (getContext() == null) return;

                isLoading = false;
                // Any failure ends paging.
                hasLoadedAllItems = true;

                // Only this exact host-resolution message shows the connection error dialog. Other
                // failures just hide the progress dialog.
                if ("Unable to resolve host \"app.example\": No address associated with hostname".equals(t.getMessage())) {
                    ErrorDialogFragment.newInstance(getString(R.string.error_modal_title),
                            getString(R.string.internet_connection_error),
                            "Dialog_V1")
                            .show(((AppCompatActivity) getContext()).getSupportFragmentManager(), ErrorDialogFragment.TAG);
                } else {
                    ((BaseActivity) getContext()).hideProgressDialog();
                }
            }
        });
    }
}

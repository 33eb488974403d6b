/*
 * Shows a vertically scrolling, paged list of trips and opens the profile of a trip's user when a
 * row is tapped. The first page is requested at offset 0 once the view exists. After that, a Mugen
 * scroll helper calls loadData with the adapter's item count as the offset, reading isLoading and
 * hasLoadedAllItems through its callbacks. Each Trips reply is appended to the adapter. A row tap
 * goes straight to the shared NavigationController with the user id, with no network call in this
 * class.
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
import com.normemex.missgorgeous.controllers.WhosWhereRecyclerAdapter;
import com.normemex.missgorgeous.model.Trips;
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

public class WhosWhereFragment extends Fragment implements WhosWhereRecyclerAdapter.Callbacks {

    private boolean isLoading = false;
    /**
     * Set once a page has no trips or any request fails. Nothing here resets it, so paging stays
     * finished for this fragment instance.
     */
    private boolean hasLoadedAllItems = false;

    private WhosWhereRecyclerAdapter recyclerAdapter;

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

        RecyclerView recyclerView = getView().findViewById(R.id.recyclerView);
        // The adapter starts with no data (null is passed) and grows only through addItems in the
        // loadData callback.
        recyclerAdapter = new WhosWhereRecyclerAdapter(null, this);
        LinearLayoutManager manager = new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false)    ;

        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(manager);
        recyclerView.setAdapter(recyclerAdapter);

        // The first page is loaded before the scroll helper is attached, so the list fills without
        // a scroll.
        loadData(0);

        BaseAttacher attacher = Mugen.with(recyclerView, new MugenCallbacks() {
            @Override
            public void onLoadMore() {
                // The item count is the next offset: with 30 trips shown, the next request asks
                // for offset 30.
                loadData(recyclerAdapter.getItemCount());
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
        attacher.loadMoreOffset(20);
    }

    private void loadData(int offset){
        // Cleared in both callbacks before the context check, so a reply arriving after detach
        // still frees the scroll helper.
        isLoading = true;
        ((BaseActivity) getContext()).showProgressDialog();
        ApiClient.whosWhere(getContext(), offset, new Callback<Trips>() {
            @Override
            public void onResponse(Call<Trips> call, Response<Trips> response) {
                isLoading = false;

                // An empty trips list is the end marker that sets hasLoadedAllItems.
                if(response.body().getTrips().size()  == 0){
                    hasLoadedAllItems = true;
                }

                if (getContext() == null) {
                    return;
                }

                // The adapter receives the whole Trips body, not just its list.
                recyclerAdapter.addItems(response.body());

                ((BaseActivity) getContext()).hideProgressDialog();
            }

            @Override
            public void onFailure(Call<Trips> call, Throwable t) {
                isLoading = false;
                // A failed page also ends paging, so no more requests follow it.
                hasLoadedAllItems = true;
                if (getContext() == null) {
                    return;
                }

                ((BaseActivity) getContext()).hideProgressDialog();
                // The progress dialog is already hidden here. The exact host-lookup failure message
                // gets the no-connection text; any other failure, such as a timeout, says the data
                // could not be loaded, so a cut list is not taken for the whole one.
                String errorMessage = getString(R.string.data_fail);
                if ("Unable to resolve host \"app-host.example\": No address associated with hostname".equals(t.getMessage())) {
                    errorMessage = getString(R.string.internet_connection_error);
                }
                ErrorDialogFragment.newInstance(
                        getString(R.string.error_modal_title),
                        errorMessage,
                        "Dialog_V1"
                ).show(((AppCompatActivity) getContext()).getSupportFragmentManager(), ErrorDialogFragment.TAG);
            }
        });
    }

    @Override
    public void onItemClick(int position) {
        // Only the user id of the trip at the tapped position is taken. The destination is built
        // from that id alone, unlike the photo list, which fetches the account first.
        long userId = recyclerAdapter.getTrip(position).getUser().getId();
        NavigationController.getInstance().navigateTo(new UserProfileDestination(userId));
    }
}

/*
 * Shows a paged list of activity entries. The first page loads when the view is created, and Mugen
 * asks for more as the list is scrolled. Tapping a row opens that user's profile, and swiping a
 * row left or right deletes the entry on the server. isLoading and hasLoadedAllItems are written
 * by loadData's callbacks and read by the Mugen callbacks, so a page is never requested while one
 * is in flight or after paging has ended.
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
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.normemex.missgorgeous.R;
import com.normemex.missgorgeous.api.ApiClient;
import com.normemex.missgorgeous.controllers.ActivitiesRecyclerViewAdapter;
import com.normemex.missgorgeous.model.Activities;
import com.normemex.missgorgeous.model.ActivityModel;
import com.normemex.missgorgeous.ui.activities.BaseActivity;
import com.normemex.missgorgeous.ui.dialogs.ErrorDialogFragment;
import com.normemex.missgorgeous.ui.main.MainActivity;
import com.normemex.missgorgeous.ui.main.navigation.NavigationController;
import com.normemex.missgorgeous.ui.main.navigation.UserProfileDestination;
import com.mugen.Mugen;
import com.mugen.MugenCallbacks;
import com.mugen.attachers.BaseAttacher;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ActivitiesFragment extends Fragment {

    private ActivitiesRecyclerViewAdapter recyclerAdapter;
    /**
     * Set true when a page request starts and false in both callbacks. Mugen reads it before
     * deciding to call onLoadMore.
     */
    private boolean isLoading = false;
    /**
     * Nothing in this fragment resets it to false once set. Either an empty page or a failure that
     * is not the no-connection case sets it.
     */
    private boolean hasLoadedAllItems = false;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_recycler_view, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        if(getView() == null) {
            return;
        }

        ((MainActivity)getActivity()).setToolbarTitle(getString(R.string.title_activity));
        recyclerAdapter = new ActivitiesRecyclerViewAdapter(null);
        recyclerAdapter.setCallbacks(new ActivitiesRecyclerViewAdapter.Callbacks() {
            @Override
            public void onItemClick(int position) {
                // The tapped position leads to its entry, then to that entry's user id, which
                // becomes the profile destination.
                long user_id = recyclerAdapter.getItem(position).getUser().getId();
                NavigationController.getInstance().navigateTo(new UserProfileDestination(user_id));
            }
        });
        RecyclerView recyclerView = getView().findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false));
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(recyclerAdapter);

        ItemTouchHelper.SimpleCallback simpleCallback = new ItemTouchHelper.SimpleCallback(
                0, ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT) {
            @Override
            public boolean onMove(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder, @NonNull RecyclerView.ViewHolder target) {
                return false;
            }

            @Override
            public void onSwiped(@NonNull RecyclerView.ViewHolder viewHolder, int direction) {
                // The position is read when the swipe ends. The reply finds the entry again, as
                // rows removed meanwhile move it.
                final int position = viewHolder.getAdapterPosition();
                final ActivityModel activity = recyclerAdapter.getItem(position);
                ApiClient.removeActivityById(getContext(), activity.getId(), new Callback<Void>() {
                    @Override
                    public void onResponse(Call<Void> call, Response<Void> response) {
                        if(!BaseActivity.isVisible()) {
                            return;
                        }

                        // The match uses reference identity (==), so the exact object swiped is
                        // found even if its index has shifted. If it is no longer in the adapter,
                        // nothing is removed.
                        for(int i = 0; i < recyclerAdapter.getItemCount(); i++) {
                            if(recyclerAdapter.getItem(i) == activity) {
                                recyclerAdapter.removeItem(i);
                                break;
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<Void> call, Throwable t) {
                        // The entry still exists, so the swiped row is shown again.
                        recyclerAdapter.notifyDataSetChanged();
                        if(!BaseActivity.isVisible()) {
                            return;
                        }
                        if(getContext() == null) {
                            return;
                        }

                        // The no-connection failure has its own text; any other delete failure
                        // says that something went wrong.
                        String error_message = getString(R.string.server_callback_error);
                        if("Unable to resolve host \"service.example\": No address associated with hostname".equals(t.getMessage())) {
                            error_message = getString(R.string.internet_connection_error);
                        }
                        ErrorDialogFragment.newInstance(
                                getString(R.string.error_modal_title),
                                error_message,
                                "Dialog_V1")
                                .show(((AppCompatActivity)getContext())
                                                .getSupportFragmentManager(),
                                        ErrorDialogFragment.TAG);
                    }
                });
            }
        };
        ItemTouchHelper itemTouchHelper = new ItemTouchHelper(simpleCallback);
        itemTouchHelper.attachToRecyclerView(recyclerView);

        // A null id requests the first page.
        loadData(null);

        BaseAttacher attacher = Mugen.with(recyclerView, new MugenCallbacks() {
            @Override
            public void onLoadMore() {
                // The id of the last shown entry is the cursor for the next page.
                loadData(recyclerAdapter.getLastItemId());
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

    /**
     * Each page request shows the progress dialog. The flags are updated before the context check,
     * so a reply that arrives after detach still clears isLoading.
     */
    private void loadData(Integer last_id) {
        isLoading = true;
        ((BaseActivity)getContext()).showProgressDialog();
        ApiClient.getActivities(getContext(), last_id, new Callback<Activities>() {
            @Override
            public void onResponse(Call<Activities> call, Response<Activities> response) {
                isLoading = false;
                // An empty page marks the end. With no items left, Mugen stops calling onLoadMore.
                if(response.body().getActivities().size() == 0) {
                    hasLoadedAllItems = true;
                }

                if(getContext() == null) {
                    return;
                }

                // Pages are appended to the entries already shown, never swapped in for them.
                recyclerAdapter.addItems(response.body().getActivities());
                ((BaseActivity)getContext()).hideProgressDialog();
            }

            @Override
            public void onFailure(Call<Activities> call, Throwable t) {
                isLoading = false;
                if(getContext() == null) {
                    return;
                }

                ((BaseActivity)getContext()).hideProgressDialog();
                // A no-connection failure leaves paging on, so a later scroll asks again. Any
                // other failure ends paging for this fragment.
                String error_message = getString(R.string.data_fail);
                if("Unable to resolve host \"service.example\": No address associated with hostname".equals(t.getMessage())) {
                    error_message = getString(R.string.internet_connection_error);
                } else {
                    hasLoadedAllItems = true;
                }
                ErrorDialogFragment.newInstance(
                        getString(R.string.error_modal_title),
                        error_message,
                        "Dialog_V1")
                        .show(((AppCompatActivity)getContext())
                                        .getSupportFragmentManager(),
                                ErrorDialogFragment.TAG);
            }
        });
    }
}

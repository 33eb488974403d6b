/*
 * Base for user lists that load more users as the list is scrolled to its end. Subclasses supply
 * the list view, layout manager, adapter, age slider and the network call. onViewCreated wires
 * these together, resets the paging flags and requests the first page with no cursor and the age
 * bounds held in HelperValues. Only after that first page arrives is a scroll listener added. Each
 * time the last item comes into view, with no request running and the end not yet reached, it asks
 * for the next page using the last loaded user's id as the cursor. Any failure ends paging and
 * shows an error dialog.
 */
package com.normemex.missgorgeous.ui.fragments.main;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.normemex.missgorgeous.R;
import com.normemex.missgorgeous.api.ApiClient;
import com.normemex.missgorgeous.controllers.InfinityUsersScrollRecyclerAdapter;
import com.normemex.missgorgeous.controllers.MgItemDecoration;
import com.normemex.missgorgeous.model.Users;
import com.normemex.missgorgeous.ui.activities.BaseActivity;
import com.normemex.missgorgeous.ui.dialogs.ErrorDialogFragment;
import com.normemex.missgorgeous.utils.HelperValues;
import com.google.android.material.slider.RangeSlider;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public abstract class InfinityUsersScrollFragment extends Fragment {

    protected RecyclerView recyclerView;
    protected RecyclerView.LayoutManager layoutManager;
    protected InfinityUsersScrollRecyclerAdapter<RecyclerView.ViewHolder> adapter;
    protected RangeSlider rangeSlider;
    protected TextView sliderMinValue;
    protected TextView sliderMaxValue;

    /**
     * loadingStarted stops the scroll listener from sending a second request while one is in
     * flight; allUsersReceived stops paging for good after an empty page or any failure.
     */
    protected boolean loadingStarted = false;
    protected boolean allUsersReceived = false;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_recycler_view, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The list view is fetched first because the layout manager and adapter are attached to
        // it. Subclass getters can look up views because the view exists by this point.
        recyclerView = getRecyclerView();
        layoutManager = getLayoutManager();
        adapter = getAdapter();
        recyclerView.setLayoutManager(layoutManager);
        // The spacing passed here is fixed for every subclass.
        recyclerView.addItemDecoration(new MgItemDecoration(5, 0, 5, 10));
        recyclerView.setAdapter(adapter);

        rangeSlider = getRangeSlider();

        // The flags are reset on every view creation, because the fragment object and its fields
        // outlive a detach and reattach, which re-runs this method.
        loadingStarted = false;
        allUsersReceived = false;

        // Subclasses that call updateViews after super.onViewCreated rely on these two labels
        // being assigned here.
        sliderMinValue = getView().findViewById(R.id.sliderMinValue);
        sliderMaxValue = getView().findViewById(R.id.sliderMaxValue);

        startLoading();
    }

    private void startLoading() {
        ((BaseActivity) getContext()).showProgressDialog();
        // A null last user id asks for the first page; the age bounds come from the shared static
        // values the slider edits.
        getUserRequest(null, HelperValues.minAgeMainPage, HelperValues.maxAgeMainPage)
                .enqueue(ApiClient.checkNullRetrofitResponse(getContext(), new Callback<Users>() {
                    @Override
                    public void onResponse(@NonNull Call<Users> call, @NonNull Response<Users> response) {
                        // If the fragment is no longer attached, the callback stops before
                        // touching the activity or views.
                        if (getContext() == null) return;
                        ((BaseActivity) getContext()).hideProgressDialog();
                        adapter.insertUsers(response.body().getUsers());

                        // The listener is added only after the first page is in. The cursor lookup
                        // below reads the last user in the adapter, which would fail on an empty
                        // list if paging could start earlier.
                        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                            @Override
                            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                                super.onScrolled(recyclerView, dx, dy);

                                // The cast works for any LinearLayoutManager subclass, including
                                // the grid used by the main page.
                                int visibleLastPosition = ((LinearLayoutManager) recyclerView.getLayoutManager())
                                        .findLastVisibleItemPosition();

                                // -1 means no item is laid out yet, so there is nothing to
                                // compare.
                                if (visibleLastPosition == -1) return;

                                // Paging starts when the last adapter position is visible, e.g.
                                // with 20 users loaded, once position 19 shows.
                                if (visibleLastPosition == recyclerView.getAdapter().getItemCount() - 1 &&
                                        !loadingStarted && !allUsersReceived) {
                                    loadingStarted = true;
                                    ((BaseActivity) getContext()).showProgressDialog();

                                    // The cursor is the id of the last user already in the
                                    // adapter, so each page continues after it.
                                    getUserRequest(adapter.getUserList().get(adapter.getItemCount() - 1).getId(),
                                            HelperValues.minAgeMainPage, HelperValues.maxAgeMainPage)
                                            .enqueue(ApiClient.checkNullRetrofitResponse(getContext(), new Callback<Users>() {
                                            @Override
                                            public void onResponse(@NonNull Call<Users> call,
                                                                   @NonNull Response<Users> response) {
                                                if (getContext() == null) return;

                                                ((BaseActivity) getContext()).hideProgressDialog();
                                                loadingStarted = false;

                                                // An empty page ends paging; loadingStarted was
                                                // cleared just above, so from here only
                                                // allUsersReceived blocks further requests.
                                                if (response.body().getUsers().size() < 1) {
                                                    allUsersReceived = true;
                                                } else {
                                                    adapter.insertUsers(response.body().getUsers());
                                                }
                                            }

                                            @Override
                                            public void onFailure(@NonNull Call<Users> call, @NonNull Throwable t) {
                                                if (getContext() == null) return;
                                                handleFailure(t);
                                            }
                                        }));
                                }
                            }
                        });
                    }

                    @Override
                    public void onFailure(@NonNull Call<Users> call, @NonNull Throwable t) {
                        if (getContext() == null) return;
                        handleFailure(t);
                    }
                }));
    }

    /**
     * Both flags are set so no more pages are requested after any error. The progress dialog is
     * hidden before the error dialog is shown.
     */
    private void handleFailure(@NonNull Throwable t) {
        String errorModalTitle = getString(R.string.error_modal_title);
        String errorModalSubtitle = getString(R.string.data_fail);

        loadingStarted = false;
        allUsersReceived = true;

        if ("Unable to resolve host \"service.example\": No address associated with hostname".equals(t.getMessage())) {
            errorModalSubtitle = getString(R.string.internet_connection_error);
        }

        ((BaseActivity) getContext()).hideProgressDialog();
        ErrorDialogFragment.newInstance(errorModalTitle, errorModalSubtitle, "Dialog_V1")
                .show(((AppCompatActivity) getContext()).getSupportFragmentManager(), ErrorDialogFragment.TAG);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        if (getContext() != null) {
            ((BaseActivity) getContext()).hideProgressDialog();
        }
    }

    protected abstract RecyclerView getRecyclerView();

    protected abstract RecyclerView.LayoutManager getLayoutManager();

    protected abstract RecyclerView.ItemDecoration getItemDecoration();

    protected abstract InfinityUsersScrollRecyclerAdapter<RecyclerView.ViewHolder> getAdapter();

    /**
     * lastUserId is null for the first page and the last loaded user's id for each page after it.
     */
    protected abstract Call<Users> getUserRequest(Integer lastUserId, Integer minAge, Integer maxAge);

    protected abstract RangeSlider getRangeSlider();

    protected abstract void updateViews();
}

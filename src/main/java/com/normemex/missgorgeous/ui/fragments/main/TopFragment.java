/*
 * Shows a vertically scrolling, paged list of top photos and opens the profile of a photo's owner
 * when a row is tapped. onViewCreated builds the list and its adapter, asks for the first page at
 * offset 0, then attaches a Mugen scroll helper. That helper's callbacks read the isLoading and
 * hasLoadedAllItems fields and call loadData for further pages. Each page arrives in a Retrofit
 * callback and is appended to the adapter. A row tap fetches that photo's user account before
 * replacing the current screen with the profile, and the hosting activity's progress dialog is
 * shown before each request and hidden in its callbacks.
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
import com.normemex.missgorgeous.controllers.TopRecyclerAdapter;
import com.normemex.missgorgeous.model.GetAccountResponse;
import com.normemex.missgorgeous.model.Photos;
import com.normemex.missgorgeous.model.User;
import com.normemex.missgorgeous.ui.activities.BaseActivity;
import com.normemex.missgorgeous.ui.dialogs.ErrorDialogFragment;
import com.normemex.missgorgeous.ui.main.MainActivity;
import com.mugen.Mugen;
import com.mugen.MugenCallbacks;
import com.mugen.attachers.BaseAttacher;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class TopFragment extends Fragment implements TopRecyclerAdapter.Callbacks {

    private RecyclerView recyclerView;
    private TopRecyclerAdapter recyclerAdapter;
    /**
     * True for the span of each page request, from loadData until either callback runs. The scroll
     * helper reads it through isLoading().
     */
    private boolean isLoading = false;
    /**
     * Becomes true once a page comes back empty or any page request fails. Nothing in this class
     * sets it back to false, so for this fragment instance it keeps reporting the list as complete
     * to the scroll helper.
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
        if (getView() == null) {
            return;
        }

        ((MainActivity) getActivity()).setToolbarTitle(getString(R.string.title_top));

        recyclerView = getView().findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false));
        recyclerView.setHasFixedSize(true);

        // The adapter starts with no photos (null is passed) and only gains them through addPhotos
        // in the loadData callback.
        recyclerAdapter = new TopRecyclerAdapter(null, this);
        recyclerView.setAdapter(recyclerAdapter);

        // The first page is requested before the scroll helper is attached, so the list does not
        // wait for a scroll to show anything.
        loadData(0);

        BaseAttacher attacher = Mugen.with(recyclerView, new MugenCallbacks() {
            @Override
            public void onLoadMore() {
                // The adapter's current item count becomes the offset of the next page: with 40
                // photos listed, the next request asks for offset 40, continuing where the list
                // ends.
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

    private void loadData(int offset) {
        // Set before the request leaves and cleared in both callbacks, so it covers exactly one
        // request at a time.
        isLoading = true;
        ((BaseActivity) getContext()).showProgressDialog();
        ApiClient.getTop(getContext(), offset, new Callback<Photos>() {
            @Override
            public void onResponse(Call<Photos> call, Response<Photos> response) {

                // The paging flags are updated before the context check. They stay correct even if
                // the fragment has detached by the time the reply arrives; in that case the photos
                // are dropped and the hide call is skipped.
                isLoading = false;
                // An empty page is the end marker that sets hasLoadedAllItems.
                if (response.body().getPhotos().size() == 0) {
                    hasLoadedAllItems = true;
                }

                if (getContext() == null) {
                    return;
                }

                recyclerAdapter.addPhotos(response.body().getPhotos());

                ((BaseActivity) getContext()).hideProgressDialog();
            }

            @Override
            public void onFailure(Call<Photos> call, Throwable t) {
                isLoading = false;
                // Any failure also marks the list as complete, so after one failed page
                // hasLoadedAllItems stays true.
                hasLoadedAllItems = true;
                if (getContext() == null) {
                    return;
                }
                ((BaseActivity) getContext()).hideProgressDialog();
                // The exact message text of a failed host lookup gets the no-connection text; any
                // other failure says the data could not be loaded.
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
        ((MainActivity) getContext()).showProgressDialog();

        // The user id comes from the photo at the tapped position. The profile is built from the
        // User in the account response, not from the photo's embedded user.
        ApiClient.getUserById(getContext(), recyclerAdapter.getPhoto(position).getUser().getId(), new Callback<GetAccountResponse>() {
            @Override
            public void onResponse(Call<GetAccountResponse> call, Response<GetAccountResponse> response) {
                if(getContext() == null){
                    return;
                }

                ((MainActivity) getContext()).hideProgressDialog();

                // The profile screen replaces this one, and the user's first name is passed as its
                // title.
                User user = response.body().getUser();

                ((MainActivity) getContext()).replaceFragment(
                        OtherProfileFragment.getInstance(user),
                        user.getFirstName(),
                        true
                );
            }

            @Override
            public void onFailure(Call<GetAccountResponse> call, Throwable t) {
                if(getContext() == null){
                    return;
                }
                // Show no internet connection error
                if ("Unable to resolve host \"app-host.example\": No address associated with hostname".equals(t.getMessage())) {
                    ((MainActivity) getContext()).hideProgressDialog();
                    ErrorDialogFragment.newInstance(
                            getString(R.string.error_modal_title),
                            getString(R.string.internet_connection_error),
                            "Dialog_V1"
                    ).show(((AppCompatActivity) getContext()).getSupportFragmentManager(), ErrorDialogFragment.TAG);
                    return;
                }
                ((MainActivity) getContext()).hideProgressDialog();
            }
        });
    }
}

/*
 * Lists blocked users from the server and lets each row unblock its user. The recycler view is set
 * up only when the list arrives. An unblock tap calls the server first and removes the row only
 * after a successful reply. Each request shows the progress dialog, which is hidden in its
 * callbacks and again on detach.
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
import com.normemex.missgorgeous.controllers.BlockedRecyclerAdapter;
import com.normemex.missgorgeous.controllers.MgItemDecoration;
import com.normemex.missgorgeous.model.Users;
import com.normemex.missgorgeous.ui.activities.BaseActivity;
import com.normemex.missgorgeous.ui.dialogs.ErrorDialogFragment;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Passes itself to the adapter as the unblock listener, so unblock taps come back here with the
 * row's position.
 */
public class BlockedFragment extends Fragment implements BlockedRecyclerAdapter.OnUnblockClickedListener {

    private BlockedRecyclerAdapter blockedRecyclerAdapter;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_recycler_view, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ((BaseActivity)getContext()).showProgressDialog();
        // blockedRecyclerAdapter stays null until this reply arrives. Unblock taps come from that
        // adapter, so they cannot occur before it exists.
        ApiClient.getBlacklisted(getContext(), new Callback<Users>() {
            @Override
            public void onResponse(Call<Users> call, Response<Users> response) {
                if(getContext() == null || getView() == null) {
                    return;
                }
                ((BaseActivity)getContext()).hideProgressDialog();
                // The layout manager, decoration and adapter are all set here, on each successful
                // reply, rather than in onCreateView.
                RecyclerView recyclerView = getView().findViewById(R.id.recyclerView);
                recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false));
                recyclerView.addItemDecoration(new MgItemDecoration(
                        5, 0, 5, 10));
                blockedRecyclerAdapter = new BlockedRecyclerAdapter(response.body().getUsers(), BlockedFragment.this);
                recyclerView.setAdapter(blockedRecyclerAdapter);
            }

            @Override
            public void onFailure(Call<Users> call, Throwable t) {
                if(getContext() == null) {
                    return;
                }
                String error_title = getString(R.string.error_modal_title);
                String error_message = getString(R.string.server_callback_error);

                if("Unable to resolve host \"service.example\": No address associated with hostname".equals(t.getMessage())) {
                    error_message = getString(R.string.internet_connection_error);
                }

                ((BaseActivity)getContext()).hideProgressDialog();
                ErrorDialogFragment.newInstance(error_title, error_message, "Dialog_V1")
                        .show(((AppCompatActivity)getContext()).getSupportFragmentManager(), ErrorDialogFragment.TAG);
            }
        });
    }

    /**
     * Closes a progress dialog that a pending request may have left open when the fragment goes
     * away.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        if(getContext() != null) {
            ((BaseActivity)getContext()).hideProgressDialog();
        }
    }

    @Override
    public void onUnblockClicked(final int adapterPosition) {
        ((BaseActivity)getContext()).showProgressDialog();
        // The user is looked up by the position given at tap time, and the success path later
        // removes that same position.
        ApiClient.deleteFromBlacklist(getContext(), blockedRecyclerAdapter.getUserList().get(adapterPosition).getId(), new Callback<Void>() {
            @Override
            public void onResponse(Call<Void> call, Response<Void> response) {
                if(getContext() == null) {
                    return;
                }
                ((BaseActivity)getContext()).hideProgressDialog();
                // Removal uses the stored index, not the user id.
                blockedRecyclerAdapter.removeFromList(adapterPosition);
            }

            @Override
            public void onFailure(Call<Void> call, Throwable t) {
                if(getContext() == null) {
                    return;
                }

                // Only the no-connection failure shows a dialog. Any other failure just hides the
                // progress dialog and leaves the list unchanged, with no message.
                if("Unable to resolve host \"service.example\": No address associated with hostname".equals(t.getMessage())) {
                    ((BaseActivity)getContext()).hideProgressDialog();
                    ErrorDialogFragment.newInstance(
                            getString(R.string.error_modal_title),
                            getString(R.string.internet_connection_error),
                            "Dialog_V1")
                            .show(((AppCompatActivity)getContext())
                                            .getSupportFragmentManager(),
                                    ErrorDialogFragment.TAG);
                    return;
                }
                ((BaseActivity)getContext()).hideProgressDialog();
            }
        });
    }
}

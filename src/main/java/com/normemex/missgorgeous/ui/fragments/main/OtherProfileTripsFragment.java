/*
 * Shows another user's trips. The user from the arguments fills a header with the avatar and
 * "@username", and its trips are sorted, reversed and handed to a RecyclerView that does not
 * scroll on its own. When there are no trips, a message built from the capitalized first name
 * replaces the list. initViews must run before updateViews, and the toolbar title is set after
 * both.
 */
package com.normemex.missgorgeous.ui.fragments.main;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.normemex.missgorgeous.R;
import com.normemex.missgorgeous.controllers.ProfileTripsRecyclerAdapter;
import com.normemex.missgorgeous.model.User;
import com.normemex.missgorgeous.ui.main.MainActivity;
import com.normemex.missgorgeous.utils.DateSorterTrips;

import java.util.Collections;

public class OtherProfileTripsFragment extends Fragment {

    /**
     * Bundle key shared by getInstance and onCreate; both must use the same string.
     */
    private static final String USER_KEY = "USER_KEY";

    private ImageView avatarImageView;
    private TextView usernameTextView, noTripsTextView;
    private RecyclerView tripsRecyclerView;

    private User user;

    /**
     * Passes the user through arguments so the system can recreate the fragment with the same
     * user.
     */
    public static OtherProfileTripsFragment getInstance(User user) {
        Bundle args = new Bundle();
        args.putParcelable(USER_KEY, user);

        OtherProfileTripsFragment fragment = new OtherProfileTripsFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Expects creation through getInstance; without arguments, getArguments() returns null
        // here.
        user = getArguments().getParcelable(USER_KEY);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_other_profile_trips, container, false);
    }

    @Override
    public void onViewCreated(View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Must precede updateViews, which uses the views found here.
        initViews();
        updateViews();
        ((MainActivity)getActivity()).setToolbarTitle(getString(R.string.title_trips));
    }

    private void initViews() {
        if (getView() != null) {
            avatarImageView = getView().findViewById(R.id.avatarImageView);
            usernameTextView = getView().findViewById(R.id.usernameTextView);
            noTripsTextView = getView().findViewById(R.id.noTripsTextView);
            tripsRecyclerView = getView().findViewById(R.id.tripsRecyclerView);
            // Overrides canScrollVertically so the list itself never scrolls vertically.
            tripsRecyclerView.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false) {
                @Override
                public boolean canScrollVertically() {
                    return false;
                }
            });
        }
    }

    private void updateViews() {
        // Does nothing when the fragment is detached or has no user.
        if (getContext() != null && user != null) {
            Glide.with(getContext())
                    .load(user.getAvatar().getUrls().getMedium())
                    .apply(RequestOptions.skipMemoryCacheOf(false))
                    .into(avatarImageView);
            usernameTextView.setText("@" + user.getUsername());

            // A null list and an empty list both lead to the no-trips message.
            if (user.getTrips() != null && user.getTrips().size() > 0) {
                // Sorts the user's own list in place, then reverses it, so the rows appear in the
                // reverse of DateSorterTrips' order; if that comparator put the oldest trips
                // first, the newest would show first.
                user.getTrips().sort(new DateSorterTrips());
                Collections.reverse(user.getTrips());
                tripsRecyclerView.setAdapter(new ProfileTripsRecyclerAdapter(user.getTrips()));
                showTrips();
            } else {
                hideTrips();
            }
        }
    }

    private void showTrips() {
        noTripsTextView.setVisibility(View.GONE);
        tripsRecyclerView.setVisibility(View.VISIBLE);
    }

    private void hideTrips() {
        String firstName = user.getFirstName();
        // Uppercases the first letter and lowercases the rest, so "aLEX" becomes "Alex"; the name
        // needs at least one character.
        firstName = firstName.substring(0, 1).toUpperCase() + firstName.substring(1).toLowerCase();
        noTripsTextView.setText(firstName + " has not added any trips yet");
        noTripsTextView.setVisibility(View.VISIBLE);
        tripsRecyclerView.setVisibility(View.GONE);
    }
}

/*
 * Main-page list of users shown in a two-column grid and filtered by an age range held in static
 * HelperValues fields. Each slider change updates those fields and the range labels. When the
 * finger is lifted, the fragment detaches and reattaches itself, which recreates its view and
 * makes the base class reset paging and reload from the first page with the new range. It also
 * sets the toolbar title and shows the activity's header and footer.
 */
package com.normemex.missgorgeous.ui.fragments.main;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.normemex.missgorgeous.R;
import com.normemex.missgorgeous.api.ApiClient;
import com.normemex.missgorgeous.controllers.InfinityUsersScrollRecyclerAdapter;
import com.normemex.missgorgeous.controllers.MgRecyclerAdapter;
import com.normemex.missgorgeous.model.Users;
import com.normemex.missgorgeous.ui.main.MainActivity;
import com.normemex.missgorgeous.utils.HelperValues;
import com.normemex.missgorgeous.utils.VibrationUtils;
import com.google.android.material.slider.RangeSlider;

import java.util.List;

import retrofit2.Call;

public class MainPageFragment extends InfinityUsersScrollFragment {

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_main_page, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        // super must run first: it assigns the slider labels used by updateViews and starts the
        // first load.
        super.onViewCreated(view, savedInstanceState);
        if (getView() == null) return;

        ((MainActivity) getActivity()).setToolbarTitle(getString(R.string.title_mg));
        ((MainActivity) getActivity()).showHeader();
        ((MainActivity) getActivity()).showFooter();
        updateViews();
    }

    @Override
    protected RecyclerView getRecyclerView() {
        return getView().findViewById(R.id.recyclerUsers);
    }

    @Override
    protected RecyclerView.LayoutManager getLayoutManager() {
        // GridLayoutManager is a LinearLayoutManager, so the base class scroll listener can cast
        // it to find the last visible item.
        return new GridLayoutManager(getContext(), 2, RecyclerView.VERTICAL, false);
    }

    @Override
    protected RecyclerView.ItemDecoration getItemDecoration() {
        return null;
    }

    @Override
    protected InfinityUsersScrollRecyclerAdapter<RecyclerView.ViewHolder> getAdapter() {
        return new MgRecyclerAdapter<>(null);
    }

    @Override
    protected Call<Users> getUserRequest(Integer lastUserId, Integer minAge, Integer maxAge) {
        return ApiClient.getUsers(getContext(), lastUserId, minAge, maxAge);
    }

    @Override
    protected RangeSlider getRangeSlider() {
        RangeSlider rangeSlider = getView().findViewById(R.id.rangeSlider);
        // The slider is restored from the static bounds, so the chosen range survives the detach
        // and reattach that reloads the list. This runs before the change listener is added, so it
        // does not fire that listener.
        rangeSlider.setValues((float) HelperValues.minAgeMainPage, (float) HelperValues.maxAgeMainPage);
        rangeSlider.addOnSliderTouchListener(new RangeSlider.OnSliderTouchListener() {
            @Override
            public void onStartTrackingTouch(@NonNull RangeSlider slider) {

            }

            @Override
            public void onStopTrackingTouch(@NonNull RangeSlider slider) {
                List<Float> selection = slider.getValues();
                // Float slider values are cut to whole ages with intValue.
                HelperValues.minAgeMainPage = selection.get(0).intValue();
                HelperValues.maxAgeMainPage = selection.get(1).intValue();
                // Detaching and reattaching recreates the view, so onViewCreated runs again and
                // the list is fetched from the start with the new bounds.
                getFragmentManager()
                        .beginTransaction()
                        .detach(MainPageFragment.this)
                        .attach(MainPageFragment.this)
                        .commit();
            }
        });

        // Fires on every value change while dragging, giving a short vibration and live labels.
        // The list itself is only reloaded when the touch ends.
        rangeSlider.addOnChangeListener((slider, value, fromUser) -> {
            VibrationUtils.vibrate(5, (MainActivity) getActivity());

            List<Float> selection = slider.getValues();
            HelperValues.minAgeMainPage = selection.get(0).intValue();
            HelperValues.maxAgeMainPage = selection.get(1).intValue();

            TextView sliderMinValue = getView().findViewById(R.id.sliderMinValue);
            TextView sliderMaxValue = getView().findViewById(R.id.sliderMaxValue);

            sliderMinValue.setText("" + HelperValues.minAgeMainPage);
            // An upper bound of 65 is labelled "65+", so the top of the range reads as open-ended.
            sliderMaxValue.setText("" + HelperValues.maxAgeMainPage + (HelperValues.maxAgeMainPage == 65 ? "+" : ""));
        });
        return rangeSlider;
    }

    @Override
    protected void updateViews() {
        // Uses the same label format as the slider's change listener, so the labels read the same
        // before and after the first drag.
        sliderMinValue.setText("" + HelperValues.minAgeMainPage);
        sliderMaxValue.setText("" + HelperValues.maxAgeMainPage + (HelperValues.maxAgeMainPage == 65 ? "+" : ""));
    }
}

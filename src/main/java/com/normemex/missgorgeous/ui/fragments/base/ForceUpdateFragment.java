/*
 * Shows a fixed force-update message and a button that opens this app's store listing.
 * onCreateView inflates the layout, and onViewCreated sets the text and wires the button to an
 * ACTION_VIEW intent for the store URI.
 */
package com.normemex.missgorgeous.ui.fragments.base;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.normemex.missgorgeous.R;

public class ForceUpdateFragment extends Fragment  {

    private String marketUrl = "market://details?id=";

    public ForceUpdateFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_force_update, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        if (getView() == null)
            return;

        ((TextView)getView().findViewById(R.id.forceUpdateText)).setText(getString(R.string.force_update_text));

        getView().findViewById(R.id.forceUpdateButton).setOnClickListener(view1 -> {
            startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse(marketUrl+getContext().getPackageName())));
        });
    }
}

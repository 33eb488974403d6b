/*
 * Shows the first screen of the login activity. Once the view exists, two text links each replace
 * the current fragment in the hosting LoginActivity: one opens YourNameFragment to join, and the
 * other opens LoginFragment.
 */
package com.normemex.missgorgeous.ui.fragments.login;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.normemex.missgorgeous.R;
import com.normemex.missgorgeous.ui.activities.LoginActivity;

public class WelcomeFragment extends Fragment implements View.OnClickListener{


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_welcome, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // getView() returns the view built in onCreateView, so this returns early only when no
        // view was created.
        if(getView() == null){
            return;
        }

        getView().findViewById(R.id.joinUsTextView).setOnClickListener(this);
        getView().findViewById(R.id.logInTextView).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {

        // Both branches cast the context to LoginActivity, so this fragment must be hosted there,
        // and both pass true to replaceFragment.
        switch (view.getId()){
            case R.id.joinUsTextView:
                ((LoginActivity)getContext()).replaceFragment(new YourNameFragment(), true);

                break;
            case R.id.logInTextView:
                ((LoginActivity)getContext()).replaceFragment(new LoginFragment(), true);
                break;
        }
    }
}

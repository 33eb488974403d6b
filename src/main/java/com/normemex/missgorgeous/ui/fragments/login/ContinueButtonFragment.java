/*
 * Base class for login steps that share a continue button shown as selected or not. Subclasses
 * supply the button and dataIsValid, and textWatcher re-runs that check on every text change.
 * Enabling and disabling only set the button's selected state, and they do nothing while the
 * subclass returns null.
 */
package com.normemex.missgorgeous.ui.fragments.login;

import android.content.Intent;
import android.text.TextWatcher;
import android.widget.ImageButton;

import androidx.fragment.app.Fragment;

import com.normemex.missgorgeous.controllers.SimpleTextWatcher;

public abstract class ContinueButtonFragment extends Fragment implements LoginFragmentInterface {

    private ImageButton continueButton;

    protected TextWatcher textWatcher = new SimpleTextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            validateContinueButton();
        }
    };

    protected void validateContinueButton() {
        if (dataIsValid()) {
            enableContinueButton();
        } else {
            disableContinueButton();
        }
    }

    @Override
    public void enableContinueButton() {
        // getContinueButton is called again below, so a subclass getter runs twice per toggle.
        if (getContinueButton() == null)
            return;

        getContinueButton().setSelected(true);
    }

    @Override
    public void disableContinueButton() {
        if (getContinueButton() == null)
            return;
        
        getContinueButton().setSelected(false);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent result) {
        super.onActivityResult(requestCode, resultCode, result);
    }
}

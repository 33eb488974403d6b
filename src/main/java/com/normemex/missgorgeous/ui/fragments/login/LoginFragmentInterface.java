/*
 * Contract for login-flow fragments covering the continue button, its enabled state and input
 * validation.
 */
package com.normemex.missgorgeous.ui.fragments.login;

import android.widget.ImageButton;

public interface LoginFragmentInterface {

    void enableContinueButton();
    void disableContinueButton();
    ImageButton getContinueButton();
    boolean dataIsValid();
}

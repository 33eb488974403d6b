package com.normemex.missgorgeous.login;

import com.normemex.missgorgeous.AppTest;
import com.normemex.missgorgeous.R;
import com.normemex.missgorgeous.ui.activities.LoginActivity;
import com.normemex.missgorgeous.ui.fragments.login.LoginFragment;
import com.normemex.missgorgeous.ui.fragments.login.WelcomeFragment;

import org.junit.Test;

import static org.junit.Assert.assertTrue;

public class StartTest extends AppTest {

    @Test
    public void launchShowsWelcomeAndLogInOpensLoginScreen() {
        LoginActivity activity = launch(LoginActivity.class);
        assertTrue(current(activity, R.id.container) instanceof WelcomeFragment);

        click(current(activity, R.id.container).getView(), R.id.logInTextView);

        assertTrue(current(activity, R.id.container) instanceof LoginFragment);
    }
}

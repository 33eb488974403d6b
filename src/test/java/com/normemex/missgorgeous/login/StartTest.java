/*
 * Checks where LoginActivity leads on start: the welcome screen, the main screen for a stored
 * session, the forced update screen or dialog when the server flags the version, logout when an
 * old client is flagged after sign-in, and the terms page.
 */
package com.normemex.missgorgeous.login;

import android.content.Intent;
import android.webkit.WebView;

import com.normemex.missgorgeous.AppTest;
import com.normemex.missgorgeous.R;
import com.normemex.missgorgeous.ui.activities.LoginActivity;
import com.normemex.missgorgeous.ui.fragments.base.ForceUpdateFragment;
import com.normemex.missgorgeous.ui.fragments.login.LoginFragment;
import com.normemex.missgorgeous.ui.fragments.login.WelcomeFragment;
import com.normemex.missgorgeous.ui.fragments.main.TermsFragment;
import com.normemex.missgorgeous.ui.main.MainActivity;
import com.normemex.missgorgeous.utils.UserCache;

import org.junit.Test;

import standin.Records.UserRecord;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class StartTest extends AppTest {

    @Test
    public void launchShowsWelcomeAndLogInOpensLoginScreen() {
        LoginActivity activity = launch(LoginActivity.class);
        assertTrue(current(activity, R.id.container) instanceof WelcomeFragment);

        click(current(activity, R.id.container).getView(), R.id.logInTextView);

        assertTrue(current(activity, R.id.container) instanceof LoginFragment);
    }

    @Test
    public void loggedInUserGoesStraightToMainScreen() {
        // signIn leaves a stored session; its MainActivity is finished so that only the fresh
        // launch below acts on that session.
        signIn(register("anna")).finish();

        LoginActivity activity = launch(LoginActivity.class);

        assertEquals(MainActivity.class.getName(),
                shadowOf(application()).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void newerServerVersionShowsForceUpdate() {
        // A required version set on the server puts ForceUpdateFragment in the container instead
        // of the welcome screen.
        server.requiredVersion = "1.1";

        LoginActivity activity = launch(LoginActivity.class);

        assertTrue(current(activity, R.id.container) instanceof ForceUpdateFragment);
    }

    @Test
    public void tooOldClientOnLoginScreenShowsUpdateDialog() {
        server.tooOldClient = true;

        LoginActivity activity = launch(LoginActivity.class);

        assertNotNull(dialog(activity, "UpdateAppDialogFragment"));
    }

    @Test
    public void tooOldClientAfterLoginLogsOut() {
        UserRecord anna = register("anna");
        MainActivity activity = signIn(anna);
        // Clears the start intents recorded so far, so the next one read is the one caused by the
        // refused request.
        shadowOf(application()).clearNextStartedActivities();
        server.tooOldClient = true;

        // Tapping Top sends a request. The server's too-old answer logs the member out and
        // restarts LoginActivity with the task cleared.
        click(activity.findViewById(R.id.footer), R.id.footerTopButton);

        Intent next = shadowOf(application()).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        assertFalse(UserCache.isLoggedIn(application()));
    }

    @Test
    public void termsLinkShowsTermsPage() {
        LoginActivity activity = launch(LoginActivity.class);
        click(current(activity, R.id.container).getView(), R.id.joinUsTextView);

        // The terms link on the sign-up screen opens TermsFragment, whose web view loads a page
        // bundled in the app's assets.
        click(current(activity, R.id.container).getView(), R.id.termsOfUseTextView);

        TermsFragment terms = (TermsFragment) current(activity, R.id.container);
        WebView webView = terms.getView().findViewById(R.id.termsWebView);
        assertEquals("file:///android_asset/terms_luxx_v2.html", shadowOf(webView).getLastLoadedUrl());
    }
}

/*
 * Drives the login screen of LoginActivity under Robolectric against the test server held in the
 * inherited server field. Each test registers members, opens the first screen and taps Log in,
 * then types and taps through the helpers. It then checks the started activity, the stored
 * session, dialogs and toasts. Failures are forced with server.fail on one request path and
 * cleared by setting server.failPath to null. openLoginScreen fills the controller and activity
 * fields, and it must run before logIn, errorTitle or the pause and resume steps.
 */
package com.normemex.missgorgeous.login;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.normemex.missgorgeous.AppTest;
import com.normemex.missgorgeous.R;
import com.normemex.missgorgeous.api.ApiClient;
import com.normemex.missgorgeous.ui.activities.LoginActivity;
import com.normemex.missgorgeous.ui.dialogs.ErrorDialogFragment;
import com.normemex.missgorgeous.ui.main.MainActivity;
import com.normemex.missgorgeous.utils.UserCache;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import okhttp3.Dispatcher;
import okhttp3.OkHttpClient;

import standin.Records.UserRecord;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class LoginTest extends AppTest {

    /**
     * Kept so a test can pause and resume the activity while a login answer is still pending.
     */
    private ActivityController<LoginActivity> controller;
    private LoginActivity activity;

    /**
     * Builds, sets up and shows LoginActivity, lets queued work run, then taps Log in on the first
     * screen. The view returned is the one of the fragment left in the container, the login form,
     * which later steps reuse.
     */
    private View openLoginScreen() {
        controller = Robolectric.buildActivity(LoginActivity.class).setup().visible();
        idle();
        activity = controller.get();
        click(current(activity, R.id.container).getView(), R.id.logInTextView);
        return current(activity, R.id.container).getView();
    }

    /**
     * Fills both fields and taps Continue. Every login in these tests starts this way, so
     * validation, the request chain and any error dialog all follow from this one click.
     */
    private void logIn(View screen, String username, String password) {
        type(screen, R.id.usernameEditText, username);
        type(screen, R.id.passwordEditText, password);
        click(screen, R.id.continueButton);
    }

    @Test
    public void loginOpensMainScreenWithSession() {
        // register gives anna the password password1, which the successful logins below rely on.
        UserRecord anna = register("anna");
        View screen = openLoginScreen();

        logIn(screen, "anna", "password1");

        // A successful chain ends by starting MainActivity, keeps the member in UserCache and
        // leaves a push token for that member on the server.
        assertEquals(MainActivity.class.getName(),
                shadowOf(application()).getNextStartedActivity().getComponent().getClassName());
        assertTrue(UserCache.isLoggedIn(application()));
        assertEquals("anna", UserCache.getUser(application()).getUsername());
        assertTrue(server.fcmTokens.containsKey(anna.id));
    }

    @Test
    public void loginErrorsAreShown() {
        UserRecord anna = register("anna");
        View screen = openLoginScreen();

        // Each kind of refusal has its own dialog title: a wrong password, an unknown username,
        // and a banned account with the right password. errorTitle closes each dialog before the
        // next try.
        logIn(screen, "anna", "wrongpassword");
        assertEquals(activity.getString(R.string.error_login_password_title), errorTitle());

        logIn(screen, "nobody", "password1");
        assertEquals(activity.getString(R.string.error_login_username_title), errorTitle());

        anna.banned = true;
        logIn(screen, "anna", "password1");
        assertEquals(activity.getString(R.string.error_login_title), errorTitle());
        // The refused login of the banned account must leave no access token stored.
        assertNull(UserCache.getAccessToken(application()));
    }

    @Test
    public void invalidFieldsSendNothing() {
        View screen = openLoginScreen();

        // The one-letter username and the five-letter password both fail the form checks. Each
        // field shows its own error, and no error dialog opens.
        logIn(screen, "a", "short");

        assertEquals(activity.getString(R.string.your_username_validation_error),
                ((EditText) screen.findViewById(R.id.usernameEditText)).getError().toString());
        assertEquals(activity.getString(R.string.invalid_password_login),
                ((EditText) screen.findViewById(R.id.passwordEditText)).getError().toString());
        assertNull(dialog(activity, ErrorDialogFragment.TAG));
    }

    @Test
    public void forgotPasswordMailsANewPasswordToRegisteredAddressOnly() {
        register("anna");
        View screen = openLoginScreen();

        // tvPassword opens the forgot-password dialog; an address nobody registered with gets an
        // error toast and no mail.
        click(screen, R.id.tvPassword);
        View dialog = dialog(activity, "ForgotPasswordDialogFragment").getView();
        type(dialog, R.id.emailEditText, "nobody@mail.example");
        click(dialog, R.id.sendButton);
        assertEquals("Error: email not registered.", ShadowToast.getTextOfLatestToast());

        type(dialog, R.id.emailEditText, "anna@mail.example");
        click(dialog, R.id.sendButton);

        assertEquals("Success! Email sent.", ShadowToast.getTextOfLatestToast());
        // The first mail in the outbox goes to anna's address and is of the password kind.
        assertEquals("anna@mail.example", server.outbox.get(0).to);
        assertEquals("password", server.outbox.get(0).kind);

        // The greedy pattern removes everything up to the last " is ", so a text ending in "is
        // abc123" yields abc123. The old password then fails, and the mailed one logs in.
        String mailed = server.outbox.get(0).text.replaceAll(".* is ", "");
        logIn(screen, "anna", "password1");
        assertEquals(activity.getString(R.string.error_login_password_title), errorTitle());
        logIn(screen, "anna", mailed);
        assertEquals(MainActivity.class.getName(),
                shadowOf(application()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void forgotUsernameMailsTheUsername() {
        register("anna");
        View screen = openLoginScreen();

        // tvUsername opens the forgot-username dialog, which records its mail under the username
        // kind.
        click(screen, R.id.tvUsername);
        View dialog = dialog(activity, "ForgotUsernameDialogFragment").getView();
        type(dialog, R.id.emailEditText, "anna@mail.example");
        click(dialog, R.id.sendButton);

        assertEquals("Success! Email sent.", ShadowToast.getTextOfLatestToast());
        assertEquals("username", server.outbox.get(0).kind);
    }

    @Test
    public void forgotDialogsTellWhyNoMailWasSent() {
        View screen = openLoginScreen();
        click(screen, R.id.tvUsername);
        View dialog = dialog(activity, "ForgotUsernameDialogFragment").getView();
        type(dialog, R.id.emailEditText, "nobody@mail.example");
        click(dialog, R.id.sendButton);
        // Unlike the toasts of the password flow, this refusal shows in the error dialog, carrying
        // the server's message text.
        assertEquals("User with nobody@mail.example not found", errorText(activity));

        // A 503 whose message is a failed host lookup is shown as the connection error string, not
        // as the raw message.
        server.fail("api/v1/auth/forget", 503, "Unable to resolve host \"service.example\": No address associated with hostname");
        click(dialog, R.id.sendButton);
        assertEquals(activity.getString(R.string.internet_connection_error), errorText(activity));
        // the answer comes after the dialog is closed
        dialog.findViewById(R.id.sendButton).performClick();
        dialog.findViewById(R.id.ivClose).performClick();
        // Runs the dismissal now so the dialog is detached before idle lets the pending answer in.
        activity.getSupportFragmentManager().executePendingTransactions();
        idle();

        click(screen, R.id.tvPassword);
        dialog = dialog(activity, "ForgotPasswordDialogFragment").getView();
        type(dialog, R.id.emailEditText, "nobody@mail.example");
        click(dialog, R.id.sendButton);
        assertEquals(activity.getString(R.string.internet_connection_error), errorText(activity));
        // No toast was shown anywhere in the test, including by the answer that arrived after the
        // close.
        assertEquals(0, ShadowToast.shownToastCount());
    }

    @Test
    public void failedLoginHidesProgressAndLetsTheUserTryAgain() {
        register("anna");
        View screen = openLoginScreen();

        // an answer without a message
        server.fail("api/v1/auth/login", 204, "");
        // A 204 with an empty body counts as a failure without a message and gets the generic
        // error title. Continue is enabled again for another try.
        logIn(screen, "anna", "password1");
        assertEquals(activity.getString(R.string.error_modal_title), errorTitle());
        assertTrue(screen.findViewById(R.id.continueButton).isEnabled());

        // the answer comes while the app is in the background
        server.failPath = null;
        // performClick instead of click, so the request stays unanswered until the activity has
        // been paused.
        type(screen, R.id.passwordEditText, "wrongpassword");
        screen.findViewById(R.id.continueButton).performClick();
        // The latest dialog right after the tap is the progress dialog shown while the login is
        // pending.
        Dialog progress = ShadowDialog.getLatestDialog();
        // Pausing before idle makes the answer arrive while the activity is in the background.
        // After resume, the progress must be gone and Continue usable.
        controller.pause();
        idle();
        controller.resume();
        assertFalse(progress.isShowing());
        assertTrue(screen.findViewById(R.id.continueButton).isEnabled());

        // a later step of the chain fails
        String[] paths = {"api/v1/account/test", "api/v1/account/firebase-token", "api/v1/account/fcm-token"};
        // Paired by index with paths: a failed account read shows ger_user_error, a failed
        // firebase-token request shows server_callback_error, and a failed push token request
        // shows login_fail.
        int[] messages = {R.string.ger_user_error, R.string.server_callback_error, R.string.login_fail};
        // Each round fails one step later in the chain, logs in again and expects that step's
        // message, the progress dialog hidden and Continue enabled. The trailing errorTitle call
        // only closes the dialog for the next round.
        for (int i = 0; i < paths.length; i++) {
            server.fail(paths[i], 204, "");
            logIn(screen, "anna", "password1");
            assertEquals(activity.getString(messages[i]), errorText(activity));
            assertFalse(progress.isShowing());
            assertTrue(screen.findViewById(R.id.continueButton).isEnabled());
            errorTitle();
        }
    }

    @Test
    public void answersAfterLeavingTheLoginScreenAreDropped() throws Exception {
        register("anna");
        // Back is pressed once the login chain has sent its account, Firebase token or push token
        // request; the first two fail, the last two succeed (no failing path)
        String[] paths = {"api/v1/account/test", "api/v1/account/firebase-token", null, null};
        // Number of runUntilNextRequest calls per round. Each call lets the request in flight be
        // answered and stops once the next one is sent, so when Back is pressed, 1 leaves the
        // account request pending, 2 the firebase-token request and 3 the push token request.
        int[] answered = {1, 2, 2, 3};
        activity = launch(LoginActivity.class);
        // Each round taps Log in on the current screen, fills the form and sends with
        // performClick, so no queued work runs before runUntilNextRequest takes over.
        for (int i = 0; i < paths.length; i++) {
            server.fail(paths[i], 404, "{\"error\":\"x\"}");
            click(screen(activity), R.id.logInTextView);
            type(screen(activity), R.id.usernameEditText, "anna");
            type(screen(activity), R.id.passwordEditText, "password1");
            screen(activity).findViewById(R.id.continueButton).performClick();
            for (int k = 0; k < answered[i]; k++) runUntilNextRequest();
            // Back comes while the held request is still unanswered; idle then delivers its answer
            // to a login screen no longer shown.
            activity.getSupportFragmentManager().popBackStackImmediate();
            idle();
        }
        // No round may start MainActivity, including the two whose chains succeed.
        assertNull(shadowOf(application()).getNextStartedActivity());
    }

    /**
     * Runs the main thread a task at a time until the app has sent its next request, which the
     * stand-in, held meanwhile, has not answered.
     */
    private void runUntilNextRequest() throws Exception {
        // Reads the static client field of ApiClient by reflection to reach its OkHttp dispatcher,
        // whose running call count shows whether a request is in flight.
        Dispatcher dispatcher = ((OkHttpClient) ReflectionHelpers.getStaticField(ApiClient.class, "client")).dispatcher();
        while (dispatcher.runningCallsCount() > 0) Thread.sleep(5);
        // First polls every 5 ms until the earlier call has finished. Then, with the server object
        // locked, it runs one main-looper task at a time until a new call is running, so the loop
        // stops right after the app enqueues its next request.
        synchronized (server) {
            while (dispatcher.runningCallsCount() == 0) shadowOf(Looper.getMainLooper()).runOneTask();
        }
    }

    /**
     * Reads the title of the current error dialog and dismisses it, idling so that the next lookup
     * by the same tag does not find this dialog again.
     */
    private String errorTitle() {
        ErrorDialogFragment dialog = (ErrorDialogFragment) dialog(activity, ErrorDialogFragment.TAG);
        String title = text(dialog.getView(), R.id.titleTextView);
        dialog.dismiss();
        idle();
        return title;
    }
}

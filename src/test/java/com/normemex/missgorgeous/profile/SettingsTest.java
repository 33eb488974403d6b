/*
 * Drives the settings screen end to end against the in-memory test server. Each test registers and
 * signs in a user, opens settings from the main menu, fills the form fields and taps buttons. It
 * then checks both the server's stored record and the message or dialog the app shows. Other tests
 * cover validation that never reaches the server, failing or empty server answers, answers that
 * arrive while the activity is paused, and answers that arrive after settings has been closed.
 */
package com.normemex.missgorgeous.profile;

import android.app.Dialog;
import android.view.View;
import android.widget.Switch;

import com.normemex.missgorgeous.AppTest;
import com.normemex.missgorgeous.R;
import com.normemex.missgorgeous.model.MenuItemType;
import com.normemex.missgorgeous.ui.activities.LoginActivity;
import com.normemex.missgorgeous.ui.dialogs.ErrorDialogFragment;
import com.normemex.missgorgeous.ui.main.MainActivity;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;


import standin.Records.UserRecord;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class SettingsTest extends AppTest {

    private UserRecord me;
    private MainActivity activity;

    /**
     * Stores the signed-in user and activity in fields, because the tests read them afterwards to
     * check the server record and the shown error text.
     */
    private View openSettings() {
        me = register("anna");
        activity = signIn(me);
        return openMenu(activity, MenuItemType.SETTINGS);
    }

    /**
     * Fills all three fields before tapping save, so one call sends a complete form; the email
     * helper below follows the same order.
     */
    private void changePassword(View settings, String current, String next, String repeat) {
        type(settings, R.id.currentPasswordEditText, current);
        type(settings, R.id.newPasswordEditText, next);
        type(settings, R.id.newPasswordAgainEditText, repeat);
        click(settings, R.id.savePasswordButton);
    }

    private void changeEmail(View settings, String current, String next, String repeat) {
        type(settings, R.id.currentEmailEditText, current);
        type(settings, R.id.newEmailEditText, next);
        type(settings, R.id.newEmailAgainEditText, repeat);
        click(settings, R.id.saveEmailButton);
    }

    @Test
    public void changePassword() {
        // A registered user's password is expected to be "password1", so this is the correct
        // current password.
        changePassword(openSettings(), "password1", "password2", "password2");
        assertEquals("password2", server.users.get(me.id).password);
        assertEquals(string(R.string.change_password_success), errorText(activity));
    }

    @Test
    public void changeEmail() {
        changeEmail(openSettings(), "anna@mail.example", "new@mail.example", "new@mail.example");
        assertEquals("new@mail.example", server.users.get(me.id).email);
        assertEquals(string(R.string.change_email_success), errorText(activity));
    }

    @Test
    public void notificationSwitchesShowAndChangeServerSettings() {
        register("bella");
        // The record fetched here is the server's own object: clearing notifyLikes before sign-in
        // changes what the screen loads, and the final asserts read the same object.
        UserRecord bella = server.users.get(1);
        bella.notifyLikes = false;
        activity = signIn(bella);
        View settings = openMenu(activity, MenuItemType.SETTINGS);
        Switch likes = settings.findViewById(R.id.settings_likes_switch);
        Switch messages = settings.findViewById(R.id.settings_messages_switch);
        assertFalse(likes.isChecked());
        assertTrue(messages.isChecked() && messages.isEnabled());

        likes.performClick();
        // Each click is followed by idle so that its request finishes before the next switch sends
        // its own.
        idle();
        messages.performClick();
        idle();

        assertTrue(bella.notifyLikes);
        assertFalse(bella.notifyMessages);
    }

    @Test
    public void deletedAccountCanNoLongerLogIn() {
        click(openSettings(), R.id.deleteAccountButton);
        // Confirms in the delete dialog; the server must then no longer hold the user's id.
        click(dialog(activity, "DeleteAccountDialogFragment").getView(), R.id.btAction);
        assertFalse(server.users.containsKey(me.id));

        // The cast asserts that the activity started after deletion is the login screen.
        LoginActivity login = (LoginActivity) launchStarted();
        click(current(login, R.id.container).getView(), R.id.logInTextView);
        View form = current(login, R.id.container).getView();
        type(form, R.id.usernameEditText, "anna");
        type(form, R.id.passwordEditText, "password1");
        click(form, R.id.continueButton);
        // Signing in with the old username and password must now fail with the login-username
        // error.
        assertEquals(string(R.string.error_login_username_title),
                text(dialog(login, "ErrorDialogFragment").getView(), R.id.titleTextView));
    }

    @Test
    public void passwordChecksStopBeforeTheServer() {
        View settings = openSettings();
        // A current password of "short" fails the local check, so the error sits on the field
        // itself instead of a dialog.
        changePassword(settings, "short", "password2", "password2");
        assertEquals(string(R.string.invalid_password),
                ((android.widget.EditText) settings.findViewById(R.id.currentPasswordEditText)).getError().toString());
        // Here the new and repeated passwords differ ("password2" against "password3").
        changePassword(settings, "password1", "password2", "password3");
        assertEquals(string(R.string.password_match_error), errorText(activity));
        // The stored password is unchanged, which shows that neither attempt reached the server.
        assertEquals("password1", server.users.get(me.id).password);
    }

    @Test
    public void wrongCurrentPasswordIsReported() {
        changePassword(openSettings(), "password9", "password2", "password2");
        assertEquals(string(R.string.incorrect_current_password), errorText(activity));
        assertEquals("password1", server.users.get(me.id).password);
    }

    @Test
    public void emailChecksAndTakenEmail() {
        register("bella");
        View settings = openSettings();
        changeEmail(settings, "other@mail.example", "new@mail.example", "new@mail.example");
        assertEquals(string(R.string.incorrect_current_email), errorText(activity));
        changeEmail(settings, "anna@mail.example", "bella@mail.example", "bella@mail.example");
        // A taken email surfaces the server's own message as-is, not a resource string.
        assertEquals("This email is already in use. Please choose another.", errorText(activity));
        assertEquals("anna@mail.example", server.users.get(me.id).email);
    }

    /** Taps the button; the app is in the background until the server has answered. */
    private void tapWhilePaused(View root, int button) {
        root.findViewById(button).performClick();
        // The dialog is captured right after the tap, while the progress shown by that tap is
        // still the latest dialog.
        Dialog progress = ShadowDialog.getLatestDialog();
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(activity);
        // Runs pending work while the activity is paused, so the server answer is delivered in the
        // background.
        idle();
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(activity);
        assertFalse(progress.isShowing());
    }

    @Test
    public void answersArrivingInTheBackgroundHideTheProgress() {
        register("bella");
        View settings = openSettings();
        // The first attempt uses a wrong current password, so both a failing and a succeeding
        // answer are checked while paused.
        type(settings, R.id.currentPasswordEditText, "password9");
        type(settings, R.id.newPasswordEditText, "password2");
        type(settings, R.id.newPasswordAgainEditText, "password2");
        tapWhilePaused(settings, R.id.savePasswordButton);
        type(settings, R.id.currentPasswordEditText, "password1");
        tapWhilePaused(settings, R.id.savePasswordButton);
        assertEquals("password2", server.users.get(me.id).password);

        type(settings, R.id.currentEmailEditText, "anna@mail.example");
        // The first email attempt asks for an address already in use, so it fails before the
        // accepted change below.
        type(settings, R.id.newEmailEditText, "bella@mail.example");
        type(settings, R.id.newEmailAgainEditText, "bella@mail.example");
        tapWhilePaused(settings, R.id.saveEmailButton);
        type(settings, R.id.newEmailEditText, "new@mail.example");
        type(settings, R.id.newEmailAgainEditText, "new@mail.example");
        tapWhilePaused(settings, R.id.saveEmailButton);
        assertEquals("new@mail.example", server.users.get(me.id).email);

        // The delete request fails with 404, so the progress must also be hidden after an error
        // answer.
        server.fail("api/v1/account", 404, "{\"error\":\"x\"}");
        click(settings, R.id.deleteAccountButton);
        tapWhilePaused(dialog(activity, "DeleteAccountDialogFragment").getView(), R.id.btAction);
    }

    @Test
    public void failuresWithoutAMessageShowTheirErrors() {
        View settings = openSettings();
        // Status 204 with an empty body is a failure without a message; each endpoint must then
        // fall back to its own resource string.
        server.fail("api/v1/account/change/password", 204, "");
        changePassword(settings, "password1", "password2", "password2");
        assertEquals(string(R.string.incorrect_current_password), errorText(activity));
        server.fail("api/v1/account/change/email", 204, "");
        changeEmail(settings, "anna@mail.example", "new@mail.example", "new@mail.example");
        assertEquals(string(R.string.mail_change_fail), errorText(activity));
        server.fail("api/v1/account/change/notify", 204, "");
        Switch likes = settings.findViewById(R.id.settings_likes_switch);
        Switch messages = settings.findViewById(R.id.settings_messages_switch);
        likes.performClick();
        messages.performClick();
        idle();
        // After the failed notification update, both switches are enabled again.
        assertTrue(likes.isEnabled() && messages.isEnabled());
        settings = openMenu(activity, MenuItemType.SETTINGS);
        // Opening settings again while the notify endpoint still fails leaves the likes switch
        // disabled.
        assertFalse(settings.findViewById(R.id.settings_likes_switch).isEnabled());

        server.fail("api/v1/account", 204, "");
        click(settings, R.id.deleteAccountButton);
        click(dialog(activity, "DeleteAccountDialogFragment").getView(), R.id.btAction);
        assertEquals(string(R.string.failed_to_delete_account), errorText(activity));
    }

    @Test
    public void answersAfterLeavingSettingsAreDropped() {
        View settings = openSettings();
        // The path ends with a slash, and the body is a host-resolution message, so the answer is
        // a 503 failure.
        server.fail("api/v1/account/change/notify/", 503,
                "Unable to resolve host \"appserver.example\": No address associated with hostname");
        settings.findViewById(R.id.settings_likes_switch).performClick();
        settings.findViewById(R.id.settings_messages_switch).performClick();
        // Leaves settings at once, so the idle below delivers both failing answers after the
        // screen is gone.
        activity.getSupportFragmentManager().popBackStackImmediate();
        idle();
        // the settings themselves arrive after leaving
        openMenuAndLeave(activity, MenuItemType.SETTINGS);
        // Answers for a closed settings screen are dropped, so no error dialog appears.
        assertNull(dialog(activity, ErrorDialogFragment.TAG));
    }
}

/*
 * Checks the sign-up steps of LoginActivity against the test server. One test walks every step
 * from the first screen; the others put a draft into RegistrationUserCache and open a single step
 * fragment directly. Leaving a step right after its request is sent must drop the late answer, and
 * failed answers must show the matching error. Each test sets the activity field with launch
 * before screen, open or the photo helpers use it.
 */
package com.normemex.missgorgeous.login;

import android.Manifest;
import android.app.Activity;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.normemex.missgorgeous.AppTest;
import com.normemex.missgorgeous.R;
import com.google.gson.Gson;
import com.normemex.missgorgeous.model.User;
import com.normemex.missgorgeous.ui.activities.LoginActivity;
import com.normemex.missgorgeous.ui.dialogs.ErrorDialogFragment;
import com.normemex.missgorgeous.ui.fragments.login.AddPhotosFragment;
import com.normemex.missgorgeous.ui.fragments.login.InterestsFragment;
import com.normemex.missgorgeous.ui.fragments.login.YourEmailFragment;
import com.normemex.missgorgeous.ui.fragments.login.YourNameFragment;
import com.normemex.missgorgeous.ui.main.MainActivity;
import com.normemex.missgorgeous.utils.RegistrationUserCache;
import com.normemex.missgorgeous.utils.UserCache;
import com.soundcloud.android.crop.Crop;

import org.junit.Test;

import standin.Records.UserRecord;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class RegistrationTest extends AppTest {

    private LoginActivity activity;

    /**
     * JSON error body sent with the forced 404 failures.
     */
    private static final String ERROR = "{\"error\":\"x\"}";

    /**
     * The view of whichever step fragment is in the container right now.
     */
    private View screen() {
        return current(activity, R.id.container).getView();
    }

    /** Keeps what the earlier steps save for the user, as going back and forth leaves it. */
    private static void saveDraft(String username) {
        // Builds the draft with Gson from JSON text that has the username spliced in, so the email
        // becomes that username at mail.example. The draft also carries name, gender, interests,
        // password, city, country and birthday.
        RegistrationUserCache.updateUser(application(), new Gson().fromJson("{\"username\":\"" + username
                + "\",\"first_name\":\"Anna\",\"last_name\":\"Smith\",\"gender\":\"female\",\"interests\":{\"chat\":true},"
                + "\"email\":\"" + username + "@mail.example\",\"password\":\"password1\",\"city_id\":\"ChIJparis01\","
                + "\"country\":\"FR\",\"birthday\":\"1990-05-20\"}", User.class));
    }

    private void open(Fragment step) {
        // Shows the step in the container and idles, so its view exists and its start-up requests
        // have been answered.
        activity.replaceFragment(step, true);
        idle();
    }

    private void openPhotosStep(String username) {
        saveDraft(username);
        open(new AddPhotosFragment());
        // Read-storage access is granted before the picks, which go through pickPhoto for each of
        // the first three slots.
        shadowOf(application()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        for (int i = 0; i < 3; i++) {
            clickItem(screen().findViewById(R.id.recyclerView), i);
            pickPhoto(activity);
        }
    }

    /** Taps Continue and goes back before the answer comes. */
    private void leaveBeforeAnswer() {
        // performClick does not idle, so popping the back stack at once leaves the step before its
        // request is answered; idle then lets the answer in.
        screen().findViewById(R.id.continueButton).performClick();
        activity.getSupportFragmentManager().popBackStackImmediate();
        idle();
    }

    @Test
    public void answersAfterLeavingAStepAreDropped() {
        activity = launch(LoginActivity.class);
        saveDraft("anna");

        // the restored city's place lookup
        activity.replaceFragment(new YourEmailFragment(), true);
        // Running the transaction starts the email step, whose saved city_id sends the place
        // lookup. Popping at once leaves the step before idle delivers the answer.
        activity.getSupportFragmentManager().executePendingTransactions();
        activity.getSupportFragmentManager().popBackStackImmediate();
        idle();

        // The username and email checks are forced to fail, and each step is left before its
        // answer comes.
        server.fail("api/v1/auth/register/check/username", 404, ERROR);
        open(new YourNameFragment());
        leaveBeforeAnswer();
        server.fail("api/v1/auth/register/check/email", 404, ERROR);
        open(new YourEmailFragment());
        leaveBeforeAnswer();

        // the upload of a cropped photo
        server.failPath = null;
        openPhotosStep("anna");
        server.fail("api/v1/auth/register/upload", 404, ERROR);
        // Hands a successful crop result with no data straight to the step, which starts the
        // upload forced to fail; Back follows before idle.
        current(activity, R.id.container).onActivityResult(Crop.REQUEST_CROP, Activity.RESULT_OK, null);
        activity.getSupportFragmentManager().popBackStackImmediate();
        idle();

        // the registration, failing and then succeeding (no failing path)
        for (String failing : new String[] {"api/v1/auth/register", null}) {
            // Each round first clears the failure so the photo step's start-up and picks are not
            // refused. It then sets the registration failure, which is null in the second round.
            server.failPath = null;
            openPhotosStep("anna");
            server.fail(failing, 404, ERROR);
            leaveBeforeAnswer();
        }
        // Not even the registration answered with success after leaving may store an access token.
        assertNull(UserCache.getAccessToken(application()));
    }

    @Test
    public void failedAnswersAreShown() {
        activity = launch(LoginActivity.class);
        saveDraft("anna");

        // the username check answers without a message
        server.fail("api/v1/auth/register/check/username", 204, "");
        open(new YourNameFragment());
        // An empty 204 from the username check is shown as server_callback_error.
        click(screen(), R.id.continueButton);
        assertEquals(string(R.string.server_callback_error), errorText(activity));
        // Closed so that the next errorText call reads the dialog of the next failure.
        dialog(activity, ErrorDialogFragment.TAG).dismiss();

        // the new member's account cannot be read: no connection, then a plain-text error
        server.failPath = null;
        // Continue on the photo step registers and then reads the new account; only the account
        // read is made to fail.
        openPhotosStep("anna");
        // A 503 whose message is a failed host lookup maps to the connection error and hides the
        // progress.
        server.fail("api/v1/account/test", 503, "Unable to resolve host \"app.example\": No address associated with hostname");
        click(screen(), R.id.continueButton);
        assertEquals(string(R.string.internet_connection_error), errorText(activity));
        assertFalse(progressShowing());
        dialog(activity, ErrorDialogFragment.TAG).dismiss();

        server.failPath = null;
        // A new username for the second run, as the first got past registration before its account
        // read failed.
        openPhotosStep("bella");
        // Any other failure text from the account read closes LoginActivity instead of showing a
        // dialog.
        server.fail("api/v1/account/test", 503, "Service unavailable");
        click(screen(), R.id.continueButton);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void newMemberRegistersThroughAllSteps() {
        activity = launch(LoginActivity.class);
        // Join us on the first screen leads to the name step, filled here with a female member.
        click(screen(), R.id.joinUsTextView);

        type(screen(), R.id.firstNameEditText, "Anna");
        type(screen(), R.id.lastNameEditText, "Smith");
        type(screen(), R.id.usernameEditText, "anna");
        click(screen(), R.id.femaleButton);
        click(screen(), R.id.continueButton);

        assertTrue(current(activity, R.id.container) instanceof InterestsFragment);
        // Picks the chat and gifts interests; the server record is later checked for gifts.
        click(screen(), R.id.chatButton);
        click(screen(), R.id.giftsButton);
        click(screen(), R.id.continueButton);

        assertTrue(current(activity, R.id.container) instanceof YourEmailFragment);
        type(screen(), R.id.emailEditText, "anna@mail.example");
        type(screen(), R.id.passwordEditText, "password1");
        type(screen(), R.id.passwordConfirmEditText, "password1");
        // The city comes from the place picker, and the birthday from the date picker's set button
        // without changing its date.
        click(screen(), R.id.cityTextView);
        pickPlace(activity, "Paris");
        click(screen(), R.id.birthdayTextView);
        click(dialog(activity, "DialogFragmentDatePicker").getView(), R.id.dialogFragmentDateSetUpButton);
        click(screen(), R.id.continueButton);

        assertTrue(current(activity, R.id.container) instanceof AddPhotosFragment);
        // Storage access is granted before the three photo slots are filled, as in openPhotosStep.
        shadowOf(application()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        for (int i = 0; i < 3; i++) {
            clickItem(screen().findViewById(R.id.recyclerView), i);
            pickPhoto(activity);
        }
        click(screen(), R.id.continueButton);

        // Continue on the photo step registers; the checks then look up the stored member on the
        // server by the id cached in UserCache.
        assertTrue(launchStarted() instanceof MainActivity);
        UserRecord anna = server.users.get(UserCache.getUser(application()).getId());
        assertEquals("anna", anna.username);
        assertEquals("ChIJparis01", anna.cityId);
        assertEquals("FR", anna.country);
        assertEquals(Boolean.TRUE, anna.interests.get("gifts"));
        // Three photos on the server belong to the new member, one per picked slot.
        assertEquals(3, server.photos.values().stream().filter(p -> p.ownerId == anna.id).count());

        // the session is kept: the next start goes straight to the main screen
        assertTrue(server.fcmTokens.containsKey(anna.id));
        // A fresh LoginActivity with the kept session starts MainActivity straight away.
        launch(LoginActivity.class);
        assertEquals(MainActivity.class.getName(),
                shadowOf(application()).getNextStartedActivity().getComponent().getClassName());
    }
}

package com.normemex.missgorgeous.login;

import android.Manifest;
import android.view.View;

import com.normemex.missgorgeous.AppTest;
import com.normemex.missgorgeous.R;
import com.normemex.missgorgeous.ui.activities.LoginActivity;
import com.normemex.missgorgeous.ui.fragments.login.AddPhotosFragment;
import com.normemex.missgorgeous.ui.fragments.login.InterestsFragment;
import com.normemex.missgorgeous.ui.fragments.login.YourEmailFragment;
import com.normemex.missgorgeous.ui.main.MainActivity;
import com.normemex.missgorgeous.utils.UserCache;

import org.junit.Test;

import standin.Records.UserRecord;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class RegistrationTest extends AppTest {

    private LoginActivity activity;

    private View screen() {
        return current(activity, R.id.container).getView();
    }

    @Test
    public void newMemberRegistersThroughAllSteps() {
        activity = launch(LoginActivity.class);
        click(screen(), R.id.joinUsTextView);

        type(screen(), R.id.firstNameEditText, "Anna");
        type(screen(), R.id.lastNameEditText, "Smith");
        type(screen(), R.id.usernameEditText, "anna");
        click(screen(), R.id.femaleButton);
        click(screen(), R.id.continueButton);

        assertTrue(current(activity, R.id.container) instanceof InterestsFragment);
        click(screen(), R.id.chatButton);
        click(screen(), R.id.giftsButton);
        click(screen(), R.id.continueButton);

        assertTrue(current(activity, R.id.container) instanceof YourEmailFragment);
        type(screen(), R.id.emailEditText, "anna@mail.example");
        type(screen(), R.id.passwordEditText, "password1");
        type(screen(), R.id.passwordConfirmEditText, "password1");
        click(screen(), R.id.cityTextView);
        pickPlace(activity, "Paris");
        click(screen(), R.id.birthdayTextView);
        click(dialog(activity, "DialogFragmentDatePicker").getView(), R.id.dialogFragmentDateSetUpButton);
        click(screen(), R.id.continueButton);

        assertTrue(current(activity, R.id.container) instanceof AddPhotosFragment);
        shadowOf(application()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        for (int i = 0; i < 3; i++) {
            clickItem(screen().findViewById(R.id.recyclerView), i);
            pickPhoto(activity);
        }
        click(screen(), R.id.continueButton);

        assertTrue(launchStarted() instanceof MainActivity);
        UserRecord anna = server.users.get(UserCache.getUser(application()).getId());
        assertEquals("anna", anna.username);
        assertEquals("ChIJparis01", anna.cityId);
        assertEquals("FR", anna.country);
        assertEquals(Boolean.TRUE, anna.interests.get("gifts"));
        assertEquals(3, server.photos.values().stream().filter(p -> p.ownerId == anna.id).count());

        // the session is kept: the next start goes straight to the main screen
        assertTrue(server.fcmTokens.containsKey(anna.id));
        launch(LoginActivity.class);
        assertEquals(MainActivity.class.getName(),
                shadowOf(application()).getNextStartedActivity().getComponent().getClassName());
    }
}

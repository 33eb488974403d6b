/*
 * Tests the My Info edit screen reached from the profile. It checks that loaded values display,
 * that edits made through text, picker and place dialogs are saved to the server and shown back on
 * the profile, and that cleared values stay cleared. It also covers dialogs and server answers
 * that arrive across activity recreation or after a failed load. openMyInfo registers the user,
 * seeds two extra-info values on the server, signs in and opens the screen. It also sets me and
 * activity for the other helpers and tests.
 */
package com.normemex.missgorgeous.profile;

import android.view.View;
import android.widget.NumberPicker;

import com.normemex.missgorgeous.AppTest;
import com.normemex.missgorgeous.R;
import com.normemex.missgorgeous.ui.dialogs.EnterTextDialogFragment;
import com.normemex.missgorgeous.ui.dialogs.options.picker.StringPickerDialog;
import com.normemex.missgorgeous.ui.main.MainActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import standin.Records.UserRecord;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class MyInfoTest extends AppTest {

    private UserRecord me;
    private MainActivity activity;

    private View openMyInfo() {
        me = register("anna");
        // Seeded on the server before sign-in so the screen loads them. Unset entries such as
        // drinking show "---".
        server.users.get(me.id).extraInfo.put("music", "Jazz");
        server.users.get(me.id).extraInfo.put("about_me", "Hello there");
        activity = signIn(me);
        click(activity.findViewById(R.id.footer), R.id.footerProfileButton);
        click(current(activity, R.id.container).getView(), R.id.myInfoButton);
        return current(activity, R.id.container).getView();
    }

    /**
     * The name is edited in a separate text dialog found by its tag, and Done hands the text back
     * to the screen.
     */
    private void enterName(View info, String name) {
        click(info, R.id.nameTextView);
        View dialog = dialog(activity, EnterTextDialogFragment.TAG).getView();
        type(dialog, R.id.editText, name);
        click(dialog, R.id.doneButton);
    }

    @Test
    public void editedInfoIsSavedAndShownOnMyProfile() {
        View info = openMyInfo();
        assertEquals("Jazz", text(info, R.id.tvMusicValue));
        assertEquals("Hello there", text(info, R.id.etAboutMe));
        assertEquals("---", text(info, R.id.tvDrinkingValue));

        enterName(info, "Bella");
        click(info, R.id.tvDrinkingValue);
        View picker = dialog(activity, StringPickerDialog.TAG).getView();
        // the choices from the server's options, after the "---" the screen puts first
        ((NumberPicker) picker.findViewById(R.id.npOptions)).setValue(1);
        click(picker, R.id.doneButton);
        // Toggles the fun interest, saved below as true.
        click(info, R.id.funButton);
        click(info, R.id.addressTextView);
        // A place picked for the address is saved as a city id and a country code. The dream
        // destination is saved as its full text.
        pickPlace(activity, "Rome");
        click(info, R.id.tvDreamDestination);
        pickPlace(activity, "Tokyo");
        click(info, R.id.infoSaveButton);

        UserRecord saved = server.users.get(me.id);
        assertEquals("Bella", saved.firstName);
        assertEquals("Never", saved.extraInfo.get("drinking"));
        // Music was not touched, so it keeps its seeded value.
        assertEquals("Jazz", saved.extraInfo.get("music"));
        assertTrue(saved.interests.get("fun"));
        assertEquals("ChIJrome01", saved.cityId);
        assertEquals("IT", saved.country);
        assertEquals("Tokyo, Japan", saved.extraInfo.get("destination"));
        // Saving returns to the profile, which shows the new name and city.
        View profile = current(activity, R.id.container).getView();
        assertEquals("Bella", text(profile, R.id.nameTextView));
        assertEquals("Rome, Italy", text(profile, R.id.addressTextView));
    }

    @Test
    public void clearedValuesStayClearedAfterSaving() {
        View info = openMyInfo();
        click(info, R.id.tvMusicValue);
        View picker = dialog(activity, StringPickerDialog.TAG).getView();
        ((NumberPicker) picker.findViewById(R.id.npOptions)).setValue(0);
        click(picker, R.id.doneButton);
        type(info, R.id.etAboutMe, "");
        click(info, R.id.infoSaveButton);

        // Reopening My Info reloads the values, so the checks below see what the save stored.
        click(current(activity, R.id.container).getView(), R.id.myInfoButton);
        info = current(activity, R.id.container).getView();
        assertEquals("---", text(info, R.id.tvMusicValue));
        assertEquals("", text(info, R.id.etAboutMe));
    }

    @Test
    public void pickerShownOverRotationCloses() {
        click(openMyInfo(), R.id.tvMusicValue);
        activity = recreate(activity);
        // After recreation the picker is found again by its tag, and Done still dismisses it.
        click(dialog(activity, StringPickerDialog.TAG).getView(), R.id.doneButton);
        assertNull(dialog(activity, StringPickerDialog.TAG));
    }

    @Test
    public void invalidNameIsRefused() {
        View info = openMyInfo();
        enterName(info, "B");
        assertEquals("Name is not valid", ShadowToast.getTextOfLatestToast());
        click(info, R.id.infoSaveButton);
        // The one-letter name was refused, so the save keeps the first name given at registration.
        assertEquals("Nameanna", server.users.get(me.id).firstName);
    }

    @Test
    public void missingBirthdayShowsAgeZero() {
        // A user registered with a null birthday shows an age of 0 on both the profile and My
        // Info.
        activity = signIn(register("anna", null));
        click(activity.findViewById(R.id.footer), R.id.footerProfileButton);
        View profile = current(activity, R.id.container).getView();
        assertEquals("0", text(profile, R.id.ageTextView));

        click(profile, R.id.myInfoButton);
        assertEquals("0", text(current(activity, R.id.container).getView(), R.id.ageTextView));
    }

    @Test
    public void answersAfterRotationAndAFailedLoadAreSafe() {
        View info = openMyInfo();
        enterName(info, "Bella");
        // The save is tapped and the activity recreated before idle(). Its answer therefore
        // arrives at the new activity, and the name is still stored.
        info.findViewById(R.id.infoSaveButton).performClick();
        activity = recreate(activity);
        idle();
        assertEquals("Bella", server.users.get(me.id).firstName);

        // From here the info load fails; Cancel returns to the profile, and My Info is opened
        // again.
        server.fail("api/v1/account/info", 404, "{\"error\":\"x\"}");
        click(screen(activity), R.id.infoCancelButton);
        screen(activity).findViewById(R.id.myInfoButton).performClick();
        // Runs the pending transaction so the My Info fragment exists, with its load started,
        // before recreation.
        activity.getSupportFragmentManager().executePendingTransactions();
        activity = recreate(activity);
        idle();
        // the load failed, so there is nothing to save
        click(screen(activity), R.id.infoSaveButton);
        // Music keeps "Jazz", so the save after the failed load overwrote nothing.
        assertEquals("Jazz", server.users.get(me.id).extraInfo.get("music"));
    }
}

/*
 * Tests the profile screen opened from the footer. It checks the account fields, the VIP block and
 * the photo slider, and that the favourites button opens favourites. It also covers uploads
 * through the slider's add tile, with and without recreation during the crop. Last, it checks that
 * a failed account load arriving after Back leaves the main page in place.
 */
package com.normemex.missgorgeous.profile;

import android.Manifest;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.normemex.missgorgeous.AppTest;
import com.normemex.missgorgeous.R;
import com.normemex.missgorgeous.controllers.ProfileSliderRecyclerAdapter;
import com.normemex.missgorgeous.ui.fragments.main.FavouritesFragment;
import com.normemex.missgorgeous.ui.fragments.main.MainPageFragment;
import com.normemex.missgorgeous.ui.main.MainActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

import java.time.LocalDate;
import java.time.Period;

import standin.Records.UserRecord;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MyProfileTest extends AppTest {

    private View openProfile(MainActivity activity) {
        click(activity.findViewById(R.id.footer), R.id.footerProfileButton);
        return current(activity, R.id.container).getView();
    }

    @Test
    public void profileShowsAccountVipBlockAndPhotos() {
        UserRecord me = register("anna");
        vip(me);
        MainActivity activity = signIn(me);
        View profile = openProfile(activity);

        // Name, birthday and city are the ones register gives this user.
        assertEquals("Nameanna", text(profile, R.id.nameTextView));
        assertEquals("anna", text(profile, R.id.usernameTextView));
        // Age in whole years from the birthday to today, as the screen counts it.
        int age = Period.between(LocalDate.parse("1990-05-20"), LocalDate.now()).getYears();
        assertEquals(String.valueOf(age), text(profile, R.id.ageTextView));
        assertEquals("Paris, France", text(profile, R.id.addressTextView));
        // A VIP user gets exactly one child view in the dynamic block.
        assertEquals(1, ((ViewGroup) profile.findViewById(R.id.profileDynamicBlock)).getChildCount());
        // three photos and the add tile
        assertEquals(4, ((RecyclerView) profile.findViewById(R.id.publicPhotosRecyclerView)).getAdapter().getItemCount());

        click(profile, R.id.myFavoritesButton);
        assertTrue(current(activity, R.id.container) instanceof FavouritesFragment);
    }

    @Test
    public void quickUploadPutsTheNewPhotoFirst() {
        UserRecord me = register("anna");
        shadowOf(application()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        MainActivity activity = signIn(me);
        View profile = openProfile(activity);
        RecyclerView slider = profile.findViewById(R.id.publicPhotosRecyclerView);

        // Tile 3 is the add tile after three photos. The upload gets id 4, the adapter puts it
        // first, and the slider grows to five tiles.
        clickItem(slider, 3);
        pickPhoto(activity);

        assertEquals(4, server.photos.size());
        ProfileSliderRecyclerAdapter adapter = (ProfileSliderRecyclerAdapter) slider.getAdapter();
        assertEquals(5, adapter.getItemCount());
        assertEquals(4, adapter.getPhotos().get(0).getId());

        // the screen is rotated while the crop screen is open
        clickItem(slider, 4);
        ShadowActivity.IntentForResult crop = answerPick(activity);
        activity = recreate(activity);
        answerCrop(activity, crop);
        idle();
        // The crop answered on the recreated activity still uploads, making five photos.
        assertEquals(5, server.photos.size());
    }

    @Test
    public void accountFailureAfterBackFromTheProfileIsIgnored() {
        MainActivity activity = signIn(register("anna"));
        // The profile's account request will fail. The profile is opened, then popped before
        // idle(), so the failure arrives after leaving and the main page stays current.
        server.fail("api/v1/account/test", 404, "{\"error\":\"x\"}");
        activity.findViewById(R.id.footerProfileButton).performClick();
        activity.getSupportFragmentManager().executePendingTransactions();
        activity.getSupportFragmentManager().popBackStackImmediate();
        idle();
        assertTrue(current(activity, R.id.container) instanceof MainPageFragment);
    }
}

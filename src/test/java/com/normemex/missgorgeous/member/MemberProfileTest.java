/*
 * Drives another member's profile through the UI of a signed-in MainActivity under Robolectric,
 * against a server object whose collections (users, photos, trips, activities, complaints,
 * channels) the tests fill before they act and read afterwards. Each test registers users and
 * calls openProfile, which signs in and taps the first row of the main list. It then presses the
 * profile's buttons and asserts on views, dialogs, toasts and stored records. The helpers share
 * the activity field, which openProfile or signIn sets and which screen, back and tapAndLeave
 * read, so those helpers must come after it. The later tests set up failures with server.fail and
 * check the error dialogs and toasts, that button state is unchanged, and that answers arriving
 * after the user has left a screen show nothing.
 */
package com.normemex.missgorgeous.member;

import android.app.Dialog;
import android.graphics.BlurMaskFilter;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.normemex.missgorgeous.AppTest;
import com.normemex.missgorgeous.R;
import com.normemex.missgorgeous.controllers.ProfileSliderRecyclerAdapter;
import com.normemex.missgorgeous.ui.dialogs.BlockReportDialogFragment;
import com.normemex.missgorgeous.ui.dialogs.ErrorDialogFragment;
import com.normemex.missgorgeous.ui.fragments.main.MainPageFragment;
import com.normemex.missgorgeous.ui.fragments.main.MyAccountFragment;
import com.normemex.missgorgeous.ui.fragments.main.OtherPrivateAlbumFragment;
import com.normemex.missgorgeous.ui.fragments.main.OtherProfileFragment;
import com.normemex.missgorgeous.ui.fragments.main.OtherProfileInfoFragment;
import com.normemex.missgorgeous.ui.fragments.main.OtherProfileTripsFragment;
import com.normemex.missgorgeous.ui.fragments.main.OtherPublicAlbumFragment;
import com.normemex.missgorgeous.ui.main.MainActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;
import java.time.Period;

import standin.Records.ActivityRecord;
import standin.Records.Complaint;
import standin.Records.PhotoRecord;
import standin.Records.TripRecord;
import standin.Records.UserRecord;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The jobs on another member's profile, each reached the way a user does: a tap on the member in
 * the main page list, then the profile's buttons.
 */
public class MemberProfileTest extends AppTest {

    /**
     * Set by openProfile, or by signIn directly in tests that must not assert the profile opened;
     * null until then, so screen, back and tapAndLeave cannot run first.
     */
    MainActivity activity;

    /** Signs me in and taps the first member of the main page list: that member's profile. */
    View openProfile(UserRecord me) {
        activity = signIn(me);
        // In these tests the other registered member is expected in row 0, so the profile opened
        // is that member's and not the signed-in user's.
        itemView(activity.findViewById(R.id.recyclerUsers), 0).performClick();
        // Lets the work queued by the click run, so the member request and the fragment change
        // have finished before the check below.
        idle();
        // Fails here when the member request fails, because the container then keeps the main
        // page, as memberGoneFromServerShowsErrorInsteadOfProfile shows.
        assertTrue(current(activity, R.id.container) instanceof OtherProfileFragment);
        return screen();
    }

    /**
     * Fetch the screen again after any navigation; the tests look up a new view after going back
     * instead of reusing one taken earlier.
     */
    View screen() {
        return screen(activity);
    }

    static String dialogText(MainActivity activity, String tag, int id) {
        return text(dialog(activity, tag).getView(), id);
    }

    /** The image Glide put into the view, waiting up to 5 s for its loader threads. */
    static Drawable loaded(ImageView view) throws InterruptedException {
        // Waits at most 500 rounds of 10 ms, so 500 × 10 ms = 5 s, and runs idle each round so
        // main-thread callbacks can set the drawable; returns null if none arrived in time.
        for (int i = 0; i < 500 && view.getDrawable() == null; i++) {
            Thread.sleep(10);
            idle();
        }
        return view.getDrawable();
    }

    @Test
    public void viewsMemberProfile() throws InterruptedException {
        UserRecord anna = register("anna");
        vip(anna);
        UserRecord me = register("me");
        View profile = openProfile(me);

        // Expected texts come from the record register builds for anna, whose display name carries
        // the prefix "Name".
        assertEquals("Nameanna", text(profile, R.id.nameTextView));
        assertEquals("anna", text(profile, R.id.usernameTextView));
        // The expected age is computed the same way from the same birth date, so the check holds
        // whatever day it runs; getYears counts whole years, one less on the day before the
        // birthday.
        assertEquals(String.valueOf(Period.between(LocalDate.parse("1990-05-20"), LocalDate.now()).getYears()),
                text(profile, R.id.ageTextView));
        assertEquals("Paris, France", text(profile, R.id.addressTextView));
        assertNotNull(loaded(profile.findViewById(R.id.avatarImageView)));
        assertEquals(1, ((ViewGroup) profile.findViewById(R.id.profileDynamicBlock)).getChildCount());
        // Takes the first record the map yields, relying on the profile view being the only
        // activity logged so far.
        ActivityRecord viewed = server.activities.values().iterator().next();
        assertEquals("viewed_my_profile", viewed.type);
        assertEquals(anna.id, viewed.userId);
        assertEquals(me.id, viewed.actorId);
    }

    @Test
    public void addsAndRemovesFavourite() {
        UserRecord anna = register("anna");
        UserRecord me = register("me");
        View profile = openProfile(me);

        click(profile, R.id.favoriteButtonId);
        assertTrue(profile.findViewById(R.id.favoriteButtonId).isSelected());
        assertTrue(me.favorites.contains(anna.id));

        // the state stays after a visit to the member's info
        click(profile, R.id.infoButton);
        activity.onBackPressed();
        idle();
        // The view is fetched again because the profile screen is built anew after Back.
        profile = screen();
        assertTrue(profile.findViewById(R.id.favoriteButtonId).isSelected());
        click(profile, R.id.favoriteButtonId);
        assertFalse(profile.findViewById(R.id.favoriteButtonId).isSelected());
        assertTrue(me.favorites.isEmpty());
    }

    @Test
    public void memberInfoIsBlurredForStandardUser() {
        UserRecord anna = register("anna");
        // The real value a VIP would see; for a standard user the text must read "150" under a
        // blur mask, so the check also shows the real value is not in the text.
        anna.extraInfo.put("height", "170 cm");
        click(openProfile(register("me")), R.id.infoButton);
        assertTrue(current(activity, R.id.container) instanceof OtherProfileInfoFragment);
        TextView height = screen().findViewById(R.id.tvHeightValue);

        assertEquals("150", height.getText().toString());
        assertTrue(height.getPaint().getMaskFilter() instanceof BlurMaskFilter);
        assertEquals(View.VISIBLE, screen().findViewById(R.id.infoPopup).getVisibility());
        // The popup's button is the way out of the refusal, leading to the account screen.
        click(screen(), R.id.buyVipButton);
        assertTrue(current(activity, R.id.container) instanceof MyAccountFragment);
    }

    @Test
    public void blocksAndReportsMember() {
        UserRecord anna = register("anna");
        UserRecord me = register("me");
        click(openProfile(me), R.id.infoButton);
        click(screen(), R.id.blockReportImageButton);
        View dialog = dialog(activity, BlockReportDialogFragment.TAG).getView();

        ((RadioGroup) dialog.findViewById(R.id.reportRadioGroup)).getChildAt(1).performClick();
        click(dialog, R.id.reportButton);
        Complaint complaint = server.complaints.get(0);
        assertEquals(me.id, complaint.reporterId);
        assertEquals(anna.id, complaint.userId);
        assertEquals(1, complaint.reason);

        // The dialog stays open after the report, so blocking uses the same view.
        click(dialog, R.id.blockButton);
        assertTrue(me.blacklist.contains(anna.id));
        click(dialog, R.id.ivClose);
        click(activity.findViewById(R.id.footer), R.id.footerMainButton);
        // A count of 0 shows that the blocked member is filtered out and that the list holds no
        // one else, since the signed-in user is not listed.
        assertEquals(0, ((RecyclerView) activity.findViewById(R.id.recyclerUsers)).getAdapter().getItemCount());
    }

    @Test
    public void reportOfAMemberWhoLeftShowsTheError() {
        UserRecord anna = register("anna");
        click(openProfile(register("me")), R.id.infoButton);
        click(screen(), R.id.blockReportImageButton);
        View dialog = dialog(activity, BlockReportDialogFragment.TAG).getView();
        ((RadioGroup) dialog.findViewById(R.id.reportRadioGroup)).getChildAt(0).performClick();

        // Removing the member after the dialog opened makes the report request fail; the error
        // dialog appears and no complaint is stored.
        server.users.remove(anna.id);
        click(dialog, R.id.reportButton);
        assertEquals(string(R.string.server_callback_error), errorText(activity));
        assertTrue(server.complaints.isEmpty());
    }

    @Test
    public void showsMemberTrips() {
        UserRecord anna = register("anna");
        // Only city ids are stored; the screen is expected to show them as London and Rome.
        trip(1, anna, "ChIJlondon01", "2030-07-01", "2030-07-10");
        trip(2, anna, "ChIJrome01", "2030-08-01", "2030-08-05");
        click(openProfile(register("me")), R.id.tripsButtonId);
        assertTrue(current(activity, R.id.container) instanceof OtherProfileTripsFragment);

        assertEquals("@anna", text(screen(), R.id.usernameTextView));
        RecyclerView trips = screen().findViewById(R.id.tripsRecyclerView);
        assertEquals(2, trips.getAdapter().getItemCount());
        // Rome, the trip with the later start and the higher id, is expected at position 0, ahead
        // of London.
        assertEquals("Rome", text(itemView(trips, 0), R.id.destinationTextView));
        assertEquals("2030-08-01", text(itemView(trips, 0), R.id.fromTextView));
        assertEquals("London", text(itemView(trips, 1), R.id.destinationTextView));
    }

    /**
     * Puts a trip record straight into the server's trips under its own id, bypassing the app.
     */
    void trip(int id, UserRecord user, String cityId, String start, String end) {
        TripRecord t = new TripRecord();
        t.id = id;
        t.userId = user.id;
        t.cityId = cityId;
        t.start = start;
        t.end = end;
        server.trips.put(id, t);
    }

    @Test
    public void likesPhotoInPublicAlbum() {
        UserRecord anna = register("anna");
        UserRecord me = register("me");
        click(openProfile(me), R.id.userAlbumButton);
        assertTrue(current(activity, R.id.container) instanceof OtherPublicAlbumFragment);
        RecyclerView album = screen().findViewById(R.id.recyclerView);
        // register gives the member three public photos; the album lists the avatar first, as the
        // lookup by avatarId below expects.
        assertEquals(3, album.getAdapter().getItemCount());

        click(itemView(album, 0), R.id.likeImageView);
        assertEquals("1", text(itemView(album, 0), R.id.likeCountTextView));
        PhotoRecord first = server.photos.get(anna.avatarId);
        assertTrue(first.likedBy.contains(me.id));
        // Key 2: the profile view logged when the profile opened comes before the like.
        ActivityRecord like = server.activities.get(2);
        assertEquals("public_photo_like", like.type);
        assertEquals(Integer.valueOf(first.id), like.photoId);
    }

    @Test
    public void chatButtonIsForVipOnly() {
        register("anna");
        // The signed-in user is standard, so the tap ends in the refusal dialog and no chat
        // channel is created.
        click(openProfile(register("me")), R.id.chatButtonId);

        assertEquals(activity.getString(R.string.only_available_for_vip_chat),
                dialogText(activity, "ConfirmDialogFragment", R.id.tvContent));
        assertTrue(server.channels.isEmpty());
    }

    // ---------------------------------------------------------------------------------------
    // The rules, branches and error paths these jobs rest on

    @Test
    public void memberGoneFromServerShowsErrorInsteadOfProfile() {
        UserRecord anna = register("anna");
        // signIn is called directly because openProfile would assert that the profile opened,
        // which it must not here.
        activity = signIn(register("me"));
        server.users.remove(anna.id);
        // The member is gone from the server but still listed, so the tap's request fails and the
        // main page stays.
        itemView(activity.findViewById(R.id.recyclerUsers), 0).performClick();
        idle();

        assertTrue(current(activity, R.id.container) instanceof MainPageFragment);
        assertEquals(activity.getString(R.string.server_callback_error),
                dialogText(activity, ErrorDialogFragment.TAG, R.id.contentTextView));
    }

    @Test
    public void favouriteButtonStartsFromServerAndKeepsStateWhenRefused() {
        UserRecord anna = register("anna");
        UserRecord me = register("me");
        // Marked as favourite on the server before opening, so the button must start selected from
        // server data alone.
        me.favorites.add(anna.id);
        View profile = openProfile(me);
        assertTrue(profile.findViewById(R.id.favoriteButtonId).isSelected());

        // Removing the member makes the toggle request fail, and the button must keep its selected
        // state.
        server.users.remove(anna.id);
        click(profile, R.id.favoriteButtonId);
        assertTrue(profile.findViewById(R.id.favoriteButtonId).isSelected());
    }

    @Test
    public void sliderShowsNewestPhotoFirstAgainAfterBack() {
        UserRecord anna = register("anna");
        openProfile(register("me"));
        // Assumes register stores three public photos with ids following the avatar's, for example
        // 10, 11 and 12, with 12 the newest and first in the slider.
        int newest = anna.avatarId + 2;
        assertEquals(newest, firstSliderPhoto());

        click(screen(), R.id.tripsButtonId);
        // After Back the slider is rebuilt and must again begin with the newest photo, not the
        // order it had before.
        activity.onBackPressed();
        idle();
        assertEquals(newest, firstSliderPhoto());
    }

    int firstSliderPhoto() {
        RecyclerView slider = screen().findViewById(R.id.publicPhotosRecyclerView);
        // Casts to the adapter class to read its photo list directly instead of decoding the
        // rendered images.
        return ((ProfileSliderRecyclerAdapter) slider.getAdapter()).getPhotos().get(0).getId();
    }

    @Test
    public void memberInfoIsShownToVipUser() {
        UserRecord anna = register("anna");
        anna.extraInfo.put("height", "170 cm");
        // Languages are expected joined with ", " in the order added; the car field, never set, is
        // expected to show "---".
        anna.languages.add("English");
        anna.languages.add("French");
        UserRecord me = register("me");
        vip(me);
        click(openProfile(me), R.id.infoButton);
        TextView height = screen().findViewById(R.id.tvHeightValue);

        assertEquals("170 cm", height.getText().toString());
        assertNull(height.getPaint().getMaskFilter());
        assertEquals("English, French", text(screen(), R.id.tvLanguages));
        assertEquals("---", text(screen(), R.id.tvCarValue));
        // The zodiac name is expected from the birth date register gives.
        assertEquals("Taurus", text(screen(), R.id.mgTextViewGoldZodiacName));
        // INVISIBLE, not GONE, so the popup still takes its place in the layout.
        assertEquals(View.INVISIBLE, screen().findViewById(R.id.infoPopup).getVisibility());
    }

    @Test
    public void privatePhotosAreRefusedToStandardUser() {
        register("anna");
        View profile = openProfile(register("me"));
        click(profile, R.id.privatePhotosButton);

        assertEquals(activity.getString(R.string.only_available_for_vip_private_album),
                dialogText(activity, "ConfirmDialogFragment", R.id.tvContent));
        // After the refusal the public tab stays selected and the private tab is not.
        assertTrue(profile.findViewById(R.id.publicPhotosButton).isSelected());
        assertFalse(profile.findViewById(R.id.privatePhotosButton).isSelected());
    }

    @Test
    public void vipUserOpensPrivateAlbumAndLikesPhoto() {
        UserRecord anna = register("anna");
        PhotoRecord secret = privatePhoto(anna);
        UserRecord me = register("me");
        vip(me);
        View profile = openProfile(me);

        click(profile, R.id.privatePhotosButton);
        RecyclerView slider = profile.findViewById(R.id.publicPhotosRecyclerView);
        // After the switch the slider lists only the private photo.
        assertEquals(1, slider.getAdapter().getItemCount());
        itemView(slider, 0).performClick();
        idle();
        assertTrue(current(activity, R.id.container) instanceof OtherPrivateAlbumFragment);
        RecyclerView album = screen().findViewById(R.id.recyclerView);
        View row = itemView(album, 0);
        // The like is sent without idle, so it is still pending when the taps on the image come.
        row.findViewById(R.id.likeImageView).performClick();
        // a double tap on the photo while that like is on its way sends no second one
        row.findViewById(R.id.image).performClick();
        click(row, R.id.image);

        // The count stays at 1 and the activity under key 2 is the private-photo like, so the
        // extra taps sent nothing.
        assertEquals("1", text(itemView(album, 0), R.id.likeCountTextView));
        assertTrue(secret.likedBy.contains(me.id));
        assertEquals("private_photo_like", server.activities.get(2).type);
    }

    /** A private photo of the owner, stored as if uploaded. */
    PhotoRecord privatePhoto(UserRecord owner) {
        PhotoRecord secret = new PhotoRecord();
        // A fixed id of 50 that no registered photo is expected to use; the avatar's bytes give
        // the image something to load.
        secret.id = 50;
        secret.ownerId = owner.id;
        secret.isPrivate = true;
        secret.bytes = server.photos.get(owner.avatarId).bytes;
        server.photos.put(secret.id, secret);
        return secret;
    }

    @Test
    public void doubleTapOnLikedPhotoTakesTheLikeBack() {
        UserRecord anna = register("anna");
        UserRecord me = register("me");
        PhotoRecord first = server.photos.get(anna.avatarId);
        // A like stored in advance, so the album starts with a count of 1 and the double tap must
        // remove it.
        first.likedBy.add(me.id);
        click(openProfile(me), R.id.userAlbumButton);
        RecyclerView album = screen().findViewById(R.id.recyclerView);
        assertEquals("1", text(itemView(album, 0), R.id.likeCountTextView));

        // Two clicks with no idle between them make the double tap.
        itemView(album, 0).findViewById(R.id.image).performClick();
        itemView(album, 0).findViewById(R.id.image).performClick();
        // a third quick tap while the first toggle is on its way sends no second one
        click(itemView(album, 0), R.id.image);
        assertEquals("0", text(itemView(album, 0), R.id.likeCountTextView));
        assertTrue(first.likedBy.isEmpty());
    }

    @Test
    public void memberWithoutTripsShowsNotice() {
        register("anna");
        click(openProfile(register("me")), R.id.tripsButtonId);

        // The notice is built from the member's display name, and the empty list is removed from
        // the layout.
        assertEquals("Nameanna has not added any trips yet", text(screen(), R.id.noTripsTextView));
        assertEquals(View.GONE, screen().findViewById(R.id.tripsRecyclerView).getVisibility());
    }

    /** Goes Back, and returns the view of the screen shown then. */
    View back() {
        activity.onBackPressed();
        idle();
        return screen();
    }

    @Test
    public void failuresWithoutAMessageShowTheirErrors() {
        UserRecord anna = register("anna");
        PhotoRecord secret = privatePhoto(anna);
        UserRecord me = vip(register("me"));
        me.favorites.add(anna.id);
        View profile = openProfile(me);
        // Path prefix for the member's requests as given to server.fail; the sequence below relies
        // on each set-up failure being used up by one request.
        String member = "api/v1/users/" + anna.id;

        // A 204 with an empty body is a failure with no message; the button must stay selected.
        server.fail(member + "/favorite", 204, "");
        click(profile, R.id.favoriteButtonId);
        assertTrue(profile.findViewById(R.id.favoriteButtonId).isSelected());
        server.fail(member + "/create-dialog", 204, "");
        // No failure is set for this path now, so the toggle succeeds and deselects the button.
        click(profile, R.id.favoriteButtonId);
        // The signed-in user is VIP, so the tap reaches the create-dialog request, which fails.
        click(profile, R.id.chatButtonId);
        assertEquals(activity.getString(R.string.server_callback_error), errorText(activity));
        server.fail(member + "/favorite", 204, "");
        click(profile, R.id.favoriteButtonId);
        assertFalse(profile.findViewById(R.id.favoriteButtonId).isSelected());

        // public album: no connection, no message, then a like without message
        server.fail(member + "/photos/public", 503,
                "Unable to resolve host \"appserver.example\": No address associated with hostname");
        // No idle after the click and the committed transaction, so the progress dialog is caught
        // while showing, then idle lets the failure close it.
        profile.findViewById(R.id.userAlbumButton).performClick();
        activity.getSupportFragmentManager().executePendingTransactions();
        Dialog progress = ShadowDialog.getLatestDialog();
        idle();
        assertFalse(progress.isShowing());
        // A 503 whose body says the host could not be resolved is shown as the connection error
        // toast.
        assertEquals(activity.getString(R.string.internet_connection_error), ShadowToast.getTextOfLatestToast());
        server.fail(member + "/photos/public", 204, "");
        click(back(), R.id.userAlbumButton);
        assertEquals("Fail to load photos", ShadowToast.getTextOfLatestToast());
        // The trailing slash targets the like request on a photo, not the list request, so the
        // list loads and the like fails.
        server.fail(member + "/photos/public/", 204, "");
        click(back(), R.id.userAlbumButton);
        RecyclerView album = screen().findViewById(R.id.recyclerView);
        click(itemView(album, 0), R.id.likeImageView);
        assertEquals("0", text(itemView(album, 0), R.id.likeCountTextView));

        // private photos: a like without message, then the lists
        server.fail(member + "/photos/private/", 204, "");
        // The private tab is opened from a fresh profile and its album entered; the like fails, so
        // no like is stored.
        click(back(), R.id.privatePhotosButton);
        clickItem(screen().findViewById(R.id.publicPhotosRecyclerView), 0);
        album = screen().findViewById(R.id.recyclerView);
        click(itemView(album, 0), R.id.likeImageView);
        assertTrue(secret.likedBy.isEmpty());
        // Now the private list fails: the error shows on the profile and again after the album
        // opens.
        server.fail(member + "/photos/private", 204, "");
        click(back(), R.id.privatePhotosButton);
        assertEquals(activity.getString(R.string.failed_to_load_photos), errorText(activity));
        clickItem(screen().findViewById(R.id.publicPhotosRecyclerView), 0);
        assertTrue(current(activity, R.id.container) instanceof OtherPrivateAlbumFragment);
        assertEquals(activity.getString(R.string.failed_to_load_photos), errorText(activity));
    }

    /** Taps the button, and leaves the screen it is on before the server answers. */
    void tapAndLeave(int button) {
        // The transaction is committed before the pop, so the screen is left before idle lets the
        // answer arrive.
        screen().findViewById(button).performClick();
        activity.getSupportFragmentManager().executePendingTransactions();
        // For buttons that only send a request, such as the private tab or chat, this pop leaves
        // the profile itself for the main page.
        activity.getSupportFragmentManager().popBackStackImmediate();
        idle();
    }

    @Test
    public void answersAfterLeavingAreDropped() {
        UserRecord anna = register("anna");
        privatePhoto(anna);
        openProfile(vip(register("me")));
        String member = "api/v1/users/" + anna.id;

        // Here the info answer is a success and must arrive after the info screen is gone.
        tapAndLeave(R.id.infoButton);
        // A 404 with a JSON error body, which would show an error if the screen were still open.
        server.fail(member + "/info", 404, "{\"error\":\"x\"}");
        tapAndLeave(R.id.infoButton);
        click(screen(), R.id.privatePhotosButton);
        server.fail(member + "/photos/private", 404, "{\"error\":\"x\"}");
        // The private album opens and is left at once, so the failed list answer arrives after it
        // is gone.
        itemView(screen().findViewById(R.id.publicPhotosRecyclerView), 0).performClick();
        activity.getSupportFragmentManager().executePendingTransactions();
        activity.getSupportFragmentManager().popBackStackImmediate();
        idle();
        tapAndLeave(R.id.privatePhotosButton);
        // Reopens the member from the main page, because the previous call left the profile.
        clickItem(activity.findViewById(R.id.recyclerUsers), 0);
        server.fail(member + "/create-dialog", 404, "{\"error\":\"x\"}");
        tapAndLeave(R.id.chatButtonId);
        // After the chat request fails behind a closed profile, the main page shows and no error
        // dialog was opened.
        assertTrue(current(activity, R.id.container) instanceof MainPageFragment);
        assertNull(dialog(activity, ErrorDialogFragment.TAG));
    }
}

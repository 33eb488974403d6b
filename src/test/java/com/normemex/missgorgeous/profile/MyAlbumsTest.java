/*
 * Tests the user's public and private photo albums, opened from the profile screen's photo slider.
 * It covers uploads through the image picker and crop screen, choosing the avatar, deletes
 * confirmed by a dialog, the rules that refuse some deletes, server failures, and activity
 * recreation in the middle of an upload or delete. Each test assigns me before calling openAlbum,
 * which signs that user in and sets activity. The other helpers read both fields. A freshly
 * registered user has three public photos, with avatar id 1 and the new upload getting id 4.
 */
package com.normemex.missgorgeous.profile;

import android.Manifest;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.normemex.missgorgeous.AppTest;
import com.normemex.missgorgeous.R;
import com.normemex.missgorgeous.ui.fragments.main.MyPrivateAlbumFragment;
import com.normemex.missgorgeous.ui.fragments.main.MyProfileFragment;
import com.normemex.missgorgeous.ui.fragments.main.MyPublicAlbumFragment;
import com.normemex.missgorgeous.ui.main.MainActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

import standin.Records.PhotoRecord;
import standin.Records.UserRecord;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MyAlbumsTest extends AppTest {

    /**
     * The user whose albums are opened; assigned at the start of each test.
     */
    private UserRecord me;
    /**
     * Reassigned after each recreate(), so dialogs and pickers are looked up on the live activity.
     */
    private MainActivity activity;

    /** Signs in, and opens the album through the first tile of the profile's slider. */
    private Fragment openAlbum(boolean isPrivate) {
        // The add button leads to an image pick that reads storage, so the permission is granted
        // before signing in.
        shadowOf(application()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        activity = signIn(me);
        click(activity.findViewById(R.id.footer), R.id.footerProfileButton);
        View profile = current(activity, R.id.container).getView();
        // For the private album the profile first switches its slider to private photos. Tile 0
        // then opens whichever album the slider shows.
        if (isPrivate) click(profile, R.id.privatePhotosButton);
        clickItem(profile.findViewById(R.id.publicPhotosRecyclerView), 0);
        return current(activity, R.id.container);
    }

    private View dialogView(String tag) {
        return dialog(activity, tag).getView();
    }

    /** Taps add and answers the image picker; returns the request of the crop screen, left open. */
    private ShadowActivity.IntentForResult openCrop(Fragment album) {
        click(album.getView(), R.id.addPhotoButton);
        return answerPick(activity);
    }

    /**
     * Builds a private photo owned by me, with a one-byte body, which a test puts straight into
     * the server's photo map under the same id.
     */
    private PhotoRecord privatePhoto(int id) {
        PhotoRecord p = new PhotoRecord();
        p.id = id;
        p.ownerId = me.id;
        p.isPrivate = true;
        p.bytes = new byte[]{1};
        return p;
    }

    @Test
    public void publicAlbumUploadSetAvatarAndDelete() {
        me = register("anna");
        Fragment album = openAlbum(false);
        assertTrue(album instanceof MyPublicAlbumFragment);
        RecyclerView rows = album.getView().findViewById(R.id.recyclerView);
        // Three rows for a new account; one upload raises both the rows and the server's photos to
        // four.
        assertEquals(3, rows.getAdapter().getItemCount());

        click(album.getView(), R.id.addPhotoButton);
        pickPhoto(activity);
        assertEquals(4, rows.getAdapter().getItemCount());
        assertEquals(4, server.photos.size());

        // The upload is row 0 because rows are newest first. Its id is 4, so avatarId becomes 4
        // and that row's button switches to the profile-picture label.
        click(itemView(rows, 0), R.id.profilePictureButton);
        assertEquals(Integer.valueOf(4), server.users.get(me.id).avatarId);
        assertEquals(string(R.string.fragment_my_public_album_profile_picture_button),
                text(itemView(rows, 0), R.id.profilePictureButton));

        // Row 1 is now neither the avatar nor needed to keep three photos, so the confirm dialog
        // appears and the delete brings both counts back to three.
        click(itemView(rows, 1), R.id.ibClose);
        click(dialogView("ConfirmDialogFragment"), R.id.btAction);
        assertEquals(3, rows.getAdapter().getItemCount());
        assertEquals(3, server.photos.size());
    }

    @Test
    public void publicAlbumKeepsAvatarAndThreePhotos() {
        me = register("anna");
        Fragment album = openAlbum(false);
        RecyclerView rows = album.getView().findViewById(R.id.recyclerView);
        // newest first: the avatar (the first upload) is the last row
        click(itemView(rows, 2), R.id.ibClose);
        // The avatar row is refused with the profile warning, before any confirm dialog.
        assertEquals(string(R.string.dialog_delete_photo_profile_warning), errorText(activity));
        click(itemView(rows, 0), R.id.ibClose);
        // Row 0 is not the avatar, but removing it would leave fewer than three photos, so the
        // minimum warning is shown instead.
        assertEquals(string(R.string.dialog_delete_photo_min_warning), errorText(activity));
        assertEquals(3, server.photos.size());
    }

    @Test
    public void privateAlbumUploadAndDelete() {
        me = register("anna");
        server.photos.put(10, privatePhoto(10));
        Fragment album = openAlbum(true);
        assertTrue(album instanceof MyPrivateAlbumFragment);
        RecyclerView rows = album.getView().findViewById(R.id.recyclerView);
        // The single private photo inserted above is the only row.
        assertEquals(1, rows.getAdapter().getItemCount());

        click(album.getView(), R.id.addPhotoButton);
        pickPhoto(activity);
        assertEquals(2, rows.getAdapter().getItemCount());

        // Private rows use ivClose rather than ibClose. Row 1 is photo 10, since the upload sits
        // first.
        click(itemView(rows, 1), R.id.ivClose);
        click(dialogView("ConfirmDialogFragment"), R.id.btAction);
        assertEquals(1, rows.getAdapter().getItemCount());
        assertFalse(server.photos.containsKey(10));
        // Four means the three public photos plus the new private one, with photo 10 removed.
        assertEquals(4, server.photos.size());
    }

    @Test
    public void publicAlbumFailuresWithNoMessageKeepThePhotos() {
        me = register("anna");
        Fragment album = openAlbum(false);
        RecyclerView rows = album.getView().findViewById(R.id.recyclerView);
        click(album.getView(), R.id.addPhotoButton);
        pickPhoto(activity);
        // From here, requests under the account path answer 204 with an empty body, meaning
        // failures that carry no message.
        server.fail("api/v1/account/", 204, "");

        click(itemView(rows, 0), R.id.profilePictureButton);
        // The failed avatar change leaves the button enabled for another try.
        assertTrue(itemView(rows, 0).findViewById(R.id.profilePictureButton).isEnabled());
        click(itemView(rows, 0), R.id.ibClose);
        click(dialogView("ConfirmDialogFragment"), R.id.btAction);
        assertEquals(string(R.string.fail_to_remove_photo), errorText(activity));
        click(album.getView(), R.id.addPhotoButton);
        pickPhoto(activity);
        assertEquals(string(R.string.photo_upload_error), errorText(activity));
        assertFalse(progressShowing());
        // The failed upload and failed delete leave four rows, and avatarId keeps its starting
        // value of 1.
        assertEquals(4, rows.getAdapter().getItemCount());
        assertEquals(Integer.valueOf(1), server.users.get(me.id).avatarId);
    }

    @Test
    public void publicUploadSurvivesRotation() {
        me = register("anna");
        Fragment album = openAlbum(false);
        // The crop is answered on the recreated activity, and the upload still reaches the server.
        ShadowActivity.IntentForResult crop = openCrop(album);
        activity = recreate(activity);
        answerCrop(activity, crop);
        idle();
        assertEquals(4, server.photos.size());
        // Recreation replaced the album fragment, so it is fetched again before counting rows.
        album = current(activity, R.id.container);
        assertEquals(4, ((RecyclerView) album.getView().findViewById(R.id.recyclerView)).getAdapter().getItemCount());

        // the upload fails once the activity is recreated: the old screen is gone
        server.fail("api/v1/account/photos/public", 404, "{\"error\":\"x\"}");
        answerCrop(activity, openCrop(album));
        activity = recreate(activity);
        idle();
        // The failed answer, arriving after recreation, adds no photo and leaves the count at
        // four.
        assertEquals(4, server.photos.size());
    }

    @Test
    public void privateUploadSurvivesRotationAndALateDeleteFailureIsIgnored() {
        me = register("anna");
        server.photos.put(10, privatePhoto(10));
        Fragment album = openAlbum(true);
        ShadowActivity.IntentForResult crop = openCrop(album);
        activity = recreate(activity);
        answerCrop(activity, crop);
        idle();
        // screen() gives the current screen's view on the recreated activity.
        RecyclerView rows = screen(activity).findViewById(R.id.recyclerView);
        assertEquals(2, rows.getAdapter().getItemCount());

        // the delete fails after Back has left the album
        server.fail("api/v1/account/photos/private", 404, "{\"error\":\"x\"}");
        click(itemView(rows, 1), R.id.ivClose);
        // performClick and an immediate pop mean the delete's failure arrives only after the album
        // has left. The profile stays on screen and photo 10 is kept.
        dialogView("ConfirmDialogFragment").findViewById(R.id.btAction).performClick();
        activity.getSupportFragmentManager().popBackStackImmediate();
        idle();
        assertTrue(current(activity, R.id.container) instanceof MyProfileFragment);
        assertTrue(server.photos.containsKey(10));
    }
}

/*
 * Signs a member in with signIn and drives MainActivity's drawer, lists and search against the
 * test server, checking item counts, row texts, server records and error dialogs. Paging is
 * exercised by scrollToEnd, which scrolls as a finger would until the list stops moving and then
 * lets the requested pages arrive. Failures are forced with server.fail and cleared by setting
 * server.failPath to null. The static helpers for sliders, swipes and dates build touch events by
 * hand. ActivityCreated records the activity made when MainActivity recreates itself, and the
 * tests continue on that new activity.
 */
package com.normemex.missgorgeous.main;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.slider.RangeSlider;
import com.normemex.missgorgeous.AppTest;
import com.normemex.missgorgeous.R;
import com.normemex.missgorgeous.model.MenuItemType;
import com.normemex.missgorgeous.model.User;
import com.normemex.missgorgeous.ui.activities.LoginActivity;
import com.normemex.missgorgeous.ui.dialogs.DialogFragmentDatePicker;
import com.normemex.missgorgeous.ui.dialogs.ErrorDialogFragment;
import com.normemex.missgorgeous.ui.fragments.main.ActivitiesFragment;
import com.normemex.missgorgeous.ui.fragments.main.BlockedFragment;
import com.normemex.missgorgeous.ui.fragments.main.ContactFragment;
import com.normemex.missgorgeous.ui.fragments.main.FavouritesFragment;
import com.normemex.missgorgeous.ui.fragments.main.HolidayPartnerFragment;
import com.normemex.missgorgeous.ui.fragments.main.MainPageFragment;
import com.normemex.missgorgeous.ui.fragments.main.MyAccountFragment;
import com.normemex.missgorgeous.ui.fragments.main.MyTripsFragment;
import com.normemex.missgorgeous.ui.fragments.main.OtherProfileFragment;
import com.normemex.missgorgeous.ui.fragments.main.SettingsFragment;
import com.normemex.missgorgeous.ui.fragments.main.WhosWhereFragment;
import com.normemex.missgorgeous.ui.main.MainActivity;
import com.normemex.missgorgeous.ui.main.chat.dialogs.ChatDialogsFragment;
import com.normemex.missgorgeous.utils.UserCache;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;

import standin.Records.UserRecord;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The main screen and finding members: drawer, profile by id, browse, top, find a member,
 * holiday partner, who's where, activities, favourites, blocked, and the account timer.
 */
public class MembersTest extends AppTest {

    @Test
    public void drawerOpensTheScreenOfEveryRow() {
        MainActivity activity = signIn(register("anna"));
        // In drawer order: row i must open screens[i] with title titles[i] from menu_titles, and
        // the adapter must hold one row per MenuItemType value.
        Class<?>[] screens = {FavouritesFragment.class, HolidayPartnerFragment.class, MyTripsFragment.class,
                WhosWhereFragment.class, ActivitiesFragment.class, ChatDialogsFragment.class,
                BlockedFragment.class, SettingsFragment.class, ContactFragment.class};
        String[] titles = activity.getResources().getStringArray(R.array.menu_titles);
        RecyclerView drawer = activity.findViewById(R.id.drawerRecyclerView);
        assertEquals(MenuItemType.values().length, drawer.getAdapter().getItemCount());
        for (int i = 0; i < screens.length; i++) {
            // Each round opens the drawer from the header button and taps row i.
            click(activity.findViewById(R.id.header), R.id.menuButton);
            clickItem(drawer, i);
            assertEquals(screens[i], current(activity, R.id.container).getClass());
            assertEquals(titles[i], title(activity));
        }
    }

    @Test
    public void tappingAMemberOpensTheProfileFetchedById() {
        // anna is registered first and is the first row carla sees. Viewing her profile records a
        // viewed_my_profile activity, key 1 on the server, naming anna.
        UserRecord anna = register("anna");
        UserRecord me = register("carla");
        MainActivity activity = signIn(me);

        clickItem(activity.findViewById(R.id.recyclerUsers), 0);

        assertTrue(current(activity, R.id.container) instanceof OtherProfileFragment);
        assertEquals("anna", text(screen(activity), R.id.usernameTextView));
        assertEquals("viewed_my_profile", server.activities.get(1).type);
        assertEquals(anna.id, server.activities.get(1).userId);
    }

    @Test
    public void mainPagePagesByLastIdAndFiltersByAge() {
        // One member born in 1950, 21 default members and me, who is not listed. The first page
        // shows 20 of the 22 others, the rest arrive on scroll, and a maximum age of 40 drops the
        // 1950 member, leaving 21.
        register("old", "1950-01-01");
        for (int i = 0; i < 21; i++) register("young" + i);
        MainActivity activity = signIn(register("me"));
        RecyclerView list = activity.findViewById(R.id.recyclerUsers);
        assertEquals(20, list.getAdapter().getItemCount());

        scrollToEnd(list);
        assertEquals(22, list.getAdapter().getItemCount());

        dragMaxAge(activity.findViewById(R.id.rangeSlider), 40);

        list = activity.findViewById(R.id.recyclerUsers);
        assertEquals("40", text(screen(activity), R.id.sliderMaxValue));
        scrollToEnd(list);
        assertEquals(21, list.getAdapter().getItemCount());
    }

    @Test
    public void topListsPhotosByLikesPagesAndOpensTheOwner() {
        // Seven fillers plus bella and me. My one like on bella's avatar puts her photo first in
        // the Top list, which orders photos by likes.
        for (int i = 0; i < 7; i++) register("user" + i);
        UserRecord bella = register("bella");
        UserRecord me = register("me");
        server.photos.get(bella.avatarId).likedBy.add(me.id);
        MainActivity activity = signIn(me);

        click(activity.findViewById(R.id.footer), R.id.footerTopButton);
        RecyclerView list = screen(activity).findViewById(R.id.recyclerView);
        // Top shows 20 items on its first page and 27 in all once the scroll has loaded the rest.
        assertEquals(20, list.getAdapter().getItemCount());
        assertEquals(bella.firstName, text(itemView(list, 0), R.id.nameTextView));
        scrollToEnd(list);
        assertEquals(27, list.getAdapter().getItemCount());

        clickItem(list, 0);
        assertTrue(current(activity, R.id.container) instanceof OtherProfileFragment);
        assertEquals("bella", text(screen(activity), R.id.usernameTextView));
    }

    @Test
    public void findAMemberSearchesByTheFiltersAndRestoresTheLastSearch() {
        // Only bellina passes every filter: bella lacks the chat interest, bellamy lives in
        // London, and bellona, born in 1950, is above the age range up to 40.
        register("bella");
        UserRecord bellina = register("bellina");
        bellina.interests.put("chat", true);
        server.register("bellamy", "password1", "bellamy@mail.example", "Bellamy", "female", "1990-01-01",
                "ChIJlondon01", "GB").interests.put("chat", true);
        register("bellona", "1950-01-01").interests.put("chat", true);
        MainActivity activity = signIn(register("me"));

        click(activity.findViewById(R.id.header), R.id.searchButton);
        View screen = screen(activity);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.slidingLayer).getVisibility());
        type(screen, R.id.usernameEditText, "@bel");
        click(screen, R.id.chatButton);
        click(screen, R.id.locationTextView);
        pickPlace(activity, "Paris");
        dragMaxAge(screen.findViewById(R.id.rangeSlider), 40);
        // Find hides the sliding filter layer and lists the result with the member's place.
        click(screen, R.id.findButton);

        assertEquals(View.GONE, screen.findViewById(R.id.slidingLayer).getVisibility());
        RecyclerView list = screen.findViewById(R.id.recyclerView);
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals(bellina.firstName, text(itemView(list, 0), R.id.nameTextView));
        assertEquals("Paris, France", text(itemView(list, 0), R.id.addressTextView));

        // The Find tab brings back the last search, its place and its one result.
        click(activity.findViewById(R.id.footer), R.id.footerFindButton);
        screen = screen(activity);
        assertEquals("Paris, France", text(screen, R.id.locationTextView));
        list = screen.findViewById(R.id.recyclerView);
        assertEquals(1, list.getAdapter().getItemCount());

        // A rotation recreates the screen, which runs the search again.
        List<Activity> created = new ArrayList<>();
        // Collects the activity made by recreate, since the screen now belongs to that new
        // instance.
        application().registerActivityLifecycleCallbacks(new ActivityCreated(created));
        activity.recreate();
        idle();
        screen = screen((MainActivity) created.get(0));
        assertEquals(1, ((RecyclerView) screen.findViewById(R.id.recyclerView)).getAdapter().getItemCount());
    }

    @Test
    public void holidayPartnerFindsTripsInTheCityOverlappingTheDates() {
        UserRecord bella = register("bella");
        UserRecord carla = register("carla");
        // bella's 21 Paris trips from day 10 to day 20 overlap the chosen days 12 to 15. carla's
        // later Paris trip and her London trip do not match, so the result pages as 20 and then
        // 21.
        for (int i = 0; i < 21; i++) addTrip(bella, "ChIJparis01", inDays(10), inDays(20));
        addTrip(carla, "ChIJparis01", inDays(30), inDays(40));
        addTrip(carla, "ChIJlondon01", inDays(10), inDays(20));
        MainActivity activity = signIn(register("me"));
        openMenu(activity, MenuItemType.HOLIDAY);
        View screen = screen(activity);

        click(screen, R.id.buttonDestination);
        pickPlace(activity, "Paris");
        pickDate(activity, screen, R.id.buttonFrom, 12);
        pickDate(activity, screen, R.id.buttonTo, 15);
        // A failed search says why and hides the progress; the next search still pages.
        server.fail("api/v1/trips/search", 204, "");
        // An empty 204 shows data_fail. A 503 with a host-lookup message hides the progress and
        // shows the connection error. The third search, with no failure, must still page normally.
        click(screen, R.id.findButton);
        assertEquals(string(R.string.data_fail), closeError(activity));
        server.fail("api/v1/trips/search", 503, offline("service.example"));
        click(screen, R.id.findButton);
        assertFalse(progressShowing());
        assertEquals(string(R.string.internet_connection_error), closeError(activity));
        server.failPath = null;
        click(screen, R.id.findButton);

        // A successful search hides the search form.
        assertEquals(View.GONE, screen.findViewById(R.id.searchLayout).getVisibility());
        RecyclerView list = screen.findViewById(R.id.recyclerView);
        assertEquals(20, list.getAdapter().getItemCount());
        scrollToEnd(list);
        assertEquals(21, list.getAdapter().getItemCount());
        clickItem(list, 0);
        assertEquals("bella", text(screen(activity), R.id.usernameTextView));
    }

    @Test
    public void whosWhereListsAllTripsInPages() {
        UserRecord bella = register("bella");
        // Twenty London trips for bella and one open-ended Paris trip for carla, 21 trips in all.
        for (int i = 0; i < 20; i++) addTrip(bella, "ChIJlondon01", inDays(i), inDays(i + 1));
        // a trip without an end date yet
        addTrip(register("carla"), "ChIJparis01", inDays(5), null);
        MainActivity activity = signIn(register("me"));
        openMenu(activity, MenuItemType.WHOS_WHERE);

        RecyclerView list = screen(activity).findViewById(R.id.recyclerView);
        assertEquals(20, list.getAdapter().getItemCount());
        View first = itemView(list, 0);
        // carla's trip is expected first, with its start shown as day-month-year, today plus 5
        // days.
        assertEquals("Namecarla", text(first, R.id.nameTextView));
        assertTrue(text(first, R.id.travellingInTextView).contains("Paris"));
        assertEquals(LocalDate.now().plusDays(5).format(DateTimeFormatter.ofPattern("dd-MM-yyyy")),
                text(first, R.id.fromTextView));
        scrollToEnd(list);
        assertEquals(21, list.getAdapter().getItemCount());
    }

    @Test
    public void activitiesPageAndASwipeDeletesOne() {
        UserRecord me = register("me");
        String bella = server.tokenOf(register("bella"));
        // Each of these 22 GET calls made with bella's token records one profile-view activity for
        // me.
        for (int i = 0; i < 22; i++) get("api/v1/users/" + me.id + "/test", bella);
        MainActivity activity = signIn(me);

        // Back before an offline first page fails.
        server.fail("api/v1/activity", 503, offline("service.example"));
        // openMenuAndLeave opens Activity and goes back before the offline first page fails; the
        // main page must still be the current screen.
        openMenuAndLeave(activity, MenuItemType.ACTIVITY);
        assertTrue(current(activity, R.id.container) instanceof MainPageFragment);
        server.failPath = null;
        openMenu(activity, MenuItemType.ACTIVITY);

        RecyclerView list = screen(activity).findViewById(R.id.recyclerView);
        assertEquals(20, list.getAdapter().getItemCount());
        // Offline: the error shows, the progress goes, and a later scroll asks again.
        server.fail("api/v1/activity", 503, offline("service.example"));
        scrollToEnd(list);
        assertFalse(progressShowing());
        assertEquals(string(R.string.internet_connection_error), closeError(activity));
        server.failPath = null;
        // Scrolling up a screen and down again reaches the end anew, so the page that failed is
        // asked for again.
        list.scrollBy(0, -list.getHeight());
        scrollToEnd(list);
        assertEquals(22, list.getAdapter().getItemCount());
        // A failure without a message says the data could not be loaded.
        server.fail("api/v1/activity", 204, "");
        scrollToEnd(list);
        assertEquals(string(R.string.data_fail), closeError(activity));

        // A delete that fails says so.
        server.fail("api/v1/activity/", 204, "");
        swipe(list, 0);
        assertEquals(string(R.string.server_callback_error), closeError(activity));
        assertEquals(22, server.activities.size());
        server.failPath = null;

        // Row 0 is the newest activity, key 22, which the second swipe removes from both the list
        // and the server.
        swipe(list, 0);
        assertEquals(21, list.getAdapter().getItemCount());
        assertEquals(21, server.activities.size());
        assertFalse(server.activities.containsKey(22));
    }

    @Test
    public void favouritesListsTheMarkedMembers() {
        UserRecord anna = register("anna");
        register("bella");
        UserRecord me = register("me");
        // Only anna is marked as my favourite, so bella is not listed.
        me.favorites.add(anna.id);
        MainActivity activity = signIn(me);
        openMenu(activity, MenuItemType.FAVORITES);

        RecyclerView list = screen(activity).findViewById(R.id.recyclerView);
        assertEquals(1, list.getAdapter().getItemCount());
        clickItem(list, 0);
        assertEquals("anna", text(screen(activity), R.id.usernameTextView));
    }

    @Test
    public void blockedListUnblocks() {
        UserRecord anna = register("anna");
        UserRecord me = register("me");
        // me has anna blocked; unblocking her empties both the list and the server's blacklist.
        me.blacklist.add(anna.id);
        MainActivity activity = signIn(me);
        openMenu(activity, MenuItemType.BLOCKED);

        RecyclerView list = screen(activity).findViewById(R.id.recyclerView);
        assertEquals(1, list.getAdapter().getItemCount());
        click(itemView(list, 0), R.id.unblockButton);

        assertEquals(0, list.getAdapter().getItemCount());
        assertTrue(me.blacklist.isEmpty());
    }

    @Test
    public void anAccountNotActiveYetCountsDownThenOpens() {
        UserRecord me = register("me");
        me.timer = 3L;
        Activity login = launch(LoginActivity.class);
        click(current((LoginActivity) login, R.id.container).getView(), R.id.logInTextView);
        View form = current((LoginActivity) login, R.id.container).getView();
        type(form, R.id.usernameEditText, "me");
        type(form, R.id.passwordEditText, "password1");
        click(form, R.id.continueButton);
        MainActivity activity = (MainActivity) launchStarted();

        // With a 3-second timer the text begins with 00:00:0 whichever second it shows, and the
        // header stays hidden while the count runs.
        assertTrue(text(activity.getWindow().getDecorView(), R.id.timerTextView)
                .startsWith(activity.getString(R.string.account_timer_text, "00:00:0")));
        assertEquals(View.GONE, activity.findViewById(R.id.header).getVisibility());

        // The server timer is cleared, and the looper runs 4 seconds, past the 3-second count.
        // MainActivity then recreates itself with the header shown and the main page in the
        // container.
        me.timer = null;
        List<Activity> created = new ArrayList<>();
        application().registerActivityLifecycleCallbacks(new ActivityCreated(created));
        shadowOf(activity.getMainLooper()).idleFor(Duration.ofSeconds(4));
        idle();
        activity = (MainActivity) created.get(0);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.header).getVisibility());
        assertTrue(current(activity, R.id.container) instanceof MainPageFragment);
    }

    @Test
    public void topAndWhosWhereFailuresHideTheProgressAndSayWhy() {
        // Seven extra members give the Top list rows to page and tap.
        for (int i = 0; i < 7; i++) register("user" + i);
        MainActivity activity = signIn(register("me"));

        // Each forced failure is followed by closeError, so the next check reads a fresh dialog.
        server.fail("api/v1/photos/top", 503, offline("app-host.example"));
        click(activity.findViewById(R.id.footer), R.id.footerTopButton);
        assertFalse(progressShowing());
        assertEquals(string(R.string.internet_connection_error), closeError(activity));

        server.failPath = null;
        click(activity.findViewById(R.id.footer), R.id.footerTopButton);
        RecyclerView list = screen(activity).findViewById(R.id.recyclerView);
        // With the first page loaded, a 500 with a JSON body on the next page shows data_fail.
        server.fail("api/v1/photos/top", 500, "{\"error\":\"x\"}");
        scrollToEnd(list);
        assertEquals(string(R.string.data_fail), closeError(activity));

        // This prefix matches the profile fetch that tapping a Top row sends.
        server.fail("api/v1/users/", 503, offline("app-host.example"));
        clickItem(list, 0);
        assertFalse(progressShowing());
        assertEquals(string(R.string.internet_connection_error), closeError(activity));

        server.fail("api/v1/trips/who-is-where", 500, "{\"error\":\"x\"}");
        openMenu(activity, MenuItemType.WHOS_WHERE);
        assertEquals(string(R.string.data_fail), closeError(activity));
    }

    @Test
    public void findAMemberFailuresSayWhyAndEachSearchPagesToItsEnd() {
        // 21 members match @bel: 20 on the first page and 1 on the next.
        for (int i = 0; i < 21; i++) register("bel" + i);
        MainActivity activity = signIn(register("me"));
        click(activity.findViewById(R.id.header), R.id.searchButton);
        View screen = screen(activity);
        type(screen, R.id.usernameEditText, "@bel");

        server.fail("api/v1/users/search", 503, offline("dating-app.example"));
        click(screen, R.id.findButton);
        assertFalse(progressShowing());
        assertEquals(string(R.string.internet_connection_error), closeError(activity));
        server.fail("api/v1/users/search", 204, "");
        click(screen, R.id.findButton);
        assertEquals(string(R.string.data_fail), closeError(activity));

        server.failPath = null;
        click(screen, R.id.findButton);
        RecyclerView list = screen.findViewById(R.id.recyclerView);
        scrollToEnd(list);
        assertEquals(21, list.getAdapter().getItemCount());
        // The empty page after the last one ends paging: scrolling to the end again asks no more.
        scrollToEnd(list);
        // Scrolling up and back down must not start another request, since paging ended with the
        // empty page, so no progress shows.
        list.scrollBy(0, -list.getHeight());
        list.scrollBy(0, list.getHeight());
        assertFalse(progressShowing());
        idle();
    }

    // -------------------------------------------------------------------------------------
    // Rules and error paths the jobs rest on

    @Test
    public void vipGateRefusesAStandardUserAndLeadsToVip() {
        register("anna");
        MainActivity activity = signIn(register("me"));
        clickItem(activity.findViewById(R.id.recyclerUsers), 0);

        // A standard member tapping chat on a profile gets the VIP gate and no chat channel is
        // created; the gate's action opens MyAccountFragment.
        click(screen(activity), R.id.chatButtonId);
        View gate = dialog(activity, "ConfirmDialogFragment").getView();
        assertEquals(activity.getString(R.string.only_available_for_vip_chat), text(gate, R.id.tvContent));
        assertTrue(server.channels.isEmpty());
        click(gate, R.id.btAction);
        assertTrue(current(activity, R.id.container) instanceof MyAccountFragment);
    }

    @Test
    public void refusedRequestsShowTheirErrors() {
        UserRecord anna = register("anna");
        MainActivity activity = signIn(register("me"));
        // Removing anna after the list has loaded makes her profile request fail; the main page
        // stays and the error shows.
        server.users.remove(anna.id);
        clickItem(activity.findViewById(R.id.recyclerUsers), 0);
        assertTrue(current(activity, R.id.container) instanceof MainPageFragment);
        assertEquals(activity.getString(R.string.server_callback_error), closeError(activity));

        // Clearing the server's tokens refuses the rest of this session's requests. The blocked
        // list then shows server_callback_error, and the main list shows data_fail, as it also
        // does for a 204 without a message.
        server.tokens.clear();
        openMenu(activity, MenuItemType.BLOCKED);
        assertEquals(activity.getString(R.string.server_callback_error), closeError(activity));
        click(activity.findViewById(R.id.footer), R.id.footerMainButton);
        assertEquals(activity.getString(R.string.data_fail), closeError(activity));
        server.fail("api/v1/users", 204, "");
        click(activity.findViewById(R.id.footer), R.id.footerMainButton);
        assertEquals(activity.getString(R.string.data_fail), closeError(activity));
    }

    @Test
    public void blockedListFailuresHideProgressAndKeepTheRow() {
        UserRecord anna = register("anna");
        UserRecord me = register("me");
        me.blacklist.add(anna.id);
        MainActivity activity = signIn(me);
        // the list fails after the screen was left
        server.fail("api/v1/users/blacklisted", 404, "{\"error\":\"x\"}");
        // openMenuAndLeave leaves before the forced 404 arrives, so no error dialog opens.
        openMenuAndLeave(activity, MenuItemType.BLOCKED);
        assertNull(dialog(activity, ErrorDialogFragment.TAG));
        server.fail("api/v1/users/blacklisted", 204, "");
        openMenu(activity, MenuItemType.BLOCKED);
        assertEquals(activity.getString(R.string.server_callback_error), closeError(activity));

        server.fail("api/v1/users/" + anna.id + "/blacklist", 503,
                "Unable to resolve host \"service.example\": No address associated with hostname");
        openMenu(activity, MenuItemType.BLOCKED);
        RecyclerView list = screen(activity).findViewById(R.id.recyclerView);
        // performClick without idle lets the progress dialog be captured before the answer comes.
        itemView(list, 0).findViewById(R.id.unblockButton).performClick();
        Dialog progress = ShadowDialog.getLatestDialog();
        idle();
        assertFalse(progress.isShowing());
        assertEquals(activity.getString(R.string.internet_connection_error), closeError(activity));
        // A 204 without a message on unblock keeps both the row and the server's blacklist entry.
        server.fail("api/v1/users/" + anna.id + "/blacklist", 204, "");
        click(itemView(list, 0), R.id.unblockButton);
        assertEquals(1, list.getAdapter().getItemCount());
        assertTrue(me.blacklist.contains(anna.id));
    }

    @Test
    public void countdownEndingOnAnAccountStillInactiveShowsAnError() {
        UserRecord me = register("me");
        // The server says 60 seconds are left while the cached user says 2. The local count ends
        // first, and the account read then finds the account still inactive.
        me.timer = 60L;
        // The session is set up directly in UserCache, so MainActivity starts from the cached
        // 2-second timer.
        UserCache.putAccessToken(application(), server.tokenOf(me));
        User cached = new User();
        cached.setTimer(2L);
        UserCache.putUser(application(), cached);
        MainActivity activity = launch(MainActivity.class);

        shadowOf(activity.getMainLooper()).idleFor(Duration.ofSeconds(3));
        idle();
        assertEquals(activity.getString(R.string.ger_user_error), closeError(activity));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.timerTextView).getVisibility());
    }

    @Test
    public void searchRules() {
        register("anna");
        // Two more members: lea with another French place and uma in GB.
        server.register("lea", "password1", "lea@mail.example", "Lea", "female", "1990-01-01", "ChIJnice01", "FR");
        server.register("uma", "password1", "uma@mail.example", "Uma", "female", "1990-01-01", "ChIJlondon01", "GB");
        MainActivity activity = signIn(register("me"));

        // The Find tab with no earlier search opens the filters, again after Back from another screen.
        click(activity.findViewById(R.id.footer), R.id.footerFindButton);
        // Opening Favourites and pressing Back returns to the Find tab. It must still show the
        // filters, as no search has run yet.
        openMenu(activity, MenuItemType.FAVORITES);
        activity.onBackPressed();
        idle();
        View screen = screen(activity);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.slidingLayer).getVisibility());
        type(screen, R.id.usernameEditText, "@nobody");
        click(screen, R.id.findButton);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.emptySearchText).getVisibility());

        // A search without a place, restored by the Find tab, filters by no place either. The
        // username typed stays when the focus leaves the field.
        screen.findViewById(R.id.usernameEditText).requestFocus();
        type(screen, R.id.usernameEditText, "@uma");
        // Moving the focus away must keep @uma as the username filter for the search that follows.
        screen.findViewById(R.id.usernameEditText).clearFocus();
        click(screen, R.id.findButton);
        click(activity.findViewById(R.id.footer), R.id.footerFindButton);
        // The Find tab restores that search without a place and still finds one member.
        assertEquals(1, ((RecyclerView) screen(activity).findViewById(R.id.recyclerView)).getAdapter().getItemCount());

        // A place without a comma is a country: every member of it matches.
        click(activity.findViewById(R.id.header), R.id.searchButton);
        screen = screen(activity);
        click(screen, R.id.locationTextView);
        // A place without a comma counts as a country, and two members match France.
        pickPlace(activity, "France");
        click(screen, R.id.findButton);
        assertEquals(2, ((RecyclerView) screen.findViewById(R.id.recyclerView)).getAdapter().getItemCount());
        assertEquals(View.GONE, screen.findViewById(R.id.emptySearchText).getVisibility());
    }

    @Test
    public void activityRowsTellWhatHappenedAndWhen() {
        UserRecord me = register("me");
        String bella = server.tokenOf(register("bella"));
        // bella marks me as favourite, likes my avatar and views my profile, in that order.
        post("api/v1/users/" + me.id + "/favorite", bella);
        post("api/v1/users/" + me.id + "/photos/public/" + me.avatarId + "/like", bella);
        get("api/v1/users/" + me.id + "/test", bella);
        // Moves activity 1, the favourite, back by 24*3600 = 86400 in createdAt's units. The list
        // shows the newest first, so that activity is row 2 and carries the yesterday label.
        server.activities.get(1).createdAt -= 24 * 3600;
        MainActivity activity = signIn(me);
        openMenu(activity, MenuItemType.ACTIVITY);

        RecyclerView list = screen(activity).findViewById(R.id.recyclerView);
        int[] messages = {R.string.fragment_activity_viewed_my_profile,
                R.string.fragment_activity_liked_your_photo_label,
                R.string.fragment_activity_marked_you_as_favourite_label};
        for (int i = 0; i < 3; i++) {
            assertEquals(activity.getString(messages[i]), text(itemView(list, i), R.id.activityMessageTextView));
        }
        assertEquals(activity.getString(R.string.fragment_activity_yesterday_label),
                text(itemView(list, 2), R.id.dateTextView));
    }

    /**
     * Reads the message text of the current error dialog, dismisses it and idles so that the next
     * lookup finds the next dialog.
     */
    private static String closeError(MainActivity activity) {
        DialogFragment error = dialog(activity, ErrorDialogFragment.TAG);
        String message = text(error.getView(), R.id.contentTextView);
        error.dismiss();
        idle();
        return message;
    }

    /**
     * Sends a POST with no body and a bearer token to the test server and requires HTTP 200. IO
     * failures become IllegalStateException, so tests need no throws clause.
     */
    private void post(String path, String token) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(server.url() + path).openConnection();
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Authorization", "Bearer " + token);
            assertEquals(200, connection.getResponseCode());
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    // -------------------------------------------------------------------------------------

    /** Collects the activities created from now on (MainActivity recreates itself). */
    private static class ActivityCreated implements Application.ActivityLifecycleCallbacks {
        /**
         * The list the test reads. The callbacks stay registered, so it keeps growing until the
         * test ends.
         */
        private final List<Activity> created;

        ActivityCreated(List<Activity> created) {
            this.created = created;
        }

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            created.add(activity);
        }

        @Override
        public void onActivityStarted(Activity activity) {
        }

        @Override
        public void onActivityResumed(Activity activity) {
        }

        @Override
        public void onActivityPaused(Activity activity) {
        }

        @Override
        public void onActivityStopped(Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
        }
    }

    /**
     * Text of the toolbar title inside the header.
     */
    static String title(MainActivity activity) {
        return text(activity.findViewById(R.id.header), R.id.toolbarTitle);
    }

    /** Scrolls down step by step to the end, as a finger would, and waits for what that loads. */
    static void scrollToEnd(RecyclerView list) {
        // Lays the list out first so getHeight and canScrollVertically reflect its content. The
        // cap of 100 steps of a third of the height stops a list that keeps growing from scrolling
        // forever.
        layout(list);
        for (int i = 0; i < 100 && list.canScrollVertically(1); i++) {
            list.scrollBy(0, list.getHeight() / 3);
        }
        // Idling delivers the pages the scroll asked for, and the second layout binds their rows.
        idle();
        layout(list);
    }

    /** Moves the upper thumb of an 18..65 slider to age and lets go of it there. */
    static void dragMaxAge(RangeSlider slider, int age) {
        // The values are set directly. A touch down and up at the thumb's spot then acts as the
        // end of the drag.
        slider.setValues(18f, (float) age);
        // Maps the age onto the track: for 40 that is 22/47 of the track width past the side
        // padding.
        float x = slider.getTrackSidePadding() + slider.getTrackWidth() * (age - 18) / (65 - 18f);
        float y = slider.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        slider.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        slider.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        idle();
    }

    /** Drags the row to the right across the list, as a swipe. */
    static void swipe(RecyclerView list, int position) {
        View row = itemView(list, position);
        // Vertical middle of the row, so every event stays on it.
        float y = row.getTop() + row.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        // Down 10 px from the left edge, then ten moves 10 ms apart, each a tenth of the width
        // further, then up at the right edge at 110 ms. Idling 2 seconds lets the swipe's
        // animation and the request it starts finish.
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, y, 0));
        for (int i = 1; i <= 10; i++) {
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE,
                    10 + i * list.getWidth() / 10f, y, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 110, MotionEvent.ACTION_UP, list.getWidth(), y, 0));
        shadowOf(list.getContext().getMainLooper()).idleFor(Duration.ofSeconds(2));
        idle();
    }

    /** Opens the date picker with the button and sets today + days. */
    static void pickDate(MainActivity activity, View screen, int button, int days) {
        click(screen, button);
        // Keeps the last DialogFragmentDatePicker among the fragments, then sets today plus days
        // through setDate.
        Fragment picker = null;
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof DialogFragmentDatePicker) picker = f;
        }
        setDate(picker.getView(), LocalDate.now().plusDays(days));
    }

    /** The message of a failed host lookup of the host. */
    private static String offline(String host) {
        // The wording the tests use for connection failures, which the app shows as
        // internet_connection_error.
        return "Unable to resolve host \"" + host + "\": No address associated with hostname";
    }

    /** Whether the app's progress dialog shows. */
    private static String inDays(int days) {
        // ISO date text in yyyy-MM-dd form, today plus the given days, used for trip start and end
        // dates.
        return LocalDate.now().plusDays(days).toString();
    }
}

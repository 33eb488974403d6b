/*
 * Tests the My Trips screen. It checks the trip list's order and place names, creating a trip from
 * a picked place and two dates, and deleting a trip after confirmation. It also checks that
 * dialogs keep working across recreation, and that failed requests keep the trip and hide the
 * progress dialog. The create form and the delete confirmation are both child dialogs of the trips
 * fragment under one tag. Date pickers are child fragments of the create dialog. openMyTrips sets
 * activity for pickPlace and errorText.
 */
package com.normemex.missgorgeous.profile;

import android.view.View;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.normemex.missgorgeous.AppTest;
import com.normemex.missgorgeous.R;
import com.normemex.missgorgeous.model.MenuItemType;
import com.normemex.missgorgeous.ui.main.MainActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;
import java.util.List;

import standin.Records.TripRecord;
import standin.Records.UserRecord;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class MyTripsTest extends AppTest {

    private MainActivity activity;

    private Fragment openMyTrips(UserRecord me) {
        activity = signIn(me);
        click(activity.findViewById(R.id.footer), R.id.footerProfileButton);
        click(current(activity, R.id.container).getView(), R.id.myTripsButton);
        return current(activity, R.id.container);
    }

    /** The dialog MyTrips shows over itself (create and delete use the same tag). */
    private static DialogFragment tripDialog(Fragment trips) {
        // Looked up in the trips fragment's child manager rather than the activity's; null when no
        // such dialog is shown.
        return (DialogFragment) trips.getChildFragmentManager().findFragmentByTag("CreateTripFragment");
    }

    /**
     * The picker opened by a date button is the last child fragment of the create dialog, and
     * setDate applies the date to its view.
     */
    private static void pickDate(DialogFragment parent, LocalDate date) {
        List<Fragment> shown = parent.getChildFragmentManager().getFragments();
        setDate(shown.get(shown.size() - 1).getView(), date);
    }

    @Test
    public void listShowsTripsNewestFirstWithPlaceNames() {
        UserRecord me = register("anna");
        // The Paris trip, added second and starting later, is row 0, and its dates show
        // day-month-year.
        addTrip(me, "ChIJlondon01", "2030-01-02", "2030-01-09");
        addTrip(me, "ChIJparis01", "2031-03-04", "2031-03-05");
        RecyclerView list = openMyTrips(me).getView().findViewById(R.id.recyclerMyTrips);

        assertEquals(2, list.getAdapter().getItemCount());
        View first = itemView(list, 0);
        assertEquals("Paris, France", text(first, R.id.tvWhereValue));
        assertEquals("04-03-2031 - 05-03-2031", text(first, R.id.tvWhenValue));
        assertEquals("London, UK", text(itemView(list, 1), R.id.tvWhereValue));
    }

    @Test
    public void createTripAsksForBothDatesAndTheNewTripDeletes() {
        UserRecord me = register("anna");
        Fragment trips = openMyTrips(me);
        click(trips.getView(), R.id.btDestination);
        pickPlace(activity, "Rome");
        DialogFragment create = tripDialog(trips);
        View form = create.getView();
        assertEquals("Rome, Italy", text(form, R.id.tvLocation));

        // A start three days ahead keeps the trip in the future, and the end is seven days later.
        LocalDate start = LocalDate.now().plusDays(3);
        click(form, R.id.btStartDate);
        pickDate(create, start);
        // With only a start date chosen, the action shows an error and stores nothing.
        click(form, R.id.btAction);
        assertEquals("Please choose both the start and the end date.", errorText(activity));
        assertTrue(server.trips.isEmpty());

        click(form, R.id.btEndDate);
        pickDate(create, start.plusDays(7));
        click(form, R.id.btAction);

        // The only stored trip; its dates are stored in LocalDate.toString() form, year-month-day.
        TripRecord saved = server.trips.values().iterator().next();
        assertEquals("ChIJrome01", saved.cityId);
        assertEquals(start.toString(), saved.start);
        assertEquals(start.plusDays(7).toString(), saved.end);
        RecyclerView list = trips.getView().findViewById(R.id.recyclerMyTrips);
        assertEquals("Rome, Italy", text(itemView(list, 0), R.id.tvWhereValue));

        // Delete opens the confirmation under the same tag as the create form.
        click(itemView(list, 0), R.id.ivDelete);
        click(tripDialog(trips).getView(), R.id.btAction);
        assertTrue(server.trips.isEmpty());
        assertEquals(0, list.getAdapter().getItemCount());
    }

    @Test
    public void tripDialogsShownOverRotationClose() {
        UserRecord me = register("anna");
        addTrip(me, "ChIJlondon01", "2030-01-02", "2030-01-09");
        click(openMyTrips(me).getView(), R.id.btDestination);
        pickPlace(activity, "Rome");
        // The start-date picker is open while the activity is recreated. The dialog is then found
        // again on the new fragment, and picking a date leaves it with no child fragments.
        click(tripDialog(current(activity, R.id.container)).getView(), R.id.btStartDate);
        activity = recreate(activity);
        DialogFragment create = tripDialog(current(activity, R.id.container));
        pickDate(create, LocalDate.now().plusDays(3));
        assertTrue(create.getChildFragmentManager().getFragments().isEmpty());
        click(create.getView(), R.id.btCancel);

        RecyclerView list = current(activity, R.id.container).getView().findViewById(R.id.recyclerMyTrips);
        click(itemView(list, 0), R.id.ivDelete);
        // The delete confirmation is open across recreation, and its action still closes it.
        activity = recreate(activity);
        click(tripDialog(current(activity, R.id.container)).getView(), R.id.btAction);
        assertNull(tripDialog(current(activity, R.id.container)));
    }

    @Test
    public void deleteTripAfterConfirmation() {
        UserRecord me = register("anna");
        addTrip(me, "ChIJlondon01", "2030-01-02", "2030-01-09");
        Fragment trips = openMyTrips(me);
        RecyclerView list = trips.getView().findViewById(R.id.recyclerMyTrips);

        click(itemView(list, 0), R.id.ivDelete);
        View confirm = tripDialog(trips).getView();
        assertEquals("Delete this trip?", text(confirm, R.id.tvTitle));
        click(confirm, R.id.btAction);

        assertTrue(server.trips.isEmpty());
        assertEquals(0, list.getAdapter().getItemCount());
        assertEquals(string(R.string.fragment_my_trips_trip_deleted), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void failedTripRequestsHideTheProgressDialogAndKeepTheTrip() {
        UserRecord me = register("anna");
        addTrip(me, "ChIJlondon01", "2030-01-02", "2030-01-09");
        Fragment trips = openMyTrips(me);
        RecyclerView list = trips.getView().findViewById(R.id.recyclerMyTrips);

        // A 204 with an empty body fails the delete, and the progress dialog must be hidden
        // afterwards.
        server.fail("api/v1/account/trips", 204, "");
        click(itemView(list, 0), R.id.ivDelete);
        click(tripDialog(trips).getView(), R.id.btAction);
        assertFalse(progressShowing());
        // A 503 whose body is a host-resolution message is shown as the internet connection error.
        server.fail("api/v1/account/trips", 503, "Unable to resolve host \"app-host.example\": No address associated with hostname");
        click(itemView(list, 0), R.id.ivDelete);
        click(tripDialog(trips).getView(), R.id.btAction);
        assertFalse(progressShowing());
        assertEquals(string(R.string.internet_connection_error), errorText(activity));
        // Neither failure removes the trip from the list or the server.
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals(1, server.trips.size());

        // Opening My Trips again from the menu, and again after a 204 reply is set up, leaves no
        // progress dialog showing.
        openMenu(activity, MenuItemType.MY_TRIP);
        assertFalse(progressShowing());
        server.fail("api/v1/account/trips", 204, "");
        openMenu(activity, MenuItemType.MY_TRIP);
        assertFalse(progressShowing());
    }
}

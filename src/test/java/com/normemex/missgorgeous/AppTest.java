package com.normemex.missgorgeous;

import android.app.Activity;
import android.app.Application;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.test.runner.lifecycle.ActivityLifecycleMonitorRegistry;
import androidx.test.runner.lifecycle.Stage;

import com.google.android.libraries.places.widget.AutocompleteActivity;
import com.google.gson.Gson;
import com.normemex.missgorgeous.model.GetAccountResponse;
import com.normemex.missgorgeous.model.MenuItemType;
import com.normemex.missgorgeous.ui.dialogs.ErrorDialogFragment;
import com.normemex.missgorgeous.start.Host;
import com.normemex.missgorgeous.ui.activities.BaseActivity;
import com.normemex.missgorgeous.ui.main.MainActivity;
import com.normemex.missgorgeous.utils.HelperValues;
import com.normemex.missgorgeous.utils.SearchRequestBodyHelper;
import com.normemex.missgorgeous.utils.UserCache;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;

import standin.Records.TripRecord;
import standin.Records.UserRecord;
import standin.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the app under Robolectric against the REST stand-in, which starts empty for each test.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    protected StandInServer server;

    @Before
    public void startHost() {
        server = Host.start();
        server.reset();
        // The app keeps the age filters and the last search in static fields.
        HelperValues.minAgeMainPage = HelperValues.minAgeSearch = 18;
        HelperValues.maxAgeMainPage = HelperValues.maxAgeSearch = 65;
        SearchRequestBodyHelper.locationName = null;
        // Earlier tests' activities are never paused, so BaseActivity's count of resumed ones
        // starts again here.
        ReflectionHelpers.setStaticField(BaseActivity.class, "resumedActivities", 0);
    }

    protected static void idle() {
        Host.idle();
    }

    protected static <T extends Activity> T launch(Class<T> activity) {
        T started = Robolectric.buildActivity(activity).setup().visible().get();
        idle();
        return started;
    }

    /**
     * Launches the activity the app asked for last, with the intent it gave.
     */
    protected static Activity launchStarted() {
        Intent intent = shadowOf(application()).getNextStartedActivity();
        assertNotNull("no activity was started", intent);
        Activity started = Robolectric.buildActivity(intentClass(intent), intent).setup().visible().get();
        idle();
        return started;
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> intentClass(Intent intent) {
        try {
            return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    protected static Application application() {
        return RuntimeEnvironment.getApplication();
    }

    protected UserRecord register(String username) {
        return register(username, "1990-05-20");
    }

    protected UserRecord register(String username, String birthday) {
        return server.register(username, "password1", username + "@mail.example", "Name" + username,
                "female", birthday, "ChIJparis01", "FR");
    }

    /**
     * What only test code may do: make a user VIP, with a month of membership left (the app reads
     * status_expire as the seconds left).
     */
    protected static UserRecord vip(UserRecord user) {
        user.status = "vip";
        user.statusExpire = 30 * 86400;
        return user;
    }

    /** A trip of the user, stored on the server as if the user had added it. */
    protected void addTrip(UserRecord user, String cityId, String start, String end) {
        TripRecord t = new TripRecord();
        t.id = server.trips.size() + 1;
        t.userId = user.id;
        t.cityId = cityId;
        t.start = start;
        t.end = end;
        server.trips.put(t.id, t);
    }

    /**
     * Caches a session for the user, as the login chain does, and opens MainActivity.
     */
    protected MainActivity signIn(UserRecord user) {
        String token = server.tokenOf(user);
        UserCache.putAccessToken(application(), token);
        UserCache.putFirebaseToken(application(), user.firebaseToken == null ? "firebase" : user.firebaseToken);
        UserCache.putUser(application(), new Gson().fromJson(get("api/v1/account/test", token),
                GetAccountResponse.class).getUser());
        return launch(MainActivity.class);
    }

    protected String get(String path, String token) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(server.url() + path).openConnection();
            connection.setRequestProperty("Authorization", "Bearer " + token);
            try (InputStream in = connection.getInputStream()) {
                return new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    protected static Fragment current(FragmentActivity activity, int containerId) {
        return activity.getSupportFragmentManager().findFragmentById(containerId);
    }

    /** The view of the screen shown in the activity's container. */
    protected static View screen(FragmentActivity activity) {
        return current(activity, R.id.container).getView();
    }

    protected static DialogFragment dialog(FragmentActivity activity, String tag) {
        return (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag);
    }

    protected static void click(View root, int id) {
        root.findViewById(id).performClick();
        idle();
    }

    protected static void type(View root, int id, String text) {
        ((EditText) root.findViewById(id)).setText(text);
    }

    protected static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The view of the row at position of a list, scrolled to and laid out. */
    protected static View itemView(RecyclerView list, int position) {
        list.scrollToPosition(position);
        layout(list);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Lays the list out again at its size, as a frame would. */
    protected static void layout(RecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(list.getHeight(), View.MeasureSpec.EXACTLY));
        list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom());
    }

    /** Clicks the row at position of a list. */
    protected static void clickItem(RecyclerView list, int position) {
        itemView(list, position).performClick();
        idle();
    }

    /**
     * Answers the Places picker the app opened for a result: runs it, searches the text and taps
     * the first match.
     */
    protected static void pickPlace(Activity activity, String search) {
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(AutocompleteActivity.class.getName(), request.intent.getComponent().getClassName());
        Activity picker = Robolectric.buildActivity(AutocompleteActivity.class, request.intent).setup().get();
        ViewGroup layout = (ViewGroup) ((ViewGroup) picker.findViewById(android.R.id.content)).getChildAt(0);
        ((EditText) layout.getChildAt(0)).setText(search);
        ListView list = (ListView) layout.getChildAt(1);
        list.performItemClick(null, 0, 0);
        shadowOf(activity).receiveResult(request.intent, shadowOf(picker).getResultCode(),
                shadowOf(picker).getResultIntent());
        idle();
    }

    /**
     * Answers android-crop's image picker and then its crop screen, with a small JPEG written to
     * the crop's output file.
     */
    protected static void pickPhoto(Activity activity) {
        answerCrop(activity, answerPick(activity));
        idle();
    }

    /** Answers android-crop's image picker; returns the request of its crop screen, left open. */
    protected static ShadowActivity.IntentForResult answerPick(Activity activity) {
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://media/external/images/media/1")));
        idle();
        return shadowOf(activity).getNextStartedActivityForResult();
    }

    /** The crop screen writes a small JPEG to its output file and answers OK to the activity. */
    protected static void answerCrop(Activity activity, ShadowActivity.IntentForResult crop) {
        Uri output = crop.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        try {
            java.awt.image.BufferedImage image = new java.awt.image.BufferedImage(30, 40,
                    java.awt.image.BufferedImage.TYPE_INT_RGB);
            javax.imageio.ImageIO.write(image, "jpg", new File(output.getPath()));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        shadowOf(activity).receiveResult(crop.intent, Activity.RESULT_OK,
                new Intent().putExtra(MediaStore.EXTRA_OUTPUT, output));
    }

    /** Sets the date on a DialogFragmentDatePicker's view and confirms it. */
    protected static void setDate(View picker, LocalDate date) {
        ((DatePicker) picker.findViewById(R.id.datePicker))
                .updateDate(date.getYear(), date.getMonthValue() - 1, date.getDayOfMonth());
        click(picker, R.id.dialogFragmentDateSetUpButton);
    }

    /** Opens the drawer and taps the entry; returns the view of the screen it opened. */
    protected static View openMenu(MainActivity activity, MenuItemType type) {
        click(activity.getWindow().getDecorView(), R.id.menuButton);
        clickItem(activity.findViewById(R.id.drawerRecyclerView), type.ordinal());
        return current(activity, R.id.container).getView();
    }

    /** Opens the drawer entry and goes Back at once, so that its requests are answered after. */
    protected static void openMenuAndLeave(MainActivity activity, MenuItemType type) {
        click(activity.findViewById(R.id.header), R.id.menuButton);
        itemView(activity.findViewById(R.id.drawerRecyclerView), type.ordinal()).performClick();
        activity.getSupportFragmentManager().executePendingTransactions();
        activity.getSupportFragmentManager().popBackStackImmediate();
        idle();
    }

    /** The text of the error / message dialog on screen. */
    protected static String errorText(FragmentActivity activity) {
        return text(dialog(activity, ErrorDialogFragment.TAG).getView(), R.id.contentTextView);
    }

    protected static String string(int id) {
        return application().getString(id);
    }

    /** Recreates the activity, as a rotation does, and returns the new one. */
    @SuppressWarnings("unchecked")
    protected static <T extends Activity> T recreate(T activity) {
        activity.recreate();
        idle();
        for (Activity resumed : ActivityLifecycleMonitorRegistry.getInstance().getActivitiesInStage(Stage.RESUMED)) {
            if (resumed.getClass() == activity.getClass()) return (T) resumed;
        }
        throw new IllegalStateException("the activity was not recreated");
    }

    /** Whether the app's progress dialog shows. */
    protected static boolean progressShowing() {
        return ShadowDialog.getShownDialogs().stream().anyMatch(d -> d instanceof ProgressDialog && d.isShowing());
    }
}

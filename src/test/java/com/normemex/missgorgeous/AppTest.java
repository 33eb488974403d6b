package com.normemex.missgorgeous;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.libraries.places.widget.AutocompleteActivity;

import com.google.gson.Gson;
import com.normemex.missgorgeous.model.GetAccountResponse;
import com.normemex.missgorgeous.start.Host;
import com.normemex.missgorgeous.ui.main.MainActivity;
import com.normemex.missgorgeous.utils.UserCache;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import standin.Records.UserRecord;
import standin.StandInServer;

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
        return server.register(username, "password1", username + "@mail.example", "Name" + username,
                "female", "1990-05-20", "ChIJparis01", "FR");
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

    /**
     * The item view at a position of a list, laid out as on a 1080x1920 screen.
     */
    protected static View itemAt(RecyclerView list, int position) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /**
     * Answers the place picker the app opened from host: searches the text in the Places
     * stand-in's screen and taps the first match.
     */
    protected static void pickPlace(Activity host, String search) {
        Intent request = shadowOf(host).getNextStartedActivityForResult().intent;
        AutocompleteActivity picker = Robolectric.buildActivity(AutocompleteActivity.class, request).setup().get();
        ViewGroup content = (ViewGroup) ((ViewGroup) picker.findViewById(android.R.id.content)).getChildAt(0);
        ((EditText) content.getChildAt(0)).setText(search);
        ((ListView) content.getChildAt(1)).performItemClick(null, 0, 0);
        shadowOf(host).receiveResult(request, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        idle();
    }
}

/*
 * Runs the main screen and sends each change of screen through one replaceFragment overload, which
 * shows header and footer and replaces the container's fragment. onCreate takes one of two paths,
 * chosen by the cached user. With a timer, it hides the header and footer, locks the drawer and
 * counts down, then fetches the account again and recreates. Otherwise it wires the drawer, the
 * search button and the footer tabs, registers with NavigationController and shows the main page.
 * Drawer entries clear the footer selection; footer tabs select their own. onDestroy undoes the
 * timer and the handler registration.
 */
package com.normemex.missgorgeous.ui.main;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.StringRes;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.RecyclerView;

import com.normemex.missgorgeous.R;
import com.normemex.missgorgeous.api.ApiClient;
import com.normemex.missgorgeous.controllers.NavigationDrawerAdapter;
import com.normemex.missgorgeous.model.GetAccountResponse;
import com.normemex.missgorgeous.model.GetFirebaseTokenResponseModel;
import com.normemex.missgorgeous.model.MenuItem;
import com.normemex.missgorgeous.model.MenuItemType;
import com.normemex.missgorgeous.model.User;
import com.normemex.missgorgeous.ui.activities.BaseActivity;
import com.normemex.missgorgeous.ui.dialogs.ErrorDialogFragment;
import com.normemex.missgorgeous.ui.dialogs.confirmation.ConfirmDialogFragment;
import com.normemex.missgorgeous.ui.fragments.main.ActivitiesFragment;
import com.normemex.missgorgeous.ui.fragments.main.BlockedFragment;
import com.normemex.missgorgeous.ui.fragments.main.ContactFragment;
import com.normemex.missgorgeous.ui.fragments.main.FavouritesFragment;
import com.normemex.missgorgeous.ui.fragments.main.FindAMemberFragment;
import com.normemex.missgorgeous.ui.fragments.main.HolidayPartnerFragment;
import com.normemex.missgorgeous.ui.fragments.main.MainPageFragment;
import com.normemex.missgorgeous.ui.fragments.main.MyAccountFragment;
import com.normemex.missgorgeous.ui.fragments.main.MyProfileFragment;
import com.normemex.missgorgeous.ui.fragments.main.MyTripsFragment;
import com.normemex.missgorgeous.ui.fragments.main.OtherProfileFragment;
import com.normemex.missgorgeous.ui.fragments.main.SettingsFragment;
import com.normemex.missgorgeous.ui.fragments.main.TopFragment;
import com.normemex.missgorgeous.ui.fragments.main.WhosWhereFragment;
import com.normemex.missgorgeous.ui.main.chat.dialogs.ChatDialogsFragment;
import com.normemex.missgorgeous.ui.main.navigation.NavigationController;
import com.normemex.missgorgeous.ui.main.navigation.UserProfileDestination;
import com.normemex.missgorgeous.ui.views.NavigationGroup;
import com.normemex.missgorgeous.utils.CountDownTimer;
import com.normemex.missgorgeous.utils.UserCache;
import com.google.firebase.iid.FirebaseInstanceId;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The screen after login: a header with the title, the drawer menu and the search icon, the
 * current fragment, and a footer of tabs. A cached user that only holds a timer (an account that
 * is not active yet) sees a countdown instead, and the account is fetched again when it ends.
 */
public class MainActivity extends BaseActivity implements NavigationController.Handler {

    /**
     * Footer tabs by index, as replaceFragment(Fragment, boolean, int) selects them.
     */
    private static final String[] FOOTER_TAGS = {"main", "messages", "top", "find", "profile"};

    private DrawerLayout drawerLayout;
    private View header;
    private View footer;
    private TextView toolbarTitle;
    /**
     * Stays null on the timer path, since the tabs are built only on the other path.
     */
    private NavigationGroup footerGroup;
    /**
     * Set only when onCreate takes the timer path and null otherwise, which onDestroy checks.
     */
    private CountDownTimer countDownTimer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        drawerLayout = findViewById(R.id.drawerLayout);
        header = findViewById(R.id.header);
        footer = findViewById(R.id.footer);
        toolbarTitle = findViewById(R.id.toolbarTitle);

        // The result is used at once, so a user must already be cached before this activity
        // starts.
        User user = UserCache.getUser(this);
        if (user.getTimer() != null) {
            startTimer(user.getTimer());
            // Returning here leaves the drawer, tabs, footerGroup and navigation handler unset, so
            // only the countdown runs until fetchActiveAccount recreates the activity.
            return;
        }
        // Registration opens this screen without the login chain's Firebase and FCM steps.
        if (UserCache.getFirebaseToken(this) == null) {
            getFirebaseToken();
        }

        setUpDrawer();
        findViewById(R.id.menuButton).setOnClickListener(v -> drawerLayout.openDrawer(GravityCompat.START));
        findViewById(R.id.searchButton).setOnClickListener(v ->
                replaceFragment(new FindAMemberFragment(true), true));

        // LinkedHashMap keeps the tabs in FOOTER_TAGS order. Each view is tagged with its key, so
        // onFooterTabClick can tell the tabs apart by tag alone.
        Map<String, View> tabs = new LinkedHashMap<>();
        tabs.put(FOOTER_TAGS[0], findViewById(R.id.footerMainButton));
        tabs.put(FOOTER_TAGS[1], findViewById(R.id.footerMessagesButton));
        tabs.put(FOOTER_TAGS[2], findViewById(R.id.footerTopButton));
        tabs.put(FOOTER_TAGS[3], findViewById(R.id.footerFindButton));
        tabs.put(FOOTER_TAGS[4], findViewById(R.id.footerProfileButton));
        for (Map.Entry<String, View> tab : tabs.entrySet()) {
            tab.getValue().setTag(tab.getKey());
        }
        footerGroup = new NavigationGroup(tabs, this::onFooterTabClick);

        // From here, profile requests from lists reach openUserProfile; onDestroy clears the
        // handler again.
        NavigationController.getInstance().setHandler(this);
        // Empty also after the countdown, when the activity recreates itself with a saved state.
        if (getSupportFragmentManager().findFragmentById(R.id.container) == null) {
            // Index 0 selects the main tab with the first screen. It is not put on the back stack,
            // so Back from it does not return to an empty container.
            replaceFragment(new MainPageFragment(), false, 0);
        }
    }

    @Override
    protected void onDestroy() {
        // Stopped here so the countdown does not outlive this activity and fire fetchActiveAccount
        // on a destroyed screen.
        if (countDownTimer != null) {
            countDownTimer.stop();
        }
        // The controller is a singleton, so clearing the handler keeps it from holding this
        // activity; requests made in the meantime are dropped.
        NavigationController.getInstance().setHandler(null);
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // An open drawer takes Back first. Only with the drawer closed does Back pop the fragment
        // back stack or finish.
        if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }

    public void setToolbarTitle(String title) {
        toolbarTitle.setText(title);
    }

    public void showHeader() {
        header.setVisibility(View.VISIBLE);
    }

    public void hideHeader() {
        header.setVisibility(View.GONE);
    }

    public void showFooter() {
        footer.setVisibility(View.VISIBLE);
    }

    public void hideFooter() {
        footer.setVisibility(View.GONE);
    }

    /**
     * A plain change, with no fade and no change to the footer selection.
     */
    public void replaceFragment(Fragment fragment, boolean addToBackStack) {
        replaceFragment(fragment, addToBackStack, false);
    }

    /**
     * The title is set before the transaction, so it shows even while the new fragment is still
     * pending.
     */
    public void replaceFragment(Fragment fragment, String title, boolean addToBackStack) {
        setToolbarTitle(title);
        replaceFragment(fragment, addToBackStack);
    }

    /**
     * Also selects the footer tab of that screen, by index in FOOTER_TAGS.
     */
    public void replaceFragment(Fragment fragment, boolean addToBackStack, int footerTab) {
        // footerTab must be 0 to 4 and footerGroup must exist, so this works only after onCreate's
        // non-timer path.
        footerGroup.selectButton(FOOTER_TAGS[footerTab]);
        replaceFragment(fragment, addToBackStack);
    }

    /**
     * With animate, the new screen fades in over the old one. Header and footer show again on
     * every change of screen; a screen that wants them hidden hides them itself.
     */
    public void replaceFragment(Fragment fragment, boolean addToBackStack, boolean animate) {
        showHeader();
        showFooter();
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        if (animate) {
            transaction.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out);
        }
        transaction.replace(R.id.container, fragment);
        if (addToBackStack) {
            // With it, Back restores the previous fragment; without it, the old fragment is
            // discarded.
            transaction.addToBackStack(null);
        }
        // commit() only schedules the transaction, so the fragment is added on a later pass of the
        // main looper.
        transaction.commit();
    }

    /**
     * Fetches the user and opens their profile, titled with their first name.
     */
    @Override
    public void openUserProfile(UserProfileDestination destination) {
        // The progress dialog covers the request, and each callback hides it before doing anything
        // else.
        showProgressDialog();
        // ApiClient takes an int id, so the long id is narrowed here.
        ApiClient.getUserById(this, (int) destination.getUserId(), new Callback<GetAccountResponse>() {
            @Override
            public void onResponse(Call<GetAccountResponse> call, Response<GetAccountResponse> response) {
                hideProgressDialog();
                // Once the dialog is hidden, a finishing activity gets no new fragment.
                if (isFinishing()) return;
                User user = response.body().getUser();
                // The profile goes on the back stack, so Back returns to the screen that asked for
                // it.
                replaceFragment(OtherProfileFragment.getInstance(user), user.getFirstName(), true);
            }

            @Override
            public void onFailure(Call<GetAccountResponse> call, Throwable t) {
                hideProgressDialog();
                // The error dialog is shown only while isVisible() holds for this activity;
                // otherwise the failure passes without a message.
                if (isVisible()) {
                    ErrorDialogFragment.newInstance(getString(R.string.error_modal_title),
                            getString(R.string.server_callback_error), "Dialog_V1")
                            .show(getSupportFragmentManager(), ErrorDialogFragment.TAG);
                }
            }
        });
    }

    /**
     * warning is an index into R.array.warnings.
     */
    public static void showWarningDialog(Context context, int warning) {
        // context must be an AppCompatActivity and warning a valid index into R.array.warnings, or
        // the cast or the array lookup throws.
        ErrorDialogFragment.newInstance(context.getString(R.string.warning_title),
                context.getResources().getStringArray(R.array.warnings)[warning], "Dialog_V3")
                .show(((AppCompatActivity) context).getSupportFragmentManager(), ErrorDialogFragment.TAG);
    }

    /**
     * Tells a standard user that a feature is for VIP members, with a button to the VIP
     * purchase screen. Every caller passes 0 as the second argument, and it chooses nothing here.
     */
    public static void showYouHaveNoPermissionDialog2020(Context context, int type, @StringRes int message) {
        // This cast needs an AppCompatActivity. The listener's cast further needs a MainActivity,
        // checked only when the button is pressed.
        AppCompatActivity activity = (AppCompatActivity) context;
        new ConfirmDialogFragment.Builder(context)
                .setTitle(R.string.vip_only_title)
                .seContent(message)
                .setButtonText(R.string.become_vip_button)
                .setListener(() -> ((MainActivity) activity).replaceFragment(new MyAccountFragment(), true))
                .show(activity.getSupportFragmentManager());
    }

    private void setUpDrawer() {
        ArrayList<MenuItem> menuItems = new ArrayList<>();
        // One drawer row per MenuItemType, in declaration order, so a row's position equals its
        // type's ordinal; openMenu in the tests relies on this.
        for (MenuItemType type : MenuItemType.values()) {
            menuItems.add(new MenuItem(type));
        }
        RecyclerView drawerRecyclerView = findViewById(R.id.drawerRecyclerView);
        drawerRecyclerView.setAdapter(new NavigationDrawerAdapter(menuItems, type -> {
            drawerLayout.closeDrawer(GravityCompat.START);
            // Drawer screens are not footer tabs, so no tab stays highlighted.
            footerGroup.disselectAll();
            // type.id indexes R.array.menu_titles, so the array needs an entry for every id in
            // use.
            String title = getResources().getStringArray(R.array.menu_titles)[type.id];
            replaceFragment(getMenuFragment(type), title, true);
        }));
    }

    private Fragment getMenuFragment(MenuItemType type) {
        // Any type without its own case here opens ContactFragment.
        switch (type) {
            case FAVORITES:
                return new FavouritesFragment();
            case HOLIDAY:
                return new HolidayPartnerFragment();
            case MY_TRIP:
                return new MyTripsFragment();
            case WHOS_WHERE:
                return new WhosWhereFragment();
            case ACTIVITY:
                return new ActivitiesFragment();
            case MESSAGES:
                return new ChatDialogsFragment();
            case BLOCKED:
                return new BlockedFragment();
            case SETTINGS:
                return new SettingsFragment();
            default:
                return new ContactFragment();
        }
    }

    private void onFooterTabClick(View tab) {
        // The tag is the FOOTER_TAGS key set in onCreate. Any tag other than the first four opens
        // the profile.
        String tag = (String) tab.getTag();
        // The selection is set here because replaceFragment(Fragment, boolean) leaves the footer
        // alone.
        footerGroup.selectButton(tag);
        switch (tag) {
            case "main":
                // Each tab click goes on the back stack, so Back steps through the tabs opened
                // before.
                replaceFragment(new MainPageFragment(), true);
                break;
            case "messages":
                replaceFragment(new ChatDialogsFragment(), true);
                break;
            case "top":
                replaceFragment(new TopFragment(), true);
                break;
            case "find":
                // Restores the last search; before any search (no saved location) the filters open.
                replaceFragment(new FindAMemberFragment(), true);
                break;
            default:
                replaceFragment(new MyProfileFragment(), true);
        }
    }

    /**
     * Caches the Firebase token, then registers this device's FCM token, as the login chain does.
     */
    private void getFirebaseToken() {
        // Chains two requests: the token from the server first, then the device's FCM token sent
        // back once the instance id arrives.
        ApiClient.getFirebaseToken(this, new Callback<GetFirebaseTokenResponseModel>() {
            @Override
            public void onResponse(Call<GetFirebaseTokenResponseModel> call, Response<GetFirebaseTokenResponseModel> response) {
                // The token is cached before the FCM step, so a later onCreate skips this chain
                // even if the FCM update fails.
                UserCache.putFirebaseToken(MainActivity.this, response.body().getFirebaseToken());
                // Passing the activity scopes the success listener to it, so the listener is
                // removed when the activity stops.
                FirebaseInstanceId.getInstance().getInstanceId().addOnSuccessListener(MainActivity.this,
                        instanceIdResult -> ApiClient.updateFcmToken(MainActivity.this, instanceIdResult.getToken(), new Callback<Void>() {
                            @Override
                            public void onResponse(Call<Void> call, Response<Void> response) {
                                Log.d("fcm_token", "updated");
                            }

                            @Override
                            public void onFailure(Call<Void> call, Throwable t) {
                                // Failures at each step are only logged, and nothing is retried.
                                Log.d("fcm_token", "fail.");
                            }
                        }));
            }

            @Override
            public void onFailure(Call<GetFirebaseTokenResponseModel> call, Throwable t) {
                Log.d("firebase_token", "fail.");
            }
        });
    }

    /**
     * timer is in seconds. Header, footer and drawer stay hidden until the account is active.
     */
    private void startTimer(long timer) {
        hideHeader();
        hideFooter();
        // With the drawer locked closed and the header hidden, the menu opens neither by swipe nor
        // by button.
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        TextView timerTextView = findViewById(R.id.timerTextView);
        timerTextView.setVisibility(View.VISIBLE);
        // The total is timer seconds times 1000 ms, with a tick every 1000 ms.
        countDownTimer = new CountDownTimer(timer * 1000, 1000, new CountDownTimer.TimerCallback() {
            @Override
            public void onCountdownTimerTick(long millisUntilFinished) {
                // For example, 3725400 ms left gives 3725 s, so 3725/3600=1, 3725/60%60=2 and
                // 3725%60=5, shown as 01:02:05. Locale.US keeps the digits ASCII, and %02d pads
                // but does not cut, so 100 hours or more show all their digits.
                long seconds = millisUntilFinished / 1000;
                timerTextView.setText(getString(R.string.account_timer_text, String.format(Locale.US,
                        "%02d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60)));
            }

            @Override
            public void onCountdownTimerFinish() {
                // Only starts the request; its callbacks, not this one, change the screen.
                fetchActiveAccount();
            }
        });
        countDownTimer.start();
    }

    private void fetchActiveAccount() {
        ApiClient.getAccount(this, UserCache.getAccessToken(this), new Callback<GetAccountResponse>() {
            @Override
            public void onResponse(Call<GetAccountResponse> call, Response<GetAccountResponse> response) {
                // The new user replaces the cached one before recreate(), so the next onCreate
                // reads it. If that user still has a timer, the countdown starts over.
                UserCache.putUser(MainActivity.this, response.body().getUser());
                recreate();
            }

            @Override
            public void onFailure(Call<GetAccountResponse> call, Throwable t) {
                // As in openUserProfile, the error shows only while isVisible() holds; the
                // countdown screen then stays as it is, with no retry.
                if (isVisible()) {
                    ErrorDialogFragment.newInstance(getString(R.string.error_modal_title),
                            getString(R.string.ger_user_error), "Dialog_V1")
                            .show(getSupportFragmentManager(), ErrorDialogFragment.TAG);
                }
            }
        });
    }
}

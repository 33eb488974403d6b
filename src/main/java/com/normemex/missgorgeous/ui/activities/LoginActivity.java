/*
 * onCreate starts one version request on a fresh launch. Its callback then picks the first screen:
 * ForceUpdateFragment, MainActivity or WelcomeFragment. Fragments go through replaceFragment into
 * R.id.container. The version test compares the server's dotted version against this app's
 * versionName.
 */
package com.normemex.missgorgeous.ui.activities;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.normemex.missgorgeous.R;
import com.normemex.missgorgeous.api.ApiClient;
import com.normemex.missgorgeous.model.VersionResponse;
import com.normemex.missgorgeous.ui.fragments.base.ForceUpdateFragment;
import com.normemex.missgorgeous.ui.fragments.login.WelcomeFragment;
import com.normemex.missgorgeous.ui.main.MainActivity;
import com.normemex.missgorgeous.utils.UserCache;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The launcher. It first asks the server for the current app version: an older app gets the
 * force-update screen. Otherwise a logged-in user goes on to MainActivity and anyone else gets
 * the login and registration flow, starting at WelcomeFragment.
 */
public class LoginActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        // After recreation the fragment manager restores the shown fragment, so asking again would
        // replace it a second time.
        if (savedInstanceState == null) {
            checkVersion();
        }
    }

    /**
     * With addToBackStack false, Back does not return to the replaced fragment.
     */
    public void replaceFragment(Fragment fragment, boolean addToBackStack) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction()
                .replace(R.id.container, fragment);
        if (addToBackStack) {
            transaction.addToBackStack(null);
        }
        transaction.commit();
    }

    private void checkVersion() {
        ApiClient.getCurrentVersion(this, new Callback<VersionResponse>() {
            @Override
            public void onResponse(Call<VersionResponse> call, Response<VersionResponse> response) {
                // The answer can arrive after the activity began finishing, and then no fragment
                // or activity should be started.
                if (isFinishing()) return;
                // A null body, as Retrofit gives for an unsuccessful status, is treated like a
                // failure and lets the app through.
                if (response.body() != null && isNewerThanThisApp(response.body().getVersion())) {
                    replaceFragment(new ForceUpdateFragment(), false);
                } else {
                    openFirstScreen();
                }
            }

            @Override
            public void onFailure(Call<VersionResponse> call, Throwable t) {
                // Without an answer the app is let through.
                if (!isFinishing()) openFirstScreen();
            }
        });
    }

    private void openFirstScreen() {
        if (UserCache.isLoggedIn(this)) {
            startActivity(new Intent(this, MainActivity.class));
            // finish() keeps this launcher off the back stack, so Back from MainActivity does not
            // return here.
            finish();
        } else {
            replaceFragment(new WelcomeFragment(), false);
        }
    }

    /**
     * Compares dotted version numbers part by part: "1.10" is newer than "1.9".
     */
    private boolean isNewerThanThisApp(String version) {
        if (version == null) return false;
        String[] server = version.split("\\.");
        String[] app = getAppVersion().split("\\.");
        // The shorter version is padded with zeros. With server "1.10" and app "1.9": at i=0 both
        // are 1, at i=1 10 > 9, so the result is true. With server "2" and app "2.0.1": at i=2 s=0
        // and a=1, so the result is false.
        for (int i = 0; i < Math.max(server.length, app.length); i++) {
            // A part that is not a plain integer makes parseInt throw NumberFormatException.
            int s = i < server.length ? Integer.parseInt(server[i]) : 0;
            int a = i < app.length ? Integer.parseInt(app[i]) : 0;
            if (s != a) return s > a;
        }
        // Equal versions do not force an update.
        return false;
    }

    private String getAppVersion() {
        try {
            return getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // With "0", any server version with a positive part counts as newer. For example, with
            // server "1.2", i=0 gives 1 > 0.
            return "0";
        }
    }
}

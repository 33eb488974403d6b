package com.normemex.missgorgeous.ui.activities;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.normemex.missgorgeous.R;
import com.normemex.missgorgeous.api.ApiClient;
import com.normemex.missgorgeous.utils.UserCache;
import com.google.android.libraries.places.api.Places;
import com.google.android.libraries.places.api.net.PlacesClient;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Base of the app's screens: the modal progress dialog, the Places client, whether a screen is
 * in the foreground, and logout.
 */
public class BaseActivity extends AppCompatActivity {

    /**
     * Counts the app's activities between onResume and onPause, so callbacks that arrive late
     * can tell whether it is still safe to show dialogs or change fragments.
     */
    private static int resumedActivities;

    private ProgressDialog progressDialog;

    private PlacesClient placesClient;

    public static boolean isVisible() {
        return resumedActivities > 0;
    }

    /**
     * Ends the session on the server, forgets it here and opens the login screen in a new task.
     * The server's answer is not awaited: the local session ends either way.
     */
    public static void logout(Context context) {
        ApiClient.logout(UserCache.getAccessToken(context), new Callback<Void>() {
            @Override
            public void onResponse(Call<Void> call, Response<Void> response) {
            }

            @Override
            public void onFailure(Call<Void> call, Throwable t) {
            }
        });
        UserCache.logout(context);
        Intent intent = new Intent(context, LoginActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The place picker needs Places set up before any screen opens it.
        if (!Places.isInitialized()) {
            Places.initialize(getApplicationContext(), getString(R.string.places_api_key));
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        resumedActivities++;
    }

    @Override
    protected void onPause() {
        super.onPause();
        resumedActivities--;
    }

    @Override
    protected void onDestroy() {
        hideProgressDialog();
        super.onDestroy();
    }

    /**
     * Shows the progress dialog; a second call while it shows changes nothing.
     */
    public void showProgressDialog() {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
            progressDialog.setMessage(getString(R.string.progress_loading));
            progressDialog.setCancelable(false);
        }
        if (!progressDialog.isShowing() && !isFinishing()) {
            progressDialog.show();
        }
    }

    public void hideProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    public PlacesClient getPlacesClient() {
        if (placesClient == null) {
            placesClient = Places.createClient(this);
        }
        return placesClient;
    }
}

/*
 * Stores the user's JSON, an access token and a Firebase token in a private SharedPreferences
 * file. Each getter returns null until its put method has run. isLoggedIn needs both tokens
 * present. logout empties the file and signs out of FirebaseAuth.
 */
package com.normemex.missgorgeous.utils;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.annotation.NonNull;

import com.normemex.missgorgeous.model.User;
import com.google.firebase.auth.FirebaseAuth;
import com.google.gson.Gson;

public final class UserCache {

    private static final String APP_PREFERENCES_NAME = "app_preferences_key";
    private static final String USER_JSON_KEY = "user_json_key";
    private static final String ACCESS_TOKEN_KEY = "access_token_key";
    private static final String FCM_TOKEN_KEY = "fcm_token_key";
    private static final String FIREBASE_TOKEN_KEY = "firebase_token_key";



    private static SharedPreferences getCachePrefs(@NonNull Context context) {
        return context.getSharedPreferences(APP_PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    public static void putUser(@NonNull Context context, @NonNull User user) {
        // apply writes to disk in the background, but the in-memory value is visible to getUser at
        // once.
        getCachePrefs(context).edit().putString(USER_JSON_KEY, new Gson().toJson(user)).apply();
    }

    public static User getUser(@NonNull Context context) {
        // Returns null when no user has been stored, because Gson maps a null string to null.
        return new Gson().fromJson(getCachePrefs(context).getString(USER_JSON_KEY, null), User.class);
    }

    public static void putAccessToken(@NonNull Context context, String token) {
        getCachePrefs(context).edit().putString(ACCESS_TOKEN_KEY, token).apply();
    }

    public static String getAccessToken(@NonNull Context context) {
        return getCachePrefs(context).getString(ACCESS_TOKEN_KEY, null);
    }

    public static String getFirebaseToken(Context context) {
        return getCachePrefs(context).getString(FIREBASE_TOKEN_KEY, null);
    }

    public static void putFirebaseToken(Context context, String token) {
        getCachePrefs(context).edit().putString(FIREBASE_TOKEN_KEY, token).apply();
    }

    public static boolean isLoggedIn(Context context) {
        // Only null counts as missing, so an empty-string token still reads as logged in.
        return getAccessToken(context) != null && getFirebaseToken(context) != null;
    }

    public static void logout(@NonNull Context context) {
        // clear removes every key in this shared file, including entries written by other classes
        // under the same file name, such as the registration user.
        getCachePrefs(context).edit().clear().apply();
        FirebaseAuth.getInstance().signOut();
    }
}

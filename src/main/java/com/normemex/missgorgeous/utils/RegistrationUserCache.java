/*
 * Keeps one User as Gson JSON under its own key in the same private SharedPreferences file that
 * UserCache uses. updateUser overwrites it, getUser reads it back and clearUser removes it.
 * UserCache.logout clears that whole file, so it also wipes this entry.
 */
package com.normemex.missgorgeous.utils;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.annotation.NonNull;

import com.normemex.missgorgeous.model.User;
import com.google.gson.Gson;

public class RegistrationUserCache {

    private static final String APP_PREFERENCES_NAME = "app_preferences_key";
    private static final String REGISTRATION_USER_JSON_KEY = "registration_user_json_key";


    private static SharedPreferences getCachePrefs(@NonNull Context context) {
        return context.getSharedPreferences(APP_PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    public static void updateUser(@NonNull Context context, @NonNull User user) {
        getCachePrefs(context).edit().putString(REGISTRATION_USER_JSON_KEY, new Gson().toJson(user)).apply();
    }

    public static User getUser(@NonNull Context context) {
        // Gson turns a missing entry (null string) into a null User, so callers get null before
        // any updateUser or after clearUser.
        return new Gson().fromJson(getCachePrefs(context).getString(REGISTRATION_USER_JSON_KEY, null), User.class);
    }

    public static void clearUser(Context context) {
        // Putting null through the editor removes the key rather than storing a value.
        getCachePrefs(context).edit().putString(REGISTRATION_USER_JSON_KEY, null).apply();
    }
}

/*
 * Static string checks for form input. Each returns true only when the whole string fits a length
 * range and, for some fields, an allowed character set. Arguments must not be null, since each
 * method calls a method on its argument.
 */
package com.normemex.missgorgeous.utils;

import android.util.Patterns;

import androidx.annotation.NonNull;

public final class Validator {

    private Validator() {
    }

    private static final int USERNAME_MIN_LENGTH = 2;
    private static final int USERNAME_MAX_LENGTH = 14;
    private static final int PASSWORD_MIN_LENGTH = 8;
    private static final int PASSWORD_MAX_LENGTH = 32;
    private static final int NAME_MIN_LENGTH = 2;
    private static final int NAME_MAX_LENGTH = 15;
    private static final int LAST_NAME_MIN_LENGTH = 2;
    private static final int LAST_NAME_MAX_LENGTH = 25;
    private static final int CITY_MIN_LENGTH = 2;
    private static final int CITY_MAX_LENGTH = 20;
    private static final int CONTACT_SUBJECT_MIN_LENGTH = 0;
    private static final int CONTACT_SUBJECT_MAX_LENGTH = 50;
    private static final int CONTACT_MESSAGE_MIN_LENGTH = 3;
    private static final int CONTACT_MESSAGE_MAX_LENGTH = 1000;

    public static boolean usernameIsValid(@NonNull String username) {
        // The built pattern is ^[A-Za-z0-9_.-]{2,14}$, so "a_b.c" passes, while "a" (too short)
        // and "ab c" (space) fail.
        return username.matches("^[A-Za-z0-9_.-]{" + USERNAME_MIN_LENGTH + "," + USERNAME_MAX_LENGTH + "}$");
    }

    public static boolean passwordIsValid(@NonNull String password) {
        // Length counts UTF-16 chars and only the plain space is rejected, so a tab or other
        // whitespace is allowed. Example: "abcdefgh" (8 chars) passes, "abcdefg" fails.
        return password.length() >= PASSWORD_MIN_LENGTH && password.length() <= PASSWORD_MAX_LENGTH && !password.contains(" ");
    }

    public static boolean nameIsValid(@NonNull String name) {
        // Only ASCII letters and hyphens, 2 to 15 long: "Anne-Marie" passes, "José" and "O'Neil"
        // fail.
        return name.matches("^[a-zA-Z-]{" + NAME_MIN_LENGTH + "," + NAME_MAX_LENGTH + "}$");
    }

    public static boolean lastNameIsValid(@NonNull String nameLast) {
        return nameLast.matches("^[a-zA-Z-]{" + LAST_NAME_MIN_LENGTH + "," + LAST_NAME_MAX_LENGTH + "}$");
    }

    public static boolean emailIsValid(@NonNull String email) {
        // Delegates to Android's built-in email pattern.
        return Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    public static boolean cityIsValid(@NonNull String cityName) {
        // Same letters-and-hyphen rule as names, but spaces are allowed and the length is 2 to 20,
        // so "New York" passes.
        return cityName.matches("^[a-zA-Z- ]{" + CITY_MIN_LENGTH + "," + CITY_MAX_LENGTH + "}$");
    }


    public static boolean contactSubjectIsValid(@NonNull String contactSubject) {
        // The minimum is 0, so an empty subject is accepted and only the 50-char limit can fail.
        return contactSubject.length() >= CONTACT_SUBJECT_MIN_LENGTH && contactSubject.length() <= CONTACT_SUBJECT_MAX_LENGTH;
    }

    public static boolean contactMessageIsValid(@NonNull String contactMessage) {
        // Any characters count, whitespace included, so three spaces meet the 3-char minimum.
        return contactMessage.length() >= CONTACT_MESSAGE_MIN_LENGTH && contactMessage.length() <= CONTACT_MESSAGE_MAX_LENGTH;
    }
}

/*
 * Holds the string constants that the Retrofit interface in this package builds its requests from:
 * the base host, header names and values, query parameter names, and relative endpoint paths
 * grouped by feature. Apart from HOST, every value is a string literal, because Java accepts only
 * compile-time constants as annotation arguments. HOST is read from a system property when the
 * class loads, so it cannot appear in an annotation. Paths containing {name} are filled in by
 * Retrofit from a matching @Path parameter. Paths containing %d are plain format strings that a
 * caller fills in before passing the result as an @Url argument.
 */
package com.normemex.missgorgeous.api;

public final class ApiContract {

    /**
     * Base for the relative paths. Retrofit requires a base URL to end with "/", and paths without
     * a leading slash are appended after it. The system property api.host, when set, points the
     * app at another server.
     */
    public static final String HOST = System.getProperty("api.host", "https://api.datingapp.example/");



    static final class Header {
        static final String CONTENT_TYPE_KEY = "Content-Type";
        static final String CONTENT_TYPE_VALUE = "application/json";
        static final String APP_SECRET_KEY = "App-Secret";
        static final String APP_SECRET_VALUE = "YOUR_APP_SECRET";
        static final String AUTHORIZATION_KEY = "Authorization";
        static final String BEARER = "Bearer ";

    }

    /**
     * LAST_USER_ID goes out as "last" on the activity, user, favourite and search list calls.
     * OFFSET is used by the top-photo and trip list calls. TRIP_ID is not a query key; it names
     * the {trip_id} placeholder in Trips.TRIP_DELETE and must match it letter for letter.
     */
    static final class Params {
        static final String LAST_USER_ID = "last";
        static final String USERNAME = "username";
        static final String MIN_AGE = "min_age";
        static final String MAX_AGE = "max_age";
        static final String LOCATION = "location";
        static final String TRIP_ID = "trip_id";
        static final String OFFSET = "offset";
    }

    static final class Path {
        static final class Authorization {
            static final String PASSWORD_FORGET = "api/v1/auth/forget/password";
            static final String USERNAME_FORGET = "api/v1/auth/forget/username";
            static final String REGISTRATION = "api/v1/auth/register";
            static final String LOGIN = "api/v1/auth/login";
            static final String LOGOUT = "api/v1/auth/logout";
            static final String LOG_DATA = "api/v1/log-data";
            static final String USERNAME_CHECK = "api/v1/auth/register/check/username";
            static final String EMAIL_CHECK = "api/v1/auth/register/check/email";
            static final String IMAGE_UPLOAD = "api/v1/auth/register/upload";
            /**
             * Unlike most paths here, this one starts with "/", so Retrofit resolves it from the
             * root of HOST instead of after any path HOST carries. With the default HOST, which
             * has no path segment, both forms give the same URL.
             */
            static final String VERSION = "/api/v1/android-version-check";


        }


        /**
         * TRIPS_GET, TRIP_EDIT and TRIP_ADD are one and the same path, so only the HTTP method on
         * the interface method distinguishes the requests.
         */
        static final class Trips {
            static final String TRIPS_GET = "api/v1/account/trips";
            static final String TRIP_EDIT = "api/v1/account/trips";
            static final String TRIP_ADD = "api/v1/account/trips";
            static final String TRIP_DELETE = "api/v1/account/trips/{trip_id}";
            static final String TRIPS_FIND = "api/v1/trips/search";
            static final String WHOS_WHERE = "api/v1/trips/who-is-where";

        }

        static final class FCM {
            static final String FCM_PUT = "api/v1/account/fcm-token";

        }

        static final class Activity {
            static final String ACTIVITY_GET = "api/v1/activity";
            static final String ACTIVITY_REMOVE = "api/v1/activity/%d";
        }

        static final class MyAccount {
            static final String ACOUNT_INFO = "api/v1/account/info";
            static final String ACCOUNT_GET = "api/v1/account/test";
            static final String OTHER_USER_INFO = "api/v1/users/{userId}/info";
            static final String ACCOUNT_DELETE = "api/v1/account";
            static final String INTERESTS_CHANGE = "api/v1/account/change/interests";
            static final String CITY_CHANGE = "api/v1/account/change/city";
            static final String CHANGE_NOTIFY_GET = "api/v1/account/change/notify";
            static final String CHANGE_NOTIFY_MESSAGES = "api/v1/account/change/notify/messages";
            static final String CHANGE_NOTIFY_LIKES = "api/v1/account/change/notify/likes";
            static final String PASSWORD_CHANGE = "api/v1/account/change/password";
            static final String EMAIL_CHANGE = "api/v1/account/change/email";
            static final String BIRTHDAY_CHANGE = "api/v1/account/change/birthday";
            static final String FIRST_NAME_CHANGE = "api/v1/account/change/first-name";
            static final String AVATAR_CHANGE = "api/v1/account/change/avatar";
            /**
             * Starts with "/" like Authorization.VERSION, so it too is resolved from the host
             * root.
             */
            static final String CONTACT_US = "/api/v1/account/contact";
            static final String GET_FIREBASE_TOKEN = "api/v1/account/firebase-token";
            static final String STORE_SUBSCRIPTION = "api/v1/account/buy/android";

        }


        /**
         * Each visibility has a single collection path shared by its GET, single-photo and NEW
         * constants; the DELETE variants append a photo id through %d.
         */
        static final class MyPhotos {
            static final String PUBLIC_PHOTOS_GET = "api/v1/account/photos/public";
            static final String PUBLIC_PHOTO = "api/v1/account/photos/public";
            static final String PUBLIC_PHOTO_NEW = "api/v1/account/photos/public";
            static final String PRIVATE_PHOTOS_GET = "api/v1/account/photos/private";
            static final String PRIVATE_PHOTO = "api/v1/account/photos/private";
            static final String PRIVATE_PHOTO_NEW = "api/v1/account/photos/private";
            static final String PUBLIC_PHOTO_DELETE = "api/v1/account/photos/public/%d";
            static final String PRIVATE_PHOTO_DELETE = "api/v1/account/photos/private/%d";

        }

        static final class Users {
            static final String USERS_GET = "api/v1/users?device=android";
            static final String CREATE_DIALOG = "api/v1/users/%d/create-dialog";
            static final String DELETE_DIALOG = "api/v1/users/%d/delete-dialog";
            static final String TOP_GET = "api/v1/photos/top";
            static final String SEARCH = "api/v1/users/search";
            static final String USER_BY_ID_GET = "api/v1/users/%d/test";
            /**
             * The two %d are filled in order: String.format(USER_COMPLAIN, 12, 3) gives
             * "api/v1/users/12/complain/3".
             */
            static final String USER_COMPLAIN = "api/v1/users/%d/complain/%d";
            static final String PUBLIC_PHOTOS_GET = "api/v1/users/%d/photos/public";
            static final String PUBLIC_PHOTO_BY_ID_GET = "api/v1/users/%d/photos/public/%d";
            static final String PUBLIC_PHOTO_LIKE = "api/v1/users/%d/photos/public/%d/like";
            static final String PRIVATE_PHOTOS_GET = "api/v1/users/%d/photos/private";
            static final String PRIVATE_PHOTO_BY_ID_GET = "api/v1/users/%d/photos/private/%d";
            static final String PRIVATE_PHOTO_LIKE = "api/v1/users/%d/photos/private/%d/like";

        }

        /**
         * Add and delete share one path and differ only in the HTTP method used with them.
         */
        static final class Blacklist {
            static final String BLACKLISTED_GET = "api/v1/users/blacklisted";
            static final String ADD_TO_BLACKLIST = "api/v1/users/%d/blacklist";
            static final String DELETE_FROM_BLACKLIST = "api/v1/users/%d/blacklist";
        }

        static final class Favourites {
            static final String FAVOURITES_GET = "api/v1/users/favorite";
            static final String ADD_TO_FAVOURITES = "api/v1/users/%d/favorite";
            static final String DELETE_FROM_FAVOURITES = "api/v1/users/%d/favorite";
        }

    }






}

/*
 * Holds the JSON key names for request bodies built as JsonObject and for reading replies, grouped
 * by call. Groups repeat a literal where calls share a key: "username" appears in LogIn and
 * CheckUsername, and "email" in three groups, so editing one group leaves the others unchanged.
 * Under Request only TripsSearch and FCMUpdateRequest are public, and both Response groups are
 * public; every other group is visible only inside this package.
 */
package com.normemex.missgorgeous.api;

public class JsonProperty {

    public static final class Request {


        public static final class TripsSearch {
            public static final String CITY_ID = "city_id";
            public static final String DATES = "dates";
        }

        public static final class FCMUpdateRequest {
            public static final String FCM_TOKEN = "fcm_token";
        }

        static final class Device {
            static final String DEVICE = "device";
        }

        static final class Android {
            static final String ANDROID = "android";
        }

        static final class CheckEmail {
            static final String EMAIL = "email";
        }

        static final class CheckUsername {
            static final String USERNAME = "username";
        }


        static final class LogIn {
            static final String USERNAME = "username";
            static final String PASSWORD = "password";
        }

        static final class ForgotPassword {
            static final String EMAIL = "email";
        }

        static final class ForgotUsername {
            static final String EMAIL = "email";
        }


    }

    public static final class Response {

        public static final class CheckEmail {
            public static final String RESPONSE = "response";
        }

        public static final class CheckUsername {
            public static final String RESPONSE = "response";
        }
    }
}

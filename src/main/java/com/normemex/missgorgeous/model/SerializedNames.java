/*
 * Collects the JSON key strings used by the Gson models, grouped in nested classes named after the
 * model or request they belong to. The constants feed @SerializedName annotations and the
 * hand-built search body, so changing a value changes the wire format everywhere it is used.
 * Groups without the public modifier can be reached only from this package; the public groups can
 * also be read from outside it.
 */
package com.normemex.missgorgeous.model;

public final class SerializedNames {

    /**
     * String values for the two gender choices.
     */
    static final class Gender {

        static final String MALE = "male";

        static final String FEMALE = "female";

    }

    /**
     * Wire values for account status; the Status enum maps its constants to these strings.
     */
    static final class Status {

        static final String STANDARD = "standard";
        static final String VIP = "vip";
        static final String GOLD = "gold";
    }

    static final class UserData {
        static final String USER = "user";
        static final String ACCESS_TOKEN = "access_token";
    }

    static final class GetAccount {
        static final String USER = "user";
    }

    static final class User {

        static final String ID = "id";
        static final String STATUS = "status";
        static final String STATUS_EXPIRE = "status_expire";
        static final String EMAIL = "email";
        static final String USERNAME = "username";
        static final String GENDER = "gender";
        static final String FIRST_NAME = "first_name";
        static final String LAST_NAME = "last_name";
        static final String BIRTHDAY = "birthday";
        static final String COUNTRY = "country";
        static final String CITY_ID = "city_id";
        static final String INTERESTS = "interests";
        static final String AVATAR = "avatar";
        static final String PUBLIC_PHOTOS = "public_photos";
        static final String PRIVATE_PHOTOS = "private_photos";
        static final String IS_FAVOURITE = "is_favorite";
        static final String TRIPS = "trips";
        static final String CHANNEL_ID = "channel_id";

    }

    static final class Users {

        static final String USERS = "users";

    }

    /**
     * Keys inside an interests object, used both for Interests and for the interests object that
     * SearchRequestBody.getJsonBody writes by hand.
     */
    static final class Interests {

        static final String RELATIONSHIP = "relationship";
        static final String CHAT = "chat";
        static final String PARTNER = "partner";
        static final String MARRIAGE = "marriage";
        static final String GIFTS = "gifts";
        static final String FUN = "fun";

    }

    /**
     * Top-level keys of the search request body; only getJsonBody writes LAST, since no field
     * carries it.
     */
    static final class SearchRequest {

        static final String CITY_ID = "city_id";
        static final String USERNAME = "username";
        static final String COUNTRY = "country";
        static final String AGE = "age";
        static final String INTERESTS = "interests";
        static final String LAST = "last";

        /**
         * Keys of the nested age range object in a search request.
         */
        static final class SearchAge {

            static final String MIN = "min";
            static final String MAX = "max";

        }

    }


    /**
     * Keys of a photo object, with Urls naming the three sized image links inside its urls object.
     */
    static final class Photo {
        static final String ID = "id";
        static final String CREATED_AT = "created_at";
        static final String USER_LIKED = "user_liked";
        static final String LIKE_COUNT = "like_count";
        static final String URLS = "urls";
        static final String USER = "user";

        static final class Urls {
            static final String SMALL = "small";
            static final String MEDIUM = "medium";
            static final String BIG = "big";
        }

    }

    static final class Photos {
        static final String PHOTOS = "photos";
    }

    static final class Trips {
        static final String TRIPS = "trips";
    }

    /**
     * Keys of a trip object, shared by Trip and TripsSearchRequestBody; Dates names the start and
     * end keys inside dates.
     */
    public static final class Trip {
        public static final String ID = "id";
        static final String CITY_ID = "city_id";
        static final String DATES = "dates";
        static final String USER = "user";

        static final class Dates {
            static final String START_DATE = "start";
            static final String END_DATE = "end";
        }
    }

    static final class ChangeAvatarRequestBody {
        static final String ID = "id";
    }

    static final class CheckUsernameResponseBody {
        static final String RESPONSE = "response";
    }

    static final class CheckEmailResponseBody {
        static final String RESPONSE = "response";
    }

    static final class UploadImageResponseModel {
        static final String URL_ID = "url_id";
    }

    /**
     * The same access_token key as in UserData, kept separately for RegistrationResponseModel.
     */
    static final class RegistrationResponseModel {
        static final String ACCESS_TOKEN = "access_token";
    }

    /**
     * Keys of an activities list and of each activity entry in it.
     */
    public static final class Activities {
        public static final String ACTIVITIES = "activities";

        public static final class Activity {
            public static final String ID = "id";
            public static final String CREATED_AT = "created_at";
            public static final String ACTIVITY_TYPE = "activity_type";
            public static final String USER = "user";
            public static final String PUBLIC_PHOTO = "public_photo";
            public static final String PRIVATE_PHOTO = "private_photo";
        }
    }

    public static final class GetFirebaseTokenResponse {
        public static final String FIREBASE_TOKEN = "firebase_token";
    }

    public static final class FCMUpdateRequest {
        public static final String FCM_TOKEN = "fcm_token";
    }

    /**
     * Keys of the notification settings object and its two flags.
     */
    public static final class NotifySettings {
        public static final String SETTINGS = "settings";
        public static final String NOTIFY_LIKES = "notify_likes";
        public static final String NOTIFY_MESSAGES = "notify_messages";
    }

    /**
     * Keys of a login error body, with Data naming the timer key inside its data object.
     */
    public static final class LoginErrorModel {
        public static final String ERROR = "error";
        public static final String DATA = "data";
        public static final String ERRNO = "errno";

        public static final class Data {
            public static final String TIMER = "timer";
        }
    }

    public static final class VersionResponse {
        public static final String VERSION = "version";
    }

}

package standin;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The records the REST stand-in ({@link StandInServer}) keeps in memory. They are plain classes with
 * public fields so that test code can read them and change the few things only tests may do
 * (make a user VIP, ban a user, set an activation timer).
 */
public final class Records {

    private Records() {
    }

    /** One registered user. */
    public static class UserRecord {
        public int id;
        public String username;
        public String password;
        public String email;
        public String firstName;
        public String lastName;
        /** "male" or "female". */
        public String gender;
        /** yyyy-MM-dd. */
        public String birthday;
        /** ISO-3166 alpha-2. */
        public String country;
        /** Places id. */
        public String cityId;
        /** "standard" or "vip". */
        public String status = "standard";
        /** Seconds of VIP membership left (the app adds them to now); 0 when not VIP. */
        public long statusExpire;
        /** When set, account/test answers 403 with this timer (account not active yet). */
        public Long timer;
        public boolean banned;
        /** Id of one of the user's public photos. */
        public Integer avatarId;
        /** relationship, chat, partner, marriage, gifts, fun. */
        public final Map<String, Boolean> interests = new LinkedHashMap<>();
        /** Ids of the users this user marked as favourite, in the order added. */
        public final Set<Integer> favorites = new LinkedHashSet<>();
        /** Ids of the users this user blocked. */
        public final Set<Integer> blacklist = new LinkedHashSet<>();
        public boolean notifyLikes = true;
        public boolean notifyMessages = true;
        public String firebaseToken;
        /**
         * The "extra_info" strings of account/info, by JSON key (height, drinking, smoking,
         * sexuality, music, food, cuisine, car, kids, destination, training, holiday, about_me,
         * dream_date). A missing or null value means unset.
         */
        public final Map<String, String> extraInfo = new LinkedHashMap<>();
        public final List<String> languages = new ArrayList<>();

        public UserRecord() {
            for (String k : new String[]{"relationship", "chat", "partner", "marriage", "gifts", "fun"}) {
                interests.put(k, false);
            }
        }
    }

    /** One photo: a registration upload (ownerId 0 until register), or a public or private photo. */
    public static class PhotoRecord {
        public int id;
        public int ownerId;
        public boolean isPrivate;
        public byte[] bytes;
        /** Epoch seconds. */
        public long createdAt;
        /** Ids of the users who like it. */
        public final Set<Integer> likedBy = new HashSet<>();
    }

    /** One trip of a user. */
    public static class TripRecord {
        public int id;
        public int userId;
        public String cityId;
        /** yyyy-MM-dd. */
        public String start;
        /** yyyy-MM-dd. */
        public String end;
    }

    /** One entry of a user's activity list. */
    public static class ActivityRecord {
        public int id;
        /** The user whose list shows it. */
        public int userId;
        /** The user who did it. */
        public int actorId;
        /** "favorite", "viewed_my_profile", "public_photo_like" or "private_photo_like". */
        public String type;
        /** Epoch seconds. */
        public long createdAt;
        /** The liked photo, for the like types. */
        public Integer photoId;
    }

    /** users/{id}/complain/{reason}. */
    public static class Complaint {
        public int reporterId;
        public int userId;
        /** Index of the checked reason; may be -1. */
        public int reason;
    }

    /** account/contact. */
    public static class ContactMessage {
        public int userId;
        public String subject;
        public String body;
    }

    /** log-data. */
    public static class LogEntry {
        public int userId;
        public String username;
        public String location;
    }

    /** A mail the real server would have sent (forgot password / forgot username). */
    public static class SentMail {
        public String to;
        /** "password" or "username". */
        public String kind;
        public String text;
    }
}

package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.util.Arrays;
import java.util.List;

import standin.Records.ContactMessage;
import standin.Records.PhotoRecord;
import standin.Records.UserRecord;
import standin.StandInServer.Call;
import standin.StandInServer.Fail;

import static standin.StandInServer.OK;
import static standin.StandInServer.bool;
import static standin.StandInServer.error;
import static standin.StandInServer.integer;
import static standin.StandInServer.json;
import static standin.StandInServer.obj;
import static standin.StandInServer.required;
import static standin.StandInServer.str;

/**
 * Part of the REST stand-in: the caller's own account (account/test, account/info, the change/*
 * settings, notify settings, own photos, contact, delete, subscription) and users/{id}/info.
 */
final class AccountEndpoints {

    /** The string keys of "extra_info" (languages is the list beside them). */
    static final List<String> EXTRA_KEYS = Arrays.asList("height", "drinking", "smoking", "sexuality",
            "music", "food", "cuisine", "car", "kids", "destination", "training", "holiday",
            "about_me", "dream_date");

    /** "options": a few plain choices for each list of the My Info screen. */
    private static final String[][] OPTIONS = {
            {"languages", "English", "French", "German", "Spanish", "Italian", "Portuguese", "Russian", "Chinese", "Arabic"},
            {"drinking", "Never", "Socially", "Often"},
            {"smoking", "Never", "Socially", "Often"},
            {"sexuality", "Straight", "Gay", "Bisexual"},
            {"music", "Pop", "Rock", "Jazz", "Classical", "Hip hop", "Electronic"},
            {"food", "Everything", "Vegetarian", "Vegan"},
            {"cuisine", "Italian", "French", "Japanese", "Indian", "Mexican"},
            {"car", "No car", "Compact", "Sedan", "SUV", "Sports car"},
            {"kids", "No kids", "Have kids", "Want kids"},
            {"training", "Never", "Sometimes", "Often"},
            {"holiday", "Beach", "City", "Mountains", "Adventure"},
    };

    private final StandInServer s;

    AccountEndpoints(StandInServer s) {
        this.s = s;
    }

    /** The answer for the call, or null when the route is not one of this group. */
    String handle(Call c) {
        if (c.is("GET", "api/v1/account/test")) {
            UserRecord me = c.me();
            if (me.timer != null) {
                throw new Fail(403, "{\"errno\":10,\"error\":\"Account is not active yet\",\"data\":{\"timer\":"
                        + me.timer + "}}");
            }
            JsonObject o = new JsonObject();
            o.add("user", s.userJson(me, me));
            return json(o);
        }
        if (c.is("GET", "api/v1/account/info")) return json(info(c.me()));
        if (c.is("GET", "api/v1/users/*/info")) {
            c.me();
            return json(info(s.userOr404(c.intArg(0))));
        }
        if (c.is("POST", "api/v1/account/info")) return updateInfo(c.me(), c.body());
        if (c.is("GET", "api/v1/account/change/notify")) {
            UserRecord me = c.me();
            JsonObject settings = new JsonObject();
            settings.addProperty("notify_likes", me.notifyLikes);
            settings.addProperty("notify_messages", me.notifyMessages);
            JsonObject o = new JsonObject();
            o.add("settings", settings);
            return json(o);
        }
        if (c.is("PUT", "api/v1/account/change/notify/likes")) {
            c.me().notifyLikes = requiredBool(c.body(), "notify_likes");
            return OK;
        }
        if (c.is("PUT", "api/v1/account/change/notify/messages")) {
            c.me().notifyMessages = requiredBool(c.body(), "notify_messages");
            return OK;
        }
        if (c.is("PUT", "api/v1/account/change/password")) {
            UserRecord me = c.me();
            String oldPassword = required(c.body(), "old_password");
            String newPassword = required(c.body(), "new_password");
            if (!me.password.equals(oldPassword)) throw new Fail(400, error("Wrong password"));
            me.password = newPassword;
            return OK;
        }
        if (c.is("PUT", "api/v1/account/change/email")) {
            UserRecord me = c.me();
            String email = required(c.body(), "email");
            UserRecord other = s.byEmail(email);
            if (other != null && other != me) {
                throw new Fail(422, "{\"data\":[\"The email has already been taken.\"]}");
            }
            me.email = email;
            return OK;
        }
        if (c.is("PUT", "api/v1/account/change/first-name")) {
            c.me().firstName = required(c.body(), "first_name");
            return OK;
        }
        if (c.is("PUT", "api/v1/account/change/birthday")) {
            c.me().birthday = date(required(c.body(), "birthday"));
            return OK;
        }
        if (c.is("PUT", "api/v1/account/change/city")) {
            UserRecord me = c.me();
            me.cityId = required(c.body(), "city_id");
            if (str(c.body(), "country") != null) me.country = str(c.body(), "country");
            return OK;
        }
        if (c.is("PUT", "api/v1/account/change/interests")) {
            setInterests(c.me(), c.body());
            return OK;
        }
        if (c.is("PUT", "api/v1/account/change/avatar")) {
            UserRecord me = c.me();
            Integer id = integer(c.body(), "id");
            PhotoRecord p = id == null ? null : s.photos.get(id);
            if (p == null || p.ownerId != me.id || p.isPrivate) throw new Fail(404, error("Photo not found"));
            me.avatarId = p.id;
            return OK;
        }
        if (c.is("DELETE", "api/v1/account")) {
            s.deleteUser(c.me());
            return OK;
        }
        if (c.is("POST", "api/v1/account/contact")) {
            ContactMessage m = new ContactMessage();
            m.userId = c.me().id;
            m.subject = str(c.body(), "subject");
            m.body = str(c.body(), "body");
            s.contactMessages.add(m);
            return OK;
        }
        if (c.is("POST", "api/v1/account/buy/android")) {
            // The store purchase cannot be verified here, so nothing becomes VIP this way.
            c.me();
            throw new Fail(402, error("Purchase could not be verified"));
        }
        if (c.is("POST", "api/v1/account/photos/public")) return upload(c, false);
        if (c.is("POST", "api/v1/account/photos/private")) return upload(c, true);
        if (c.is("DELETE", "api/v1/account/photos/public/*")) return deletePhoto(c, false);
        if (c.is("DELETE", "api/v1/account/photos/private/*")) return deletePhoto(c, true);
        return null;
    }

    private String upload(Call c, boolean isPrivate) {
        UserRecord me = c.me();
        PhotoRecord p = s.newPhoto(me.id, isPrivate, StandInServer.decodeImage(c.body()));
        if (!isPrivate && s.avatarOf(me) == null) me.avatarId = p.id;
        return json(s.photoJson(p, me));
    }

    private String deletePhoto(Call c, boolean isPrivate) {
        UserRecord me = c.me();
        PhotoRecord p = s.photos.get(c.intArg(0));
        if (p == null || p.ownerId != me.id || p.isPrivate != isPrivate) {
            throw new Fail(404, error("Photo not found"));
        }
        if (me.avatarId != null && me.avatarId == p.id) throw new Fail(422, error("The avatar cannot be deleted"));
        s.deletePhoto(p);
        return OK;
    }

    /** The JSON read by model.info.UserInfoResponse. */
    JsonObject info(UserRecord u) {
        JsonObject personal = new JsonObject();
        personal.addProperty("first_name", u.firstName);
        personal.addProperty("username", u.username);
        personal.addProperty("birthday", u.birthday);
        personal.addProperty("location", u.cityId);
        personal.addProperty("zodiac", zodiac(u.birthday));
        personal.add("interests", s.interestsJson(u));
        PhotoRecord avatar = s.avatarOf(u);
        if (avatar != null) personal.add("avatar", s.photoJson(avatar, null));

        JsonObject extra = new JsonObject();
        for (String k : EXTRA_KEYS) extra.addProperty(k, u.extraInfo.get(k));
        JsonArray languages = new JsonArray();
        for (String l : u.languages) languages.add(l);
        extra.add("languages", languages);

        JsonObject userInfo = new JsonObject();
        userInfo.add("personal_info", personal);
        userInfo.add("extra_info", extra);

        JsonObject options = new JsonObject();
        for (String[] o : OPTIONS) {
            JsonArray a = new JsonArray();
            for (int i = 1; i < o.length; i++) a.add(o[i]);
            options.add(o[0], a);
        }

        JsonObject r = new JsonObject();
        r.add("user_info", userInfo);
        r.add("options", options);
        return r;
    }

    /**
     * Stores a UserInfoBody; absent keys stay as they are, but the app always sends the whole
     * form, so an absent or "---" extra value is unset.
     */
    private String updateInfo(UserRecord me, JsonObject b) {
        String name = str(b, "name");
        if (isSet(name)) me.firstName = name;
        String birthday = str(b, "birthday");
        if (isSet(birthday)) me.birthday = date(birthday);
        String location = str(b, "location");
        if (isSet(location)) me.cityId = location;
        String country = str(b, "country");
        if (isSet(country)) me.country = country;
        if (obj(b, "interests") != null) setInterests(me, obj(b, "interests"));
        for (String k : EXTRA_KEYS) {
            String v = str(b, k);
            if (isSet(v)) me.extraInfo.put(k, v);
            else me.extraInfo.remove(k);
        }
        JsonElement languages = b.get("languages");
        if (languages != null && languages.isJsonArray()) {
            me.languages.clear();
            for (JsonElement e : languages.getAsJsonArray()) {
                if (e.isJsonPrimitive() && isSet(e.getAsString())) me.languages.add(e.getAsString());
            }
        }
        return OK;
    }

    private static boolean isSet(String v) {
        return v != null && !v.trim().isEmpty() && !v.equals("---");
    }

    /** Sets the interest flags present in the object. */
    private static void setInterests(UserRecord me, JsonObject o) {
        for (String k : me.interests.keySet()) {
            Boolean v = bool(o, k);
            if (v != null) me.interests.put(k, v);
        }
    }

    private static boolean requiredBool(JsonObject b, String key) {
        Boolean v = bool(b, key);
        if (v == null) throw new Fail(400, error("The " + key + " field is required."));
        return v;
    }

    private static String date(String v) {
        try {
            return LocalDate.parse(v).toString();
        } catch (RuntimeException e) {
            throw new Fail(422, error("The date must be yyyy-MM-dd."));
        }
    }

    /**
     * The sign of the birthday, 1..12 in the order of utils/Zodiac.java (1 = Aquarius, then
     * Pisces, Aries, Taurus, Gemini, Cancer, Leo, Virgo, Libra, Scorpio, Sagittarius, Capricorn);
     * 0 when unknown.
     */
    static int zodiac(String birthday) {
        LocalDate d;
        try {
            d = LocalDate.parse(birthday);
        } catch (RuntimeException e) {
            return 0;
        }
        // First day (month*100+day) of each sign, starting with Aquarius on 20 January.
        int[] starts = {120, 219, 321, 420, 521, 621, 723, 823, 923, 1023, 1122, 1222};
        int md = d.getMonthValue() * 100 + d.getDayOfMonth();
        int sign = 12; // Capricorn: 22 December to 19 January
        for (int i = 0; i < starts.length; i++) {
            if (md >= starts[i]) sign = i + 1;
        }
        return sign;
    }
}

package standin;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import standin.Records.ActivityRecord;
import standin.Records.Complaint;
import standin.Records.PhotoRecord;
import standin.Records.UserRecord;
import standin.StandInServer.Call;
import standin.StandInServer.Fail;

import static standin.StandInServer.OK;
import static standin.StandInServer.bool;
import static standin.StandInServer.error;
import static standin.StandInServer.integer;
import static standin.StandInServer.json;
import static standin.StandInServer.list;
import static standin.StandInServer.obj;
import static standin.StandInServer.str;

/**
 * Part of the REST stand-in: other users (lists, search, profile, favourites, blacklist,
 * complaints, their photos and likes), the top photos, the activity list, and the chat dialog
 * endpoints (passed on to {@link ChatBackend}).
 */
final class UsersEndpoints {

    private final StandInServer s;

    UsersEndpoints(StandInServer s) {
        this.s = s;
    }

    /** The answer for the call, or null when the route is not one of this group. */
    String handle(Call c) {
        if (c.is("GET", "api/v1/users")) {
            UserRecord me = c.me();
            Integer min = c.intQuery("min_age"), max = c.intQuery("max_age");
            List<UserRecord> found = new ArrayList<>();
            for (UserRecord u : visibleTo(me)) {
                if (StandInServer.ageWithin(u, min, max)) found.add(u);
            }
            return list("users", s.userPage(found, c.intQuery("last"), me));
        }
        if (c.is("POST", "api/v1/users/search")) {
            UserRecord me = c.me();
            List<UserRecord> found = new ArrayList<>();
            for (UserRecord u : visibleTo(me)) if (matches(u, c.body())) found.add(u);
            return list("users", s.userPage(found, c.intQuery("last"), me));
        }
        if (c.is("GET", "api/v1/users/favorite")) {
            UserRecord me = c.me();
            List<UserRecord> found = new ArrayList<>();
            for (int id : me.favorites) if (s.users.containsKey(id)) found.add(s.users.get(id));
            return list("users", s.userPage(found, c.intQuery("last"), me));
        }
        if (c.is("GET", "api/v1/users/blacklisted")) {
            UserRecord me = c.me();
            List<JsonObject> r = new ArrayList<>();
            for (int id : me.blacklist) {
                if (s.users.containsKey(id)) r.add(s.userJson(s.users.get(id), me));
            }
            return list("users", r);
        }
        if (c.is("GET", "api/v1/photos/top")) return top(c);
        if (c.is("GET", "api/v1/activity")) {
            UserRecord me = c.me();
            Integer last = c.intQuery("last");
            List<JsonObject> r = new ArrayList<>();
            List<ActivityRecord> all = new ArrayList<>(s.activities.values());
            all.sort((a, b) -> Integer.compare(b.id, a.id));
            for (ActivityRecord a : all) {
                if (r.size() == StandInServer.PAGE_SIZE) break;
                if (a.userId == me.id && (last == null || a.id < last)) r.add(s.activityJson(a));
            }
            return list("activities", r);
        }
        if (c.is("DELETE", "api/v1/activity/*")) {
            UserRecord me = c.me();
            ActivityRecord a = s.activities.get(c.intArg(0));
            if (a == null || a.userId != me.id) throw new Fail(404, error("Activity not found"));
            s.activities.remove(a.id);
            return OK;
        }
        if (c.is("GET", "api/v1/users/*/test")) {
            UserRecord me = c.me();
            UserRecord u = s.userOr404(c.intArg(0));
            s.addActivity(u.id, me.id, "viewed_my_profile", null);
            JsonObject o = new JsonObject();
            o.add("user", s.userJson(u, me));
            return json(o);
        }
        if (c.is("POST", "api/v1/users/*/favorite")) {
            UserRecord me = c.me();
            UserRecord u = s.userOr404(c.intArg(0));
            if (me.favorites.add(u.id)) s.addActivity(u.id, me.id, "favorite", null);
            return OK;
        }
        if (c.is("DELETE", "api/v1/users/*/favorite")) {
            c.me().favorites.remove(s.userOr404(c.intArg(0)).id);
            return OK;
        }
        if (c.is("POST", "api/v1/users/*/blacklist")) {
            UserRecord me = c.me();
            UserRecord u = s.userOr404(c.intArg(0));
            if (u != me) me.blacklist.add(u.id);
            return OK;
        }
        if (c.is("DELETE", "api/v1/users/*/blacklist")) {
            c.me().blacklist.remove(s.userOr404(c.intArg(0)).id);
            return OK;
        }
        if (c.is("POST", "api/v1/users/*/complain/*")) {
            Complaint k = new Complaint();
            k.reporterId = c.me().id;
            k.userId = s.userOr404(c.intArg(0)).id;
            k.reason = c.intArg(1);
            s.complaints.add(k);
            return OK;
        }
        if (c.is("GET", "api/v1/users/*/photos/public")) return photos(c, false);
        if (c.is("GET", "api/v1/users/*/photos/private")) return photos(c, true);
        if (c.is("POST", "api/v1/users/*/photos/public/*/like")) return like(c, false);
        if (c.is("POST", "api/v1/users/*/photos/private/*/like")) return like(c, true);
        if (c.is("GET", "api/v1/users/*/create-dialog")) {
            UserRecord me = c.me();
            UserRecord u = s.userOr404(c.intArg(0));
            if (u == me) throw new Fail(422, error("Cannot chat with yourself"));
            return json("channel_id", s.chat.createDialog(me, u));
        }
        if (c.is("POST", "api/v1/users/*/delete-dialog")) {
            UserRecord me = c.me();
            String channel = s.chat.deleteDialog(me, c.intArg(0));
            return channel == null ? OK : json("channel_id", channel);
        }
        return null;
    }

    /** Everyone but the caller and the users blocked in either direction. */
    private List<UserRecord> visibleTo(UserRecord me) {
        List<UserRecord> r = new ArrayList<>();
        for (UserRecord u : s.users.values()) {
            if (u != me && !s.blocked(me, u)) r.add(u);
        }
        return r;
    }

    /** The SearchRequestBody filters: age, interests (all selected ones), city or country, username. */
    private static boolean matches(UserRecord u, JsonObject b) {
        JsonObject age = obj(b, "age");
        if (age != null && !StandInServer.ageWithin(u, integer(age, "min"), integer(age, "max"))) return false;
        JsonObject interests = obj(b, "interests");
        if (interests != null) {
            for (Map.Entry<String, Boolean> e : u.interests.entrySet()) {
                Boolean wanted = bool(interests, e.getKey());
                if (wanted != null && wanted && !Boolean.TRUE.equals(e.getValue())) return false;
            }
        }
        String cityId = str(b, "city_id");
        if (cityId != null && !cityId.equals(u.cityId)) return false;
        String country = str(b, "country");
        if (country != null && !country.equalsIgnoreCase(u.country)) return false;
        String username = str(b, "username");
        if (username != null && !username.isEmpty()) {
            String name = u.username == null ? "" : u.username.toLowerCase();
            if (!name.contains(username.toLowerCase())) return false;
        }
        return true;
    }

    /** Public photos by like count, then newest; each with its partial user. */
    private String top(Call c) {
        UserRecord me = c.me();
        List<PhotoRecord> all = new ArrayList<>();
        for (PhotoRecord p : s.photos.values()) {
            if (!p.isPrivate && s.users.containsKey(p.ownerId)) all.add(p);
        }
        all.sort((a, b) -> a.likedBy.size() != b.likedBy.size()
                ? Integer.compare(b.likedBy.size(), a.likedBy.size())
                : a.createdAt != b.createdAt ? Long.compare(b.createdAt, a.createdAt)
                : Integer.compare(b.id, a.id));
        List<JsonObject> r = new ArrayList<>();
        for (PhotoRecord p : StandInServer.page(all, c.intQuery("offset"))) {
            JsonObject o = s.photoJson(p, me);
            o.add("user", s.briefUserJson(s.users.get(p.ownerId)));
            r.add(o);
        }
        return list("photos", r);
    }

    private String photos(Call c, boolean isPrivate) {
        UserRecord me = c.me();
        UserRecord u = s.userOr404(c.intArg(0));
        List<JsonObject> r = new ArrayList<>();
        for (PhotoRecord p : s.photosOf(u, isPrivate)) r.add(s.photoJson(p, me));
        return list("photos", r);
    }

    /** Toggles the caller's like; a new like goes into the owner's activities. */
    private String like(Call c, boolean isPrivate) {
        UserRecord me = c.me();
        UserRecord u = s.userOr404(c.intArg(0));
        PhotoRecord p = s.photos.get(c.intArg(1));
        if (p == null || p.ownerId != u.id || p.isPrivate != isPrivate) throw new Fail(404, error("Photo not found"));
        if (!p.likedBy.remove(me.id)) {
            p.likedBy.add(me.id);
            s.addActivity(u.id, me.id, isPrivate ? "private_photo_like" : "public_photo_like", p.id);
        }
        return OK;
    }
}

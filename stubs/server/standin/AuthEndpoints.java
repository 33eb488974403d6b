/*
 * Answers the login, registration, recovery, logout, token, usage-log and version-check routes
 * from the server's in-memory records, and returns null for any other route so that the next
 * endpoint group can try it. Registration photos are stored first with owner 0, then claimed by
 * register through their url_ids.
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import standin.Records.LogEntry;
import standin.Records.PhotoRecord;
import standin.Records.SentMail;
import standin.Records.UserRecord;
import standin.StandInServer.Call;
import standin.StandInServer.Fail;

import static standin.StandInServer.OK;
import static standin.StandInServer.bool;
import static standin.StandInServer.error;
import static standin.StandInServer.json;
import static standin.StandInServer.obj;
import static standin.StandInServer.required;
import static standin.StandInServer.str;

/**
 * Part of the REST stand-in: login, registration (with its photo upload and availability checks),
 * forgotten password / username, logout, tokens, usage log and version check.
 */
final class AuthEndpoints {

    private final StandInServer s;

    AuthEndpoints(StandInServer s) {
        this.s = s;
    }

    /** The answer for the call, or null when the route is not one of this group. */
    String handle(Call c) {
        if (c.is("POST", "api/v1/auth/login")) return login(c.body());
        if (c.is("POST", "api/v1/auth/register/upload")) {
            return json("url_id", storeUpload(StandInServer.decodeImage(c.body())));
        }
        if (c.is("POST", "api/v1/auth/register")) return json("access_token", register(c.body()));
        if (c.is("POST", "api/v1/auth/register/check/username")) {
            return json("response", s.byUsername(required(c.body(), "username")) == null);
        }
        if (c.is("POST", "api/v1/auth/register/check/email")) {
            return json("response", s.byEmail(required(c.body(), "email")) == null);
        }
        if (c.is("POST", "api/v1/auth/forget/password")) return forgot(c.body(), "password");
        if (c.is("POST", "api/v1/auth/forget/username")) return forgot(c.body(), "username");
        if (c.is("POST", "api/v1/auth/logout")) {
            c.me();
            s.tokens.remove(c.authorization.trim().substring(7).trim());
            return OK;
        }
        if (c.is("POST", "api/v1/log-data")) {
            LogEntry e = new LogEntry();
            e.userId = c.me().id;
            e.username = c.query.get("username");
            e.location = c.query.get("location");
            s.logEntries.add(e);
            return OK;
        }
        // Asked at launch too, possibly before any login, so it needs no token.
        if (c.is("GET", "api/v1/android-version-check")) return json("version", s.requiredVersion);
        if (c.is("GET", "api/v1/account/firebase-token")) {
            UserRecord me = c.me();
            if (me.firebaseToken == null) me.firebaseToken = StandInServer.randomToken();
            return json("firebase_token", me.firebaseToken);
        }
        if (c.is("PUT", "api/v1/account/fcm-token")) {
            s.fcmTokens.put(c.me().id, required(c.body(), "fcm_token"));
            return OK;
        }
        return null;
    }

    private String login(JsonObject b) {
        String username = str(b, "username");
        String password = str(b, "password");
        UserRecord u = username == null ? null : s.byUsername(username);
        if (u == null) throw new Fail(404, "{\"errno\":3,\"error\":\"User not found\"}");
        if (!u.password.equals(password)) throw new Fail(401, "{\"errno\":2,\"error\":\"Wrong password\"}");
        if (u.banned) throw new Fail(403, "{\"errno\":9,\"error\":\"User banned\"}");
        return json("access_token", s.newToken(u));
    }

    /** Keeps an uploaded registration photo (no owner yet) and returns its url_id. */
    String storeUpload(byte[] bytes) {
        return String.valueOf(s.newPhoto(0, false, bytes).id);
    }

    /** Creates the user from the body of AddPhotosFragment.createUser; returns an access token. */
    String register(JsonObject b) {
        String username = required(b, "username");
        String email = required(b, "email");
        String password = required(b, "password");
        if (s.byUsername(username) != null) throw new Fail(409, error("The username has already been taken."));
        if (s.byEmail(email) != null) throw new Fail(409, error("The email has already been taken."));
        UserRecord u = new UserRecord();
        u.id = s.nextUserId++;
        u.username = username;
        u.email = email;
        u.password = password;
        u.firstName = str(b, "first_name");
        u.lastName = str(b, "last_name");
        u.cityId = str(b, "city_id");
        u.country = str(b, "country");
        u.birthday = str(b, "birthday");
        u.gender = str(b, "gender");
        JsonObject interests = obj(b, "interests");
        for (String k : u.interests.keySet()) {
            Boolean v = bool(interests, k);
            u.interests.put(k, v != null && v);
        }
        s.users.put(u.id, u);
        JsonObject photos = obj(b, "photos");
        attach(u, photos == null ? null : photos.get("public"), false);
        attach(u, photos == null ? null : photos.get("private"), true);
        PhotoRecord avatar = upload(str(photos, "avatar"));
        if (avatar != null && avatar.ownerId == 0) {
            avatar.ownerId = u.id;
        }
        if (avatar != null && avatar.ownerId == u.id) {
            avatar.isPrivate = false;
            u.avatarId = avatar.id;
        } else if (!s.photosOf(u, false).isEmpty()) {
            u.avatarId = s.photosOf(u, false).get(0).id;
        }
        return s.newToken(u);
    }

    /** Turns the given url_ids (unknown ones are skipped) into the user's photos. */
    private void attach(UserRecord u, JsonElement urlIds, boolean isPrivate) {
        if (urlIds == null || !urlIds.isJsonArray()) return;
        for (JsonElement e : (JsonArray) urlIds) {
            PhotoRecord p = e.isJsonPrimitive() ? upload(e.getAsString()) : null;
            if (p != null && p.ownerId == 0) {
                p.ownerId = u.id;
                p.isPrivate = isPrivate;
                p.createdAt = StandInServer.now();
            }
        }
    }

    private PhotoRecord upload(String urlId) {
        if (urlId == null || !urlId.matches("\\d{1,9}")) return null;
        return s.photos.get(Integer.parseInt(urlId));
    }

    private String forgot(JsonObject b, String kind) {
        String email = str(b, "email");
        UserRecord u = email == null ? null : s.byEmail(email);
        if (u == null) throw new Fail(404, error("User with this email not found"));
        SentMail m = new SentMail();
        m.to = u.email;
        m.kind = kind;
        if (kind.equals("username")) {
            m.text = "Your username is " + u.username;
        } else {
            // a password short enough for the app's login check (at most 32 characters)
            u.password = StandInServer.randomToken().substring(0, 12);
            m.text = "Your new password for " + u.username + " is " + u.password;
        }
        s.outbox.add(m);
        return OK;
    }
}

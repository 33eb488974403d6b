package standin;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.Period;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;

import standin.Records.ActivityRecord;
import standin.Records.Complaint;
import standin.Records.ContactMessage;
import standin.Records.LogEntry;
import standin.Records.PhotoRecord;
import standin.Records.SentMail;
import standin.Records.TripRecord;
import standin.Records.UserRecord;

/**
 * Stand-in for the app's REST server (every endpoint of ApiInterface): the real server cannot be
 * had here, so this small working replacement answers from memory, on the JDK's HTTP server plus
 * Gson. It starts empty and computes every answer from the requests it got. Success is exactly
 * 200 (Void endpoints answer "{}"); every error carries a JSON body. Uploaded photos are served
 * back from its own address as GET /photos/&lt;id&gt;. It also does the chat backend's duties on the
 * in-JVM Firebase Realtime Database stand-in (see {@link ChatBackend}).
 *
 * <p>Its state is public so that tests can read it and do the few things only tests may do, such
 * as making a user VIP ({@code server.users.get(id).status = "vip"}): the subscription endpoint
 * always refuses, since the purchase check cannot be had here.
 */
public class StandInServer {

    static final int PAGE_SIZE = 20;

    private static StandInServer shared;

    /**
     * False when run alone from {@link #main}: the chat duties need the app's in-JVM Firebase tree
     * and the Android main looper, so they are skipped there.
     */
    static boolean chatEnabled = true;

    public final Map<Integer, UserRecord> users = new LinkedHashMap<>();
    /** Access token to user id. */
    public final Map<String, Integer> tokens = new HashMap<>();
    public final Map<Integer, PhotoRecord> photos = new LinkedHashMap<>();
    public final Map<Integer, TripRecord> trips = new LinkedHashMap<>();
    public final Map<Integer, ActivityRecord> activities = new LinkedHashMap<>();
    public final List<Complaint> complaints = new ArrayList<>();
    public final List<ContactMessage> contactMessages = new ArrayList<>();
    public final List<LogEntry> logEntries = new ArrayList<>();
    /** Mails of forgot password / forgot username, newest last. */
    public final List<SentMail> outbox = new ArrayList<>();
    /** User id to the last FCM token it sent. */
    public final Map<Integer, String> fcmTokens = new HashMap<>();
    /** Chat channels: channel id to the ids of its two users. */
    public final Map<String, int[]> channels = new LinkedHashMap<>();
    /** What android-version-check answers. */
    public volatile String requiredVersion = "1.0";
    /** When true every api call answers 429 (update required). */
    public volatile boolean tooOldClient;
    /**
     * Set by tests alone, to stand for a server or network fault: while set, api calls whose path
     * starts with failPath answer failStatus with failBody (which may be empty or plain text).
     */
    public volatile String failPath;
    public volatile int failStatus;
    public volatile String failBody;

    int nextUserId = 1;
    int nextPhotoId = 1;
    int nextTripId = 1;
    int nextActivityId = 1;

    final AuthEndpoints authApi = new AuthEndpoints(this);
    final AccountEndpoints accountApi = new AccountEndpoints(this);
    final UsersEndpoints usersApi = new UsersEndpoints(this);
    final TripsEndpoints tripsApi = new TripsEndpoints(this);
    final ChatBackend chat = new ChatBackend(this);

    private static final SecureRandom RANDOM = new SecureRandom();
    private static final Gson GSON = new Gson();
    private final HttpServer http;

    private StandInServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::handle);
        http.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stand-in-server");
            t.setDaemon(true);
            return t;
        }));
        http.start();
    }

    /** Starts the server once per class loader, on a free port of 127.0.0.1. */
    public static synchronized StandInServer shared() {
        if (shared == null) {
            try {
                shared = new StandInServer(0);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
        return shared;
    }

    /** Runs the server alone on the port args[0] (or a free one), without the chat duties. */
    public static void main(String[] args) throws Exception {
        chatEnabled = false;
        StandInServer server = new StandInServer(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println(server.url());
        Thread.currentThread().join();
    }

    /** "http://127.0.0.1:&lt;port&gt;/". */
    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
    }

    public void stop() {
        http.stop(0);
        synchronized (StandInServer.class) {
            if (shared == this) shared = null;
        }
    }

    /** Forgets all state and empties the Firebase tree. */
    public synchronized void reset() {
        users.clear();
        tokens.clear();
        photos.clear();
        trips.clear();
        activities.clear();
        complaints.clear();
        contactMessages.clear();
        logEntries.clear();
        outbox.clear();
        fcmTokens.clear();
        channels.clear();
        requiredVersion = "1.0";
        tooOldClient = false;
        failPath = null;
        nextUserId = nextPhotoId = nextTripId = nextActivityId = 1;
        chat.reset();
    }

    /** Makes api calls under the path answer status with body, until reset (see failPath). */
    public void fail(String path, int status, String body) {
        failStatus = status;
        failBody = body;
        failPath = path;
    }

    /**
     * Registers a user the way the app does: three uploaded photos (small generated PNGs), the
     * first one as avatar, then the register endpoint's code. Interests all false.
     */
    public synchronized UserRecord register(String username, String password, String email,
                                            String firstName, String gender, String birthday,
                                            String cityId, String country) {
        JsonArray ids = new JsonArray();
        for (int i = 0; i < 3; i++) {
            ids.add(authApi.storeUpload(makeImage(nextPhotoId + i)));
        }
        JsonObject b = new JsonObject();
        b.addProperty("username", username);
        b.addProperty("first_name", firstName);
        b.addProperty("last_name", "");
        b.addProperty("email", email);
        b.addProperty("password", password);
        b.addProperty("city_id", cityId);
        b.addProperty("country", country);
        b.addProperty("birthday", birthday);
        b.addProperty("gender", gender);
        JsonObject interests = new JsonObject();
        for (String k : new UserRecord().interests.keySet()) interests.addProperty(k, false);
        b.add("interests", interests);
        JsonObject p = new JsonObject();
        p.add("avatar", ids.get(0));
        p.add("public", ids);
        p.add("private", new JsonArray());
        b.add("photos", p);
        String token = authApi.register(b);
        return users.get(tokens.get(token));
    }

    /** Logs the user in (without the login checks) and returns a new access token. */
    public synchronized String tokenOf(UserRecord user) {
        return newToken(user);
    }

    // ---------------------------------------------------------------------------------------
    // HTTP plumbing and routing

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            while (path.startsWith("/")) path = path.substring(1);
            String rawBody = new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8);
            if (path.startsWith("photos/") && ex.getRequestMethod().equals("GET")) {
                servePhoto(ex, path.substring("photos/".length()));
                return;
            }
            Call c = new Call(ex.getRequestMethod(), path, ex.getRequestURI().getRawQuery(),
                    ex.getRequestHeaders().getFirst("Authorization"), rawBody);
            int status = 200;
            String body;
            try {
                synchronized (this) {
                    body = route(c);
                }
            } catch (Fail f) {
                status = f.status;
                body = f.body;
            } catch (RuntimeException e) {
                e.printStackTrace();
                status = 500;
                body = error("Server error: " + e);
            }
            send(ex, status, "application/json; charset=utf-8", body.getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    private String route(Call c) {
        if (tooOldClient) throw new Fail(429, error("Update required"));
        if (failPath != null && c.path.startsWith(failPath)) throw new Fail(failStatus, failBody);
        String r = authApi.handle(c);
        if (r == null) r = accountApi.handle(c);
        if (r == null) r = usersApi.handle(c);
        if (r == null) r = tripsApi.handle(c);
        if (r == null) throw new Fail(404, error("Not found: " + c.method + " /" + c.path));
        return r;
    }

    private void servePhoto(HttpExchange ex, String id) throws IOException {
        PhotoRecord p;
        synchronized (this) {
            p = id.matches("\\d{1,9}") ? photos.get(Integer.parseInt(id)) : null;
        }
        if (p == null) {
            send(ex, 404, "application/json; charset=utf-8",
                    error("Photo not found").getBytes(StandardCharsets.UTF_8));
            return;
        }
        byte[] b = p.bytes;
        String type = "application/octet-stream";
        if (b.length > 3 && (b[0] & 0xff) == 0x89 && b[1] == 'P' && b[2] == 'N' && b[3] == 'G') {
            type = "image/png";
        } else if (b.length > 2 && (b[0] & 0xff) == 0xff && (b[1] & 0xff) == 0xd8) {
            type = "image/jpeg";
        }
        send(ex, 200, type, b);
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            try (OutputStream out = ex.getResponseBody()) {
                out.write(body);
            }
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) out.write(buf, 0, n);
        return out.toByteArray();
    }

    /** An error answer: thrown anywhere inside a handler, sent as status plus JSON body. */
    static final class Fail extends RuntimeException {
        final int status;
        final String body;

        Fail(int status, String body) {
            super(status + " " + body);
            this.status = status;
            this.body = body;
        }
    }

    /** One request, with a tiny path matcher. */
    final class Call {
        final String method;
        final String path;
        final String[] segs;
        final Map<String, String> query = new HashMap<>();
        final String authorization;
        final String rawBody;
        private List<String> args = Collections.emptyList();
        private JsonObject body;

        Call(String method, String path, String rawQuery, String authorization, String rawBody) {
            this.method = method;
            this.path = path;
            this.segs = path.split("/");
            this.authorization = authorization;
            this.rawBody = rawBody;
            if (rawQuery != null) {
                for (String kv : rawQuery.split("&")) {
                    int i = kv.indexOf('=');
                    if (i > 0) query.put(decode(kv.substring(0, i)), decode(kv.substring(i + 1)));
                }
            }
        }

        /** True when method and path match; each "*" segment becomes an {@link #arg}. */
        boolean is(String m, String pattern) {
            if (!method.equals(m)) return false;
            String[] p = pattern.split("/");
            if (p.length != segs.length) return false;
            List<String> a = new ArrayList<>();
            for (int i = 0; i < p.length; i++) {
                if (p[i].equals("*")) a.add(segs[i]);
                else if (!p[i].equals(segs[i])) return false;
            }
            args = a;
            return true;
        }

        String arg(int i) {
            return args.get(i);
        }

        int intArg(int i) {
            try {
                return Integer.parseInt(args.get(i));
            } catch (NumberFormatException e) {
                throw new Fail(404, error("Not found"));
            }
        }

        Integer intQuery(String key) {
            String v = query.get(key);
            if (v == null || v.isEmpty()) return null;
            try {
                return Integer.parseInt(v);
            } catch (NumberFormatException e) {
                throw new Fail(400, error("Bad query parameter " + key));
            }
        }

        JsonObject body() {
            if (body == null) {
                if (rawBody.trim().isEmpty()) {
                    body = new JsonObject();
                } else {
                    try {
                        body = new JsonParser().parse(rawBody).getAsJsonObject();
                    } catch (RuntimeException e) {
                        throw new Fail(400, error("Body is not a JSON object"));
                    }
                }
            }
            return body;
        }

        /** The caller, from "Authorization: Bearer &lt;token&gt;"; 401 when unknown. */
        UserRecord me() {
            String a = authorization == null ? "" : authorization.trim();
            Integer id = a.startsWith("Bearer ") ? tokens.get(a.substring(7).trim()) : null;
            UserRecord u = id == null ? null : users.get(id);
            if (u == null) throw new Fail(401, error("Unauthorized"));
            return u;
        }
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    // ---------------------------------------------------------------------------------------
    // JSON helpers

    static final String OK = "{}";

    static String error(String message) {
        JsonObject o = new JsonObject();
        o.addProperty("error", message);
        return o.toString();
    }

    static String json(JsonElement e) {
        return GSON.toJson(e);
    }

    static String json(String key, Object value) {
        JsonObject o = new JsonObject();
        if (value instanceof Boolean) o.addProperty(key, (Boolean) value);
        else if (value instanceof Number) o.addProperty(key, (Number) value);
        else o.addProperty(key, (String) value);
        return json(o);
    }

    /** The string at key, or null when absent or JSON null. */
    static String str(JsonObject o, String key) {
        if (o == null) return null;
        JsonElement e = o.get(key);
        if (e == null || e.isJsonNull()) return null;
        if (!e.isJsonPrimitive()) throw new Fail(400, error("Field " + key + " must be a string"));
        return e.getAsString();
    }

    static Boolean bool(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        if (e == null || e.isJsonNull()) return null;
        try {
            return e.getAsBoolean();
        } catch (RuntimeException x) {
            throw new Fail(400, error("Field " + key + " must be a boolean"));
        }
    }

    static Integer integer(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        if (e == null || e.isJsonNull()) return null;
        try {
            return e.getAsInt();
        } catch (RuntimeException x) {
            throw new Fail(400, error("Field " + key + " must be a number"));
        }
    }

    static JsonObject obj(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e != null && e.isJsonObject() ? e.getAsJsonObject() : null;
    }

    static String required(JsonObject o, String key) {
        String v = str(o, key);
        if (v == null || v.isEmpty()) throw new Fail(400, error("The " + key + " field is required."));
        return v;
    }

    /** {"key":[...]} from already built elements. */
    static String list(String key, List<JsonObject> items) {
        JsonArray a = new JsonArray();
        for (JsonObject o : items) a.add(o);
        JsonObject r = new JsonObject();
        r.add(key, a);
        return json(r);
    }

    // ---------------------------------------------------------------------------------------
    // Views (the JSON of model/*), all for a given viewer

    String photoUrl(PhotoRecord p) {
        return url() + "photos/" + p.id;
    }

    JsonObject photoJson(PhotoRecord p, UserRecord viewer) {
        JsonObject o = new JsonObject();
        o.addProperty("id", p.id);
        JsonObject urls = new JsonObject();
        String u = photoUrl(p);
        urls.addProperty("big", u);
        urls.addProperty("medium", u);
        urls.addProperty("small", u);
        o.add("urls", urls);
        o.addProperty("like_count", p.likedBy.size());
        o.addProperty("created_at", (int) p.createdAt);
        o.addProperty("user_liked", viewer != null && p.likedBy.contains(viewer.id));
        return o;
    }

    /** The partial user of photos, trips and activities: id, first_name, username, avatar. */
    JsonObject briefUserJson(UserRecord u) {
        JsonObject o = new JsonObject();
        o.addProperty("id", u.id);
        o.addProperty("first_name", u.firstName);
        o.addProperty("username", u.username);
        PhotoRecord avatar = avatarOf(u);
        if (avatar != null) o.add("avatar", photoJson(avatar, null));
        return o;
    }

    /** The full User JSON (model/User.java) as the viewer sees it; email only for oneself. */
    JsonObject userJson(UserRecord u, UserRecord viewer) {
        JsonObject o = new JsonObject();
        o.addProperty("id", u.id);
        o.addProperty("status", u.status);
        o.addProperty("status_expire", u.statusExpire);
        if (viewer == u) o.addProperty("email", u.email);
        o.addProperty("username", u.username);
        o.addProperty("gender", u.gender);
        o.addProperty("first_name", u.firstName);
        o.addProperty("last_name", u.lastName);
        o.addProperty("birthday", u.birthday);
        o.addProperty("country", u.country);
        o.addProperty("city_id", u.cityId);
        o.add("interests", interestsJson(u));
        PhotoRecord avatar = avatarOf(u);
        if (avatar != null) o.add("avatar", photoJson(avatar, viewer));
        JsonArray pub = new JsonArray();
        for (PhotoRecord p : photosOf(u, false)) pub.add(photoJson(p, viewer));
        o.add("public_photos", pub);
        JsonArray priv = new JsonArray();
        for (PhotoRecord p : photosOf(u, true)) priv.add(photoJson(p, viewer));
        o.add("private_photos", priv);
        o.addProperty("is_favorite", viewer != null && viewer.favorites.contains(u.id));
        JsonArray t = new JsonArray();
        for (TripRecord trip : tripsOf(u)) t.add(tripJson(trip));
        o.add("trips", t);
        return o;
    }

    JsonObject interestsJson(UserRecord u) {
        JsonObject o = new JsonObject();
        for (Map.Entry<String, Boolean> e : u.interests.entrySet()) {
            o.addProperty(e.getKey(), Boolean.TRUE.equals(e.getValue()));
        }
        return o;
    }

    JsonObject tripJson(TripRecord t) {
        JsonObject o = new JsonObject();
        o.addProperty("id", t.id);
        o.addProperty("city_id", t.cityId);
        JsonObject d = new JsonObject();
        d.addProperty("start", t.start);
        d.addProperty("end", t.end);
        o.add("dates", d);
        UserRecord u = users.get(t.userId);
        if (u != null) o.add("user", briefUserJson(u));
        return o;
    }

    JsonObject activityJson(ActivityRecord a) {
        JsonObject o = new JsonObject();
        o.addProperty("id", a.id);
        o.addProperty("activity_type", a.type);
        o.addProperty("created_at", a.createdAt);
        UserRecord actor = users.get(a.actorId);
        if (actor != null) o.add("user", briefUserJson(actor));
        PhotoRecord p = a.photoId == null ? null : photos.get(a.photoId);
        if (p != null) o.add(p.isPrivate ? "private_photo" : "public_photo", photoJson(p, users.get(a.userId)));
        return o;
    }

    // ---------------------------------------------------------------------------------------
    // State helpers shared by the endpoint groups (callers hold the lock)

    static long now() {
        return System.currentTimeMillis() / 1000;
    }

    static String randomToken() {
        byte[] b = new byte[24];
        RANDOM.nextBytes(b);
        StringBuilder s = new StringBuilder();
        for (byte x : b) s.append(String.format("%02x", x));
        return s.toString();
    }

    String newToken(UserRecord u) {
        String t = randomToken();
        tokens.put(t, u.id);
        return t;
    }

    UserRecord userOr404(int id) {
        UserRecord u = users.get(id);
        if (u == null) throw new Fail(404, error("User not found"));
        return u;
    }

    UserRecord byUsername(String username) {
        for (UserRecord u : users.values()) {
            if (u.username != null && u.username.equalsIgnoreCase(username)) return u;
        }
        return null;
    }

    UserRecord byEmail(String email) {
        for (UserRecord u : users.values()) {
            if (u.email != null && u.email.equalsIgnoreCase(email)) return u;
        }
        return null;
    }

    PhotoRecord avatarOf(UserRecord u) {
        PhotoRecord p = u.avatarId == null ? null : photos.get(u.avatarId);
        return p != null && p.ownerId == u.id && !p.isPrivate ? p : null;
    }

    /** The user's public or private photos, oldest first. */
    List<PhotoRecord> photosOf(UserRecord u, boolean isPrivate) {
        List<PhotoRecord> r = new ArrayList<>();
        for (PhotoRecord p : photos.values()) {
            if (p.ownerId == u.id && p.isPrivate == isPrivate) r.add(p);
        }
        return r;
    }

    List<TripRecord> tripsOf(UserRecord u) {
        List<TripRecord> r = new ArrayList<>();
        for (TripRecord t : trips.values()) if (t.userId == u.id) r.add(t);
        return r;
    }

    /** True when a blocked b or b blocked a. */
    boolean blocked(UserRecord a, UserRecord b) {
        return a.blacklist.contains(b.id) || b.blacklist.contains(a.id);
    }

    /** Age in whole years from the birthday, or -1 when unknown. */
    static int age(UserRecord u) {
        try {
            return Period.between(LocalDate.parse(u.birthday), LocalDate.now()).getYears();
        } catch (RuntimeException e) {
            return -1;
        }
    }

    /** Age in [min, max]; a max of 65 or more means no upper bound (the UI's "65+"). */
    static boolean ageWithin(UserRecord u, Integer min, Integer max) {
        int age = age(u);
        if (age < 0) return true;
        if (min != null && age < min) return false;
        return max == null || max >= 65 || age <= max;
    }

    PhotoRecord newPhoto(int ownerId, boolean isPrivate, byte[] bytes) {
        PhotoRecord p = new PhotoRecord();
        p.id = nextPhotoId++;
        p.ownerId = ownerId;
        p.isPrivate = isPrivate;
        p.bytes = bytes;
        p.createdAt = now();
        photos.put(p.id, p);
        return p;
    }

    /** Decodes the app's base64 (Base64.DEFAULT, with line breaks). */
    static byte[] decodeImage(JsonObject body) {
        String image = str(body, "image");
        if (image == null) throw new Fail(400, error("The image field is required."));
        try {
            return java.util.Base64.getMimeDecoder().decode(image);
        } catch (IllegalArgumentException e) {
            throw new Fail(400, error("The image is not valid base64."));
        }
    }

    void addActivity(int userId, int actorId, String type, Integer photoId) {
        if (userId == actorId) return;
        ActivityRecord a = new ActivityRecord();
        a.id = nextActivityId++;
        a.userId = userId;
        a.actorId = actorId;
        a.type = type;
        a.createdAt = now();
        a.photoId = photoId;
        activities.put(a.id, a);
    }

    void deletePhoto(PhotoRecord p) {
        photos.remove(p.id);
        activities.values().removeIf(a -> a.photoId != null && a.photoId == p.id);
    }

    /** Removes the user and everything that belongs to or points at it. */
    void deleteUser(UserRecord u) {
        users.remove(u.id);
        tokens.values().removeIf(id -> id == u.id);
        photos.values().removeIf(p -> p.ownerId == u.id);
        for (PhotoRecord p : photos.values()) p.likedBy.remove(u.id);
        trips.values().removeIf(t -> t.userId == u.id);
        activities.values().removeIf(a -> a.userId == u.id || a.actorId == u.id
                || (a.photoId != null && !photos.containsKey(a.photoId)));
        fcmTokens.remove(u.id);
        for (UserRecord o : users.values()) {
            o.favorites.remove(u.id);
            o.blacklist.remove(u.id);
        }
    }

    /** Items [offset, offset + PAGE_SIZE) of the list. */
    static <T> List<T> page(List<T> all, Integer offset) {
        int from = offset == null ? 0 : Math.max(0, Math.min(offset, all.size()));
        return new ArrayList<>(all.subList(from, Math.min(all.size(), from + PAGE_SIZE)));
    }

    /** The users with id &lt; last (all when last is null), newest id first, one page. */
    List<JsonObject> userPage(List<UserRecord> candidates, Integer last, UserRecord viewer) {
        List<UserRecord> sorted = new ArrayList<>(candidates);
        sorted.sort((a, b) -> Integer.compare(b.id, a.id));
        List<JsonObject> r = new ArrayList<>();
        for (Iterator<UserRecord> it = sorted.iterator(); it.hasNext() && r.size() < PAGE_SIZE; ) {
            UserRecord u = it.next();
            if (last == null || u.id < last) r.add(userJson(u, viewer));
        }
        return r;
    }

    /** A small PNG (64x64 gradient) whose colour depends on the seed. */
    static byte[] makeImage(int seed) {
        BufferedImage img = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        int r = (seed * 97) % 256, g = (seed * 57 + 80) % 256, b = (seed * 31 + 160) % 256;
        for (int y = 0; y < 64; y++) {
            for (int x = 0; x < 64; x++) {
                img.setRGB(x, y, ((r + x) % 256) << 16 | ((g + y) % 256) << 8 | b);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(img, "png", out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return out.toByteArray();
    }
}

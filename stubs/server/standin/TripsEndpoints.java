package standin;

import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

import standin.Records.TripRecord;
import standin.Records.UserRecord;
import standin.StandInServer.Call;
import standin.StandInServer.Fail;

import static standin.StandInServer.OK;
import static standin.StandInServer.error;
import static standin.StandInServer.list;
import static standin.StandInServer.obj;
import static standin.StandInServer.required;

/**
 * Part of the REST stand-in: the caller's trips, the trip search (holiday partner) and who's
 * where.
 */
final class TripsEndpoints {

    private final StandInServer s;

    TripsEndpoints(StandInServer s) {
        this.s = s;
    }

    /** The answer for the call, or null when the route is not one of this group. */
    String handle(Call c) {
        if (c.is("GET", "api/v1/account/trips")) {
            List<JsonObject> r = new ArrayList<>();
            for (TripRecord t : s.tripsOf(c.me())) r.add(s.tripJson(t));
            return list("trips", r);
        }
        if (c.is("POST", "api/v1/account/trips")) {
            UserRecord me = c.me();
            TripRecord t = new TripRecord();
            t.userId = me.id;
            t.cityId = required(c.body(), "city_id");
            JsonObject dates = obj(c.body(), "dates");
            t.start = date(required(dates, "start"));
            t.end = date(required(dates, "end"));
            if (t.end.compareTo(t.start) < 0) throw new Fail(422, error("The end date must not be before the start date."));
            t.id = s.nextTripId++;
            s.trips.put(t.id, t);
            return OK;
        }
        if (c.is("DELETE", "api/v1/account/trips/*")) {
            UserRecord me = c.me();
            TripRecord t = s.trips.get(c.intArg(0));
            if (t == null || t.userId != me.id) throw new Fail(404, error("Trip not found"));
            s.trips.remove(t.id);
            return OK;
        }
        if (c.is("POST", "api/v1/trips/search")) {
            UserRecord me = c.me();
            String cityId = required(c.body(), "city_id");
            JsonObject dates = obj(c.body(), "dates");
            String start = date(required(dates, "start"));
            String end = date(required(dates, "end"));
            List<TripRecord> found = new ArrayList<>();
            for (TripRecord t : othersTrips(me)) {
                // Same city, and the two date ranges overlap.
                if (cityId.equals(t.cityId) && t.start.compareTo(end) <= 0 && start.compareTo(t.end) <= 0) {
                    found.add(t);
                }
            }
            return page(found, c);
        }
        if (c.is("GET", "api/v1/trips/who-is-where")) return page(othersTrips(c.me()), c);
        return null;
    }

    /** The trips of everyone but the caller and users blocked either way, newest first. */
    private List<TripRecord> othersTrips(UserRecord me) {
        List<TripRecord> r = new ArrayList<>();
        for (TripRecord t : s.trips.values()) {
            UserRecord u = s.users.get(t.userId);
            if (u != null && u != me && !s.blocked(me, u)) r.add(t);
        }
        r.sort((a, b) -> Integer.compare(b.id, a.id));
        return r;
    }

    /**
     * One page of trips, each with its whole user (less that user's trips), since the app opens
     * the profile from it.
     */
    private String page(List<TripRecord> trips, Call c) {
        UserRecord me = c.me();
        List<JsonObject> r = new ArrayList<>();
        for (TripRecord t : StandInServer.page(trips, c.intQuery("offset"))) {
            JsonObject o = s.tripJson(t);
            JsonObject user = s.userJson(s.users.get(t.userId), me);
            user.remove("trips");
            o.add("user", user);
            r.add(o);
        }
        return list("trips", r);
    }

    private static String date(String v) {
        try {
            return LocalDate.parse(v).toString();
        } catch (RuntimeException e) {
            throw new Fail(422, error("Dates must be yyyy-MM-dd."));
        }
    }
}

// Stands in for the app's club server: clubs, memberships and join requests. Search by q, by
// location and radius ("lng,lat" and kilometres), by the user's status (joined / available) and
// the club's status; clubs by ids; join (open clubs at once, others by a request an admin approves
// or rejects), leave, remove a member; the user's clubs and the clubs it runs; club members with
// the approved and pending counts the management screens read.
package clubserver;

import static clubserver.JsonApi.ApiError;
import static clubserver.JsonApi.data;
import static clubserver.JsonApi.obj;
import static clubserver.JsonApi.page;
import static clubserver.JsonApi.resource;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

final class Clubs {

    private final Data d;

    Clubs(Data d) {
        this.d = d;
    }

    void routes(ClubServer s) {
        s.route("GET", "clubs/{club}", c -> {
            c.me();
            return data(json(d.club(c.var(0))));
        });
        s.route("GET", "clubs", this::search);
        s.route("POST", "clubs/{club}/join", this::join);
        s.route("POST", "clubs/{club}/leave", this::leave);
        s.route("GET", "clubs/{club}/request", this::requests);
        s.route("POST", "clubs/{club}/request/{request}/{status}", this::decide);
        s.route("GET", "users/me/clubs", c -> list(c, c.me(), false));
        s.route("GET", "users/me/admin/clubs", c -> list(c, c.me(), true));
        s.route("GET", "users/me/admin/clubs/{club}/users", c -> members(c, c.var(0)));
        s.route("GET", "users", c -> members(c, c.q("clubId")));
        s.route("DELETE", "users/{user}/clubs/{club}", this::remove);
    }

    static JsonObject json(Data.Club c) {
        return resource("clubs", c.id, obj("name", c.name, "description", c.description, "logo", c.logo,
                "location", c.location));
    }

    private JsonObject search(ClubServer.Call c) {
        Data.User me = c.me();
        List<Data.Club> found = new ArrayList<>();
        List<String> ids = c.qs("id");
        if (!ids.isEmpty()) {
            for (String id : ids) if (d.clubs.containsKey(id)) found.add(d.clubs.get(id));
            return page(c, jsonList(found));
        }
        String q = c.q("q");
        List<String> userStatus = c.qs("userStatus"), clubStatus = c.qs("clubStatus");
        String[] at = c.q("coordinates") == null ? null : c.q("coordinates").split(",");
        String radius = c.q("radius");
        for (Data.Club club : d.clubs.values()) {
            if (q != null && !(contains(club.name, q) || contains(club.description, q))) continue;
            if (!clubStatus.isEmpty() && !clubStatus.contains(club.status)) continue;
            String mine = d.isMember(me, club.id) ? "joined" : "available";
            if (!userStatus.isEmpty() && !userStatus.contains(mine)) continue;
            if (at != null && radius != null && distance(club, at) > Double.parseDouble(radius)) continue;
            found.add(club);
        }
        if (at != null) found.sort(Comparator.comparingDouble(club -> distance(club, at)));
        return page(c, jsonList(found));
    }

    private static boolean contains(String text, String q) {
        return text != null && text.toLowerCase().contains(q.toLowerCase());
    }

    /** Kilometres from "lng,lat" to the club; clubs without a location are infinitely far. */
    private static double distance(Data.Club club, String[] lngLat) {
        if (club.location == null || !club.location.has("lat")) return Double.MAX_VALUE;
        double lat1 = Math.toRadians(Double.parseDouble(lngLat[1])), lat2 = Math.toRadians(club.location.get("lat").getAsDouble());
        double dLat = lat2 - lat1, dLng = Math.toRadians(club.location.get("lng").getAsDouble() - Double.parseDouble(lngLat[0]));
        double h = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(lat1) * Math.cos(lat2) * Math.pow(Math.sin(dLng / 2), 2);
        return 2 * 6371 * Math.asin(Math.sqrt(h));
    }

    private static List<JsonObject> jsonList(List<Data.Club> clubs) {
        List<JsonObject> out = new ArrayList<>();
        for (Data.Club c : clubs) out.add(json(c));
        return out;
    }

    private JsonObject list(ClubServer.Call c, Data.User me, boolean admin) {
        List<Data.Club> found = new ArrayList<>();
        for (Data.Club club : d.clubs.values()) {
            String status = club.members.get(me.id);
            if (admin ? club.admins.contains(me.id) : "joined".equals(status) || "pending".equals(status)) found.add(club);
        }
        return page(c, jsonList(found));
    }

    /** The answer carries the request and one notification with the outcome (approved or pending). */
    private JsonObject join(ClubServer.Call c) {
        Data.User me = c.me();
        Data.Club club = d.club(c.var(0));
        String status = club.members.get(me.id);
        if (club.admins.contains(me.id) || "joined".equals(status)) throw ApiError.conflict("Already a member of " + club.name);
        if ("pending".equals(status)) throw ApiError.conflict("A join request to " + club.name + " is waiting for approval");
        Data.Request r = d.request(club.id, me.id, club.open ? "approved" : "pending");
        club.members.put(me.id, club.open ? "joined" : "pending");
        if (!club.open) d.push.joinRequest(club, me);
        JsonObject answer = data(resource("joinRequests", r.id, obj("status", r.status)));
        answer.add("included", JsonApi.json(List.of(notification(r, club))));
        return answer;
    }

    private static JsonObject notification(Data.Request r, Data.Club club) {
        return resource("notification", r.id, obj("params",
                obj("actionStatus", r.status, "clubId", club.id, "clubName", club.name)));
    }

    private JsonObject leave(ClubServer.Call c) {
        Data.User me = c.me();
        Data.Club club = d.club(c.var(0));
        if (club.members.remove(me.id) == null) throw ApiError.notFound("Membership in " + club.name);
        return data(Users.json(d, me));
    }

    private JsonObject requests(ClubServer.Call c) {
        Data.Club club = d.adminClub(c.me(), c.var(0));
        String user = c.q("userId"), status = c.q("status");
        List<JsonObject> found = new ArrayList<>();
        for (Data.Request r : d.requests.values()) {
            if (r.clubId.equals(club.id) && (user == null || user.equals(r.userId)) && (status == null || status.equals(r.status))) {
                found.add(resource("joinRequests", r.id, obj("userId", r.userId, "status", r.status)));
            }
        }
        return data(found);
    }

    /** status "approve" or "reject"; the answer is the notification the user gets. */
    private JsonObject decide(ClubServer.Call c) {
        Data.Club club = d.adminClub(c.me(), c.var(0));
        Data.Request r = d.requests.get(c.var(1));
        if (r == null || !r.clubId.equals(club.id)) throw ApiError.notFound("Join request " + c.var(1));
        if (!r.status.equals("pending")) throw ApiError.conflict("The join request is already " + r.status);
        switch (c.var(2)) {
            case "approve": r.status = "approved"; club.members.put(r.userId, "joined"); break;
            case "reject": r.status = "rejected"; club.members.put(r.userId, "rejected"); break;
            default: throw ApiError.bad("Unknown status " + c.var(2) + "; use approve or reject");
        }
        d.push.joinDecided(club, r);
        return notification(r, club);
    }

    /** Club members filtered by joinStatus and name, sorted by fullName / clubStatus; meta counts them. */
    private JsonObject members(ClubServer.Call c, String clubId) {
        Data.Club club = d.adminClub(c.me(), clubId);
        List<String> statuses = c.qs("joinStatus");
        String name = c.q("name");
        List<Map.Entry<String, String>> found = new ArrayList<>();
        int approved = 0, pending = 0;
        for (Map.Entry<String, String> m : club.members.entrySet()) {
            approved += m.getValue().equals("joined") ? 1 : 0;
            pending += m.getValue().equals("pending") ? 1 : 0;
            Data.User u = d.users.get(m.getKey());
            if ((statuses.isEmpty() ? !m.getValue().equals("rejected") : statuses.contains(m.getValue())) && (name == null || contains(u.fullName, name))) found.add(m);
        }
        JsonApi.sort(found, c.q("sort"), (m, field) ->
                field.equals("clubStatus") ? m.getValue() : field.equals("fullName") ? d.users.get(m.getKey()).fullName : null);
        List<JsonObject> users = new ArrayList<>();
        for (Map.Entry<String, String> m : found) users.add(Users.json(d, d.users.get(m.getKey())));
        JsonObject answer = page(c, users);
        answer.add("meta", obj("total", found.size(), "approved", approved, "pending", pending,
                "onPage", answer.getAsJsonArray("data").size()));
        return answer;
    }

    private JsonObject remove(ClubServer.Call c) {
        Data.Club club = d.adminClub(c.me(), c.var(1));
        Data.User u = d.users.get(c.var(0));
        if (u == null || club.members.remove(u.id) == null) throw ApiError.notFound("Member " + c.var(0));
        return Users.json(d, u);
    }
}

// Stands in for the app's club server: events. Create, edit and delete (club admins); the feeds
// by status (live / upcoming / vod, from the event's times) and type (my: the user's clubs, other:
// public events of other clubs), by club and by q, sorted and paged; the counts on HEAD events/
// (x-events-count); favourite and demo events; camera types per sport; stream timestamps;
// scoreboard links and announcements.
package clubserver;

import static clubserver.JsonApi.ApiError;
import static clubserver.JsonApi.data;
import static clubserver.JsonApi.obj;
import static clubserver.JsonApi.page;
import static clubserver.JsonApi.resource;
import static clubserver.JsonApi.str;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.Instant;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

final class Events {

    private static final Set<String> FIELDS =
            Set.of("name", "system", "startDateTime", "endDateTime", "permission", "payment", "clubId", "gameInfo");

    private final Data d;

    Events(Data d) {
        this.d = d;
    }

    void routes(ClubServer s) {
        s.route("HEAD", "events", this::count);
        s.route("GET", "events", c -> page(c, jsonList(feed(c, c.me()))));
        s.route("POST", "events", this::create);
        s.route("GET", "events/sport-types", this::cameraTypes);
        s.route("GET", "events/{event}", c -> data(json(d, d.event(c.me(), c.var(0)))));
        s.route("PATCH", "events/{event}", this::update);
        s.route("DELETE", "events/{event}", this::delete);
        s.route("GET", "events/{event}/streams/{stream}/timestamps", this::timestamp);
        s.route("GET", "events/{event}/scoreboard", this::scoreboard);
        s.route("GET", "announcements/event/{event}", this::announcements);
        s.route("GET", "users/me/favorite/events", this::favorites);
        s.route("GET", "users/me/demo/events", this::demo);
    }

    /** EventEntity: the stored attributes plus the status, the team names and published highlights. */
    static JsonObject json(Data d, Data.Event e) {
        JsonObject a = e.attributes.deepCopy();
        a.addProperty("status", Data.status(e));
        JsonObject game = a.getAsJsonObject("gameInfo");
        for (String team : new String[]{"team1", "team2"}) {
            Data.Team t = game == null ? null : d.teams.get(str(game, team + "Id"));
            if (t != null) game.addProperty(team, t.name);
        }
        JsonArray highlights = a.has("highlights") ? a.getAsJsonArray("highlights") : new JsonArray();
        for (Data.Clip clip : d.clips.values()) {
            if (clip.isPublish && e.id.equals(clip.targetId)) {
                highlights.add(obj("id", clip.id, "name", clip.name, "url", clip.url, "isActive", true));
            }
        }
        a.add("highlights", highlights);
        JsonObject out = resource("events", e.id, a);
        out.add("links", obj("self", "/api/v2/events/" + e.id));
        return out;
    }

    private List<JsonObject> jsonList(List<Data.Event> events) {
        List<JsonObject> out = new ArrayList<>();
        for (Data.Event e : events) out.add(json(d, e));
        return out;
    }

    /** The feed filters of events/: status, type (my / other), clubId, q; then sort. Demo events are never in it. */
    private List<Data.Event> feed(ClubServer.Call c, Data.User me) {
        List<String> statuses = c.qs("status");
        String type = c.q("type"), clubId = c.q("clubId");
        List<Data.Event> found = new ArrayList<>();
        for (Data.Event e : d.events.values()) {
            String club = str(e.attributes, "clubId");
            boolean mine = d.isMember(me, club);
            if (e.demo != null || !d.canSee(me, e) || !matches(e, c.q("q"))) continue;
            if (!statuses.isEmpty() && !statuses.contains(Data.status(e))) continue;
            if ("my".equals(type) && !mine || "other".equals(type) && (mine || !me.allowOtherPublicEvents)) continue;
            if (clubId == null || clubId.equals(club)) found.add(e);
        }
        JsonApi.sort(found, c.q("sort"), (e, field) -> str(e.attributes, field));
        return found;
    }

    /** q matches the event's name, its teams or its club, ignoring case. */
    private boolean matches(Data.Event e, String q) {
        if (q == null) return true;
        JsonObject game = json(d, e).getAsJsonObject("attributes").getAsJsonObject("gameInfo");
        Data.Club club = d.clubs.get(str(e.attributes, "clubId"));
        for (String text : new String[]{str(e.attributes, "name"), str(game, "team1"), str(game, "team2"), club == null ? null : club.name}) {
            if (text != null && text.toLowerCase().contains(q.toLowerCase())) return true;
        }
        return false;
    }

    private JsonElement count(ClubServer.Call c) {
        c.header("x-events-count", String.valueOf(feed(c, c.me()).size()));
        return null;
    }

    private JsonObject favorites(ClubServer.Call c) {
        Data.User me = c.me();
        List<Data.Event> found = new ArrayList<>();
        for (String id : me.favoriteEvents) {
            Data.Event e = d.events.get(id);
            if (e != null && d.canSee(me, e) && matches(e, c.q("q"))) found.add(e);
        }
        return page(c, jsonList(found));
    }

    /** Demo events by type: "default" or "personal". */
    private JsonObject demo(ClubServer.Call c) {
        c.me();
        String type = c.q("type") == null ? "default" : c.q("type");
        List<Data.Event> found = new ArrayList<>();
        for (Data.Event e : d.events.values()) if (type.equals(e.demo) && matches(e, c.q("q"))) found.add(e);
        return page(c, jsonList(found));
    }

    /** Copies the CreateUpdateEventData fields of the body (gameInfo key by key) and checks them. */
    private void apply(Data.Event e, JsonObject body) {
        for (Map.Entry<String, JsonElement> f : body.entrySet()) {
            if (!FIELDS.contains(f.getKey()) || f.getValue().isJsonNull()) continue;
            if (f.getKey().equals("gameInfo") && e.attributes.has("gameInfo")) {
                f.getValue().getAsJsonObject().entrySet().forEach(g -> e.attributes.getAsJsonObject("gameInfo").add(g.getKey(), g.getValue()));
            } else if (f.getKey().endsWith("DateTime")) {
                e.attributes.addProperty(f.getKey(), JsonApi.iso(JsonApi.instant(f.getValue().getAsString(), f.getKey())));
            } else {
                e.attributes.add(f.getKey(), f.getValue().deepCopy());
            }
        }
        JsonApi.required(e.attributes, "name");
        Instant start = JsonApi.instant(JsonApi.required(e.attributes, "startDateTime"), "startDateTime");
        if (!start.isBefore(JsonApi.instant(JsonApi.required(e.attributes, "endDateTime"), "endDateTime"))) {
            throw ApiError.invalid("endDateTime must be after startDateTime");
        }
        if (!Set.of("all", "club", "admin").contains(str(e.attributes, "permission"))) throw ApiError.invalid("permission must be all, club or admin");
        if (!Set.of("free", "paid", "stp").contains(str(e.attributes, "payment"))) throw ApiError.invalid("payment must be free, paid or stp");
    }

    /** New events get the stream media the data file names under newEventMedia. */
    private JsonObject create(ClubServer.Call c) {
        Data.User me = c.me();
        JsonObject body = c.body();
        d.adminClub(me, JsonApi.required(body, "clubId"));
        Data.Event e = new Data.Event();
        e.id = Data.newId();
        e.attributes = d.newEventMedia.deepCopy();
        e.attributes.addProperty("permission", "club");
        e.attributes.addProperty("payment", "free");
        apply(e, body);
        d.events.put(e.id, e);
        c.status = 201;
        return data(json(d, e));
    }

    private Data.Event editable(ClubServer.Call c, Data.User me) {
        Data.Event e = d.event(me, c.var(0));
        d.adminClub(me, str(e.attributes, "clubId"));
        return e;
    }

    private JsonObject update(ClubServer.Call c) {
        Data.User me = c.me();
        Data.Event e = editable(c, me);
        JsonObject body = c.body();
        if (str(body, "clubId") != null) d.adminClub(me, str(body, "clubId"));
        JsonObject before = e.attributes.deepCopy();
        try {
            apply(e, body);
        } catch (ApiError error) {
            e.attributes = before;
            throw error;
        }
        Instant now = Instant.now();
        if (JsonApi.instant(str(before, "startDateTime"), "startDateTime").isAfter(now)
                && !JsonApi.instant(str(e.attributes, "startDateTime"), "startDateTime").isAfter(now)) {
            d.push.eventStarted(d.clubs.get(str(e.attributes, "clubId")), e);
        }
        return data(json(d, e));
    }

    private JsonElement delete(ClubServer.Call c) {
        Data.Event e = editable(c, c.me());
        d.events.remove(e.id);
        d.tags.values().removeIf(t -> t.eventId.equals(e.id));
        d.users.values().forEach(u -> u.favoriteEvents.remove(e.id));
        c.status = 204;
        return null;
    }

    private JsonObject cameraTypes(ClubServer.Call c) {
        c.me();
        List<String> sports = c.qs("sportTypes");
        List<JsonObject> found = new ArrayList<>();
        for (Map.Entry<String, JsonElement> sport : d.sportTypes.entrySet()) {
            if (sports.isEmpty() || sports.contains(sport.getKey())) found.add(obj("type", sport.getKey(), "cameras", sport.getValue()));
        }
        return data(found);
    }

    /**
     * The position in the stream of the path that shows the same moment as sourcePts (ms) in
     * sourceStreamName; each stream starts streamOffsets[stream] ms after the event.
     */
    private JsonObject timestamp(ClubServer.Call c) {
        Data.Event e = d.event(c.me(), c.var(0));
        String target = c.var(1), source = c.q("sourceStreamName");
        if (source == null) throw ApiError.invalid("sourceStreamName is required");
        JsonObject urls = e.attributes.getAsJsonObject("urls");
        for (String stream : new String[]{target, source}) {
            if (urls == null || !urls.has(stream)) throw ApiError.notFound("Stream " + stream + " of event " + e.id);
        }
        long sourcePts;
        try {
            sourcePts = Long.parseLong(c.q("sourcePts"));
        } catch (NumberFormatException e1) {
            throw ApiError.invalid("sourcePts must be a whole number");
        }
        long start = Instant.parse(str(e.attributes, "startDateTime")).toEpochMilli();
        long wall = start + e.streamOffsets.getOrDefault(source, 0L) + sourcePts;
        return obj("eventId", e.id, "streamName", target, "videoType", target,
                "pts", wall - start - e.streamOffsets.getOrDefault(target, 0L), "ts", wall / 1000.0);
    }

    /** The scoreboard page for everyone; the controller page only for the club's admins. */
    private JsonObject scoreboard(ClubServer.Call c) {
        Data.User me = c.me();
        Data.Event e = d.event(me, c.var(0));
        if (e.scoreboard == null) throw ApiError.notFound("Scoreboard of event " + e.id);
        boolean admin = d.isAdmin(me, str(e.attributes, "clubId"));
        return data(obj("url", str(e.scoreboard, "url"), "controllerUrl", admin ? str(e.scoreboard, "controllerUrl") : null));
    }

    private JsonObject announcements(ClubServer.Call c) {
        Data.Event e = d.event(c.me(), c.var(0));
        List<JsonObject> found = new ArrayList<>();
        for (int i = 0; i < e.announcements.size(); i++) {
            found.add(resource("announcements", e.id + "-" + i, e.announcements.get(i).getAsJsonObject()));
        }
        return data(found);
    }
}

// Stands in for the app's club server: the tags of an event. Public tags (made by the club's
// admins) are seen by everyone who sees the event, private ones only by their author. Create,
// list by permission and stream (sorted by time, paged), edit and delete.
package clubserver;

import static clubserver.JsonApi.ApiError;
import static clubserver.JsonApi.data;
import static clubserver.JsonApi.num;
import static clubserver.JsonApi.obj;
import static clubserver.JsonApi.page;
import static clubserver.JsonApi.resource;
import static clubserver.JsonApi.str;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.Instant;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

final class Tags {

    private final Data d;

    Tags(Data d) {
        this.d = d;
    }

    void routes(ClubServer s) {
        s.route("POST", "events/{event}/tags", this::create);
        s.route("GET", "events/{event}/tags", this::list);
        s.route("PATCH", "events/{event}/tags/{tag}", this::update);
        s.route("DELETE", "events/{event}/tags/{tag}", this::delete);
    }

    /** TagEntity; time in milliseconds of the stream. */
    static JsonObject json(Data.Tag t) {
        return resource("tags", t.id, obj("type", t.type, "time", Math.round(t.time), "startTime", t.startTime,
                "endTime", t.endTime, "permission", t.permission, "streamName", t.streamName,
                "serverTimestamp", t.createdAt, "isSynced", true));
    }

    /** The tags of an event that a user sees: the public ones and its own private ones. */
    static List<Data.Tag> visible(Data d, Data.User me, String eventId) {
        List<Data.Tag> out = new ArrayList<>();
        for (Data.Tag t : d.tags.values()) {
            if (t.eventId.equals(eventId) && ("public".equals(t.permission) || me.id.equals(t.userId))) out.add(t);
        }
        out.sort(Comparator.comparingDouble(t -> t.time));
        return out;
    }

    private void apply(Data.Tag t, JsonObject b) {
        if (b.has("type")) t.type = JsonApi.required(b, "type");
        if (num(b, "time") != null) t.time = num(b, "time");
        if (num(b, "startTime") != null) t.startTime = num(b, "startTime").intValue();
        if (num(b, "endTime") != null) t.endTime = num(b, "endTime").intValue();
    }

    private JsonObject create(ClubServer.Call c) {
        Data.User me = c.me();
        Data.Event e = d.event(me, c.var(0));
        JsonObject b = c.body();
        Data.Tag t = new Data.Tag();
        t.id = Data.newId();
        t.eventId = e.id;
        t.userId = me.id;
        t.type = JsonApi.required(b, "type");
        if (num(b, "time") == null) throw ApiError.invalid("time is required");
        apply(t, b);
        t.permission = str(b, "permission") == null ? "private" : str(b, "permission");
        if (!t.permission.equals("public") && !t.permission.equals("private")) throw ApiError.invalid("permission must be public or private");
        if (t.permission.equals("public")) d.adminClub(me, str(e.attributes, "clubId"));
        t.streamName = str(b, "streamName");
        t.createdAt = JsonApi.iso(Instant.now());
        d.tags.put(t.id, t);
        c.status = 201;
        return data(json(t));
    }

    private JsonObject list(ClubServer.Call c) {
        Data.User me = c.me();
        Data.Event e = d.event(me, c.var(0));
        String permission = c.q("permission"), stream = c.q("streamName");
        List<JsonObject> found = new ArrayList<>();
        for (Data.Tag t : visible(d, me, e.id)) {
            if ((permission == null || permission.equals(t.permission)) && (stream == null || t.streamName == null || stream.equals(t.streamName))) {
                found.add(json(t));
            }
        }
        return page(c, found);
    }

    /** Authors edit their tags; a public tag may also be edited by the club's admins. */
    private Data.Tag editable(ClubServer.Call c, Data.User me) {
        Data.Event e = d.event(me, c.var(0));
        Data.Tag t = d.tags.get(c.var(1));
        if (t == null || !t.eventId.equals(e.id) || !visible(d, me, e.id).contains(t)) throw ApiError.notFound("Tag " + c.var(1));
        if (!t.userId.equals(me.id)) d.adminClub(me, str(e.attributes, "clubId"));
        return t;
    }

    private JsonObject update(ClubServer.Call c) {
        Data.Tag t = editable(c, c.me());
        apply(t, c.body());
        return data(json(t));
    }

    /** An empty object: the app reads the answer as kotlin.Unit, so it needs a body. */
    private JsonElement delete(ClubServer.Call c) {
        d.tags.remove(editable(c, c.me()).id);
        return new JsonObject();
    }
}

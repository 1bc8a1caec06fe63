// Stands in for the app's club server: shares of events. A share has an id the app puts in its
// invitation link; a user who opens the link is added to the share (and may see the event from
// then on) and is sent on to the event (303 to events/<id>, which the app follows and reads).
package clubserver;

import static clubserver.JsonApi.ApiError;
import static clubserver.JsonApi.data;
import static clubserver.JsonApi.obj;
import static clubserver.JsonApi.page;
import static clubserver.JsonApi.resource;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

final class Shares {

    private final Data d;

    Shares(Data d) {
        this.d = d;
    }

    void routes(ClubServer s) {
        s.route("POST", "shares", this::create);
        s.route("GET", "shares", this::find);
        s.route("POST", "shares/{share}/users", this::join);
    }

    private static JsonObject json(Data.Share sh) {
        return resource("shares", sh.id, obj("target", sh.target, "targetId", sh.targetId));
    }

    /** One share per event: sharing it again gives the same id. */
    private JsonObject create(ClubServer.Call c) {
        Data.User me = c.me();
        JsonObject b = c.body();
        if (!"event".equals(JsonApi.required(b, "target"))) throw ApiError.invalid("target must be event");
        Data.Event e = d.event(me, JsonApi.required(b, "targetId"));
        for (Data.Share sh : d.shares.values()) if (sh.targetId.equals(e.id)) return data(json(sh));
        Data.Share sh = new Data.Share();
        sh.id = Data.newId();
        sh.target = "event";
        sh.targetId = e.id;
        d.shares.put(sh.id, sh);
        c.status = 201;
        return data(json(sh));
    }

    private JsonObject find(ClubServer.Call c) {
        c.me();
        String target = c.q("target"), targetId = c.q("targetId");
        List<JsonObject> found = new ArrayList<>();
        for (Data.Share sh : d.shares.values()) {
            if ((target == null || target.equals(sh.target)) && (targetId == null || targetId.equals(sh.targetId))) found.add(json(sh));
        }
        return page(c, found);
    }

    private JsonElement join(ClubServer.Call c) {
        Data.User me = c.me();
        Data.Share sh = d.shares.get(c.var(0));
        if (sh == null || !d.events.containsKey(sh.targetId)) throw ApiError.notFound("Share " + c.var(0));
        sh.users.add(me.id);
        c.status = 303;
        c.header("Location", "/api/v2/events/" + sh.targetId);
        return null;
    }
}

// Stands in for the app's club server: the user's cut clips and highlights (users/me/cutclips):
// create a clip of an event's stream, a highlight of an event's tags or a highlight of clips;
// list (by clipSource, clipType, clipStatus; newest first, paged), get, rename, delete; publish
// and unpublish a highlight on its event; shared clip links. The server cuts no video: a clip is
// ready at once and its URL is a playlist it writes over the event stream's first segment; a clip
// past the end of the stream's video, or a highlight of a clip that was not made, fails. Either
// way the user's devices are told by push (clip-created / clip-creation-failed, highlight-...).
// Single clips go out as the bare resource (ClipEntity), as the app reads them.
package clubserver;

import static clubserver.JsonApi.ApiError;
import static clubserver.JsonApi.data;
import static clubserver.JsonApi.num;
import static clubserver.JsonApi.obj;
import static clubserver.JsonApi.page;
import static clubserver.JsonApi.str;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.util.ArrayList;
import java.util.List;

final class Clips {

    private final Data d;

    Clips(Data d) {
        this.d = d;
    }

    void routes(ClubServer s) {
        s.route("POST", "users/me/cutclips", this::create);
        s.route("GET", "users/me/cutclips", this::list);
        s.route("GET", "users/me/cutclips/{clip}", c -> json(mine(c, c.var(0))));
        s.route("PATCH", "users/me/cutclips/{clip}", this::rename);
        s.route("DELETE", "users/me/cutclips/{clip}", this::delete);
        s.route("POST", "events/highlights/{clip}/publish", c -> publish(c, true));
        s.route("POST", "events/highlights/{clip}/unpublish", c -> publish(c, false));
        s.route("POST", "clips/{clip}/shared-link", this::share);
        s.route("GET", "clips/shared-link/{token}", this::shared);
    }

    private static JsonObject attributes(Data.Clip cl) {
        return obj("name", cl.name, "createdAt", cl.createdAt, "targetId", cl.targetId, "clipType", cl.clipType,
                "clipSource", cl.clipSource, "urls", obj("clip", cl.url, "thumbnail", cl.thumbnail),
                "isPublish", cl.isPublish, "canBePublish", cl.canBePublish, "streamName", cl.streamName, "status", cl.status,
                "duration", cl.startTime == null ? null : obj("startTime", cl.startTime, "endTime", cl.endTime),
                "target", obj("events", cl.events, "tags", cl.tags, "clips", cl.clips));
    }

    /** ClipEntity; its type is the clip type ("clip", "highlight", "highlightFromClips"). */
    static JsonObject json(Data.Clip cl) {
        return obj("type", cl.clipType, "id", cl.id, "attributes", attributes(cl),
                "links", obj("self", "/api/v2/users/me/cutclips/" + cl.id));
    }

    private Data.Clip mine(ClubServer.Call c, String id) {
        Data.Clip cl = d.clips.get(id);
        if (cl == null || !cl.userId.equals(c.me().id)) throw ApiError.notFound("Clip " + id);
        return cl;
    }

    /** Body by clipType: CutClipData ("clip"), HighlightData ("highlight") or HighlightFromClips. */
    private JsonObject create(ClubServer.Call c) {
        Data.User me = c.me();
        JsonObject b = c.body();
        Data.Clip cl = new Data.Clip();
        cl.id = Data.newId();
        cl.userId = me.id;
        cl.clipType = JsonApi.required(b, "clipType");
        cl.clipSource = str(b, "clipSource") == null ? "cloud" : str(b, "clipSource");
        cl.name = str(b, "name");
        cl.createdAt = JsonApi.iso(Instant.now());
        Data.Event event;
        int seconds;
        String failure = null;
        switch (cl.clipType) {
            case "clip":
                event = d.event(me, JsonApi.required(b, "targetId"));
                Double start = num(b, "startTime"), end = num(b, "endTime");
                if (start == null || end == null || start < 0 || end <= start) throw ApiError.invalid("endTime must be after startTime");
                cl.startTime = start.intValue();
                cl.endTime = end.intValue();
                cl.streamName = str(b, "streamName") == null ? "hd" : str(b, "streamName");
                seconds = (cl.endTime - cl.startTime + 999) / 1000;
                Double recorded = recordedSeconds(str(event.attributes.getAsJsonObject("urls"), cl.streamName));
                if (recorded != null && cl.endTime > recorded * 1000) failure = "the video ends at " + recorded.intValue() + " s";
                break;
            case "highlight":
                event = d.event(me, JsonApi.required(b, "targetId"));
                cl.tags = new ArrayList<>();
                for (Data.Tag t : Tags.visible(d, me, event.id)) cl.tags.add(t.id);
                if (cl.tags.isEmpty()) throw ApiError.invalid("The event has no tags to make a highlight of");
                seconds = 10 * cl.tags.size();
                break;
            case "highlightFromClips":
                if (!b.has("clipIds") || b.getAsJsonArray("clipIds").size() == 0) throw ApiError.invalid("clipIds is required");
                cl.clips = new ArrayList<>();
                for (JsonElement id : b.getAsJsonArray("clipIds")) {
                    Data.Clip part = mine(c, id.getAsString());
                    if ("failed".equals(part.status)) failure = "the clip " + part.name + " was not made";
                    cl.clips.add(part.id);
                    cl.events.add(part.targetId);
                }
                event = d.event(me, cl.events.get(0));
                seconds = 10 * cl.clips.size();
                break;
            default:
                throw ApiError.invalid("clipType must be clip, highlight or highlightFromClips");
        }
        cl.targetId = event.id;
        // A highlight runs from 0 for its playlist's length, as the app reads every clip's duration.
        if (cl.startTime == null) {
            cl.startTime = 0;
            cl.endTime = seconds * 1000;
        }
        if (cl.clips == null) cl.events.add(event.id);
        cl.canBePublish = !cl.clipType.equals("clip") && d.isAdmin(me, str(event.attributes, "clubId"));
        cl.thumbnail = str(event.attributes, "thumbnail");
        cl.status = failure == null ? "created" : "failed";
        if (failure == null) cl.url = playlist(cl, event, seconds);
        d.clips.put(cl.id, cl);
        d.push.clipDone(cl, failure);
        c.status = 201;
        return json(cl);
    }

    /** A playlist of the clip's length over the first segment of the event's stream. */
    private String playlist(Data.Clip cl, Data.Event event, int seconds) {
        String stream = str(event.attributes.getAsJsonObject("urls"), cl.streamName == null ? "hd" : cl.streamName);
        if (stream == null) throw ApiError.invalid("The event has no " + cl.streamName + " stream");
        String segment = stream;
        Data.Media source = stream.startsWith("media/") ? d.files.get(stream.substring(6)) : null;
        if (source != null) {
            for (String line : new String(source.bytes, StandardCharsets.UTF_8).split("\n")) {
                if (!line.isEmpty() && !line.startsWith("#")) {
                    segment = "../" + stream.substring(6, stream.lastIndexOf('/') + 1) + line.trim();
                    break;
                }
            }
        }
        String text = "#EXTM3U\n#EXT-X-VERSION:3\n#EXT-X-TARGETDURATION:" + seconds + "\n#EXTINF:" + seconds
                + ".0,\n" + segment + "\n#EXT-X-ENDLIST\n";
        d.files.put("clips/" + cl.id + ".m3u8", new Data.Media(text.getBytes(StandardCharsets.UTF_8), Data.type(".m3u8")));
        return "media/clips/" + cl.id + ".m3u8";
    }

    /**
     * The length of the video a stream's playlist lists (its segments' durations; a master
     * playlist's first variant), or null when the server does not hold the playlist.
     */
    private Double recordedSeconds(String stream) {
        Data.Media source = stream != null && stream.startsWith("media/") ? d.files.get(stream.substring(6)) : null;
        if (source == null) return null;
        String text = new String(source.bytes, StandardCharsets.UTF_8);
        double seconds = 0;
        for (String line : text.split("\n")) {
            line = line.trim();
            if (line.startsWith("#EXTINF:")) seconds += Double.parseDouble(line.substring(8).split(",")[0]);
            else if (!line.isEmpty() && !line.startsWith("#") && text.contains("#EXT-X-STREAM-INF")) {
                return recordedSeconds(stream.substring(0, stream.lastIndexOf('/') + 1) + line);
            }
        }
        return text.contains("#EXTINF:") ? seconds : null;
    }

    private JsonObject list(ClubServer.Call c) {
        Data.User me = c.me();
        List<String> types = c.qs("clipType"), statuses = c.qs("clipStatus");
        String source = c.q("clipSource");
        List<JsonObject> found = new ArrayList<>();
        for (Data.Clip cl : d.clips.values()) {
            if (cl.userId.equals(me.id) && (source == null || source.equals(cl.clipSource))
                    && (types.isEmpty() || types.contains(cl.clipType)) && (statuses.isEmpty() || statuses.contains(cl.status))) {
                found.add(0, json(cl));
            }
        }
        return page(c, found);
    }

    private JsonObject rename(ClubServer.Call c) {
        Data.Clip cl = mine(c, c.var(0));
        cl.name = JsonApi.required(c.body(), "name");
        return json(cl);
    }

    private JsonElement delete(ClubServer.Call c) {
        d.clips.remove(mine(c, c.var(0)).id);
        d.files.remove("clips/" + c.var(0) + ".m3u8");
        c.status = 204;
        return null;
    }

    /** Only highlights the server marked canBePublish (their author runs the event's club). */
    private JsonObject publish(ClubServer.Call c, boolean publish) {
        Data.Clip cl = mine(c, c.var(0));
        if (!cl.canBePublish) throw ApiError.forbidden("This clip cannot be published");
        cl.isPublish = publish;
        return data(json(cl));
    }

    /** The link is <base>clips/<token>; the app takes the token from its second path segment. */
    private JsonObject share(ClubServer.Call c) {
        Data.Clip cl = mine(c, c.var(0));
        if (cl.sharedToken == null) cl.sharedToken = Data.secret(12);
        return data(obj("sharedLink", c.base() + "clips/" + cl.sharedToken));
    }

    private JsonObject shared(ClubServer.Call c) {
        c.me();
        for (Data.Clip cl : d.clips.values()) {
            if (c.var(0).equals(cl.sharedToken)) return data(obj("clip", obj("id", cl.id, "attributes", attributes(cl))));
        }
        throw ApiError.notFound("Shared clip");
    }
}

// Stands in for the app's club server: the data it keeps in memory (users and tokens, clubs and
// memberships, join requests, events, tags, clips, shares, teams, device tokens, files), loaded
// from the data file given on the command line, and the rules the endpoints share (who is a member
// or an admin of a club, who may see an event, an event's status from its times).
package clubserver;

import static clubserver.JsonApi.ApiError;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.SecureRandom;
import java.time.Instant;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

final class Data {

    static final class User {
        String id, email, password, fullName, country, picture, role = "user", provider = "local";
        Facebook facebook;
        boolean allowOtherPublicEvents = true, hasDemoContent;
        List<String> favoriteEvents = new ArrayList<>();
    }

    static final class Facebook {
        String id, token, fullName, picture;
    }

    static final class Club {
        String id, name, description, logo, status = "active";
        JsonObject location;
        /** Open clubs take a join at once; others get a join request an admin approves or rejects. */
        boolean open;
        List<String> admins = new ArrayList<>();
        /** user id to "joined", "pending" or "rejected". */
        Map<String, String> members = new LinkedHashMap<>();
    }

    static final class Request {
        String id, clubId, userId, status;
    }

    static final class Event {
        String id;
        /** The event's attributes as the app reads them (EventEntity); status is worked out when sent. */
        JsonObject attributes;
        /** "default" or "personal" for demo events, which only users/me/demo/events lists. */
        String demo;
        /** Milliseconds after the event start at which each stream ("hd", "pano") begins. */
        Map<String, Long> streamOffsets = new HashMap<>();
        JsonArray announcements = new JsonArray();
        JsonObject scoreboard;
    }

    static final class Tag {
        String id, eventId, userId, type, permission, streamName, createdAt;
        double time;
        Integer startTime, endTime;
    }

    static final class Clip {
        String id, userId, clipType, name, targetId, streamName, clipSource, status, createdAt, url, thumbnail, sharedToken;
        Integer startTime, endTime;
        boolean isPublish, canBePublish;
        List<String> events = new ArrayList<>(), tags, clips;
    }

    static final class Share {
        String id, target, targetId;
        Set<String> users = new HashSet<>();
    }

    static final class Team {
        String id, name, tenant, logo;
    }

    static final class Media {
        final byte[] bytes;
        final String type;

        Media(byte[] bytes, String type) {
            this.bytes = bytes;
            this.type = type;
        }
    }

    /** The data file's shape. Event times may be ISO-8601 or minutes from the server's start. */
    private static final class Seed {
        List<User> users = new ArrayList<>();
        List<Club> clubs = new ArrayList<>();
        List<Team> teams = new ArrayList<>();
        List<Event> events = new ArrayList<>();
        List<Tag> tags = new ArrayList<>();
        List<Clip> clips = new ArrayList<>();
        Map<String, String> media = new HashMap<>();
        JsonObject apiVersions = new JsonObject(), applications = new JsonObject(), sportTypes = new JsonObject(),
                newEventMedia = new JsonObject();
    }

    final Map<String, User> users = new LinkedHashMap<>();
    final Map<String, String> tokens = new HashMap<>();
    final Map<String, Club> clubs = new LinkedHashMap<>();
    final Map<String, Request> requests = new LinkedHashMap<>();
    final Map<String, Event> events = new LinkedHashMap<>();
    final Map<String, Tag> tags = new LinkedHashMap<>();
    final Map<String, Clip> clips = new LinkedHashMap<>();
    final Map<String, Share> shares = new LinkedHashMap<>();
    final Map<String, Team> teams = new LinkedHashMap<>();
    /** Device token to {user id, model}. */
    final Map<String, String[]> deviceTokens = new LinkedHashMap<>();
    /** Sends pushes to the device tokens. */
    final Push push = new Push(this);
    /** Files served under media/, by path. */
    final Map<String, Media> files = new HashMap<>();
    /** Reset code to e-mail, and the e-mails whose code was confirmed. */
    final Map<String, String> resetCodes = new HashMap<>();
    final Set<String> confirmedResets = new HashSet<>();
    /** Signed upload links not used yet: file key to {signature, content type}. */
    final Map<String, String[]> uploads = new HashMap<>();
    JsonObject apiVersions, applications, sportTypes, newEventMedia;

    static final SecureRandom RANDOM = new SecureRandom();

    static Data load(Path file) throws IOException {
        Seed seed;
        try (Reader in = Files.newBufferedReader(file, StandardCharsets.UTF_8)) {
            seed = ClubServer.GSON.fromJson(in, Seed.class);
        }
        Data d = new Data();
        Instant now = Instant.now();
        seed.users.forEach(u -> d.users.put(u.id, u));
        seed.teams.forEach(t -> d.teams.put(t.id, t));
        for (Club c : seed.clubs) {
            d.clubs.put(c.id, c);
            c.members.forEach((user, status) -> {
                if (!status.equals("joined")) d.request(c.id, user, status);
            });
        }
        for (Event e : seed.events) {
            for (String key : new String[]{"startDateTime", "endDateTime"}) {
                JsonElement t = e.attributes.get(key);
                Instant at = t.getAsJsonPrimitive().isNumber()
                        ? now.plusSeconds(Math.round(t.getAsDouble() * 60)) : JsonApi.instant(t.getAsString(), key);
                e.attributes.addProperty(key, JsonApi.iso(at));
            }
            d.events.put(e.id, e);
        }
        for (Tag t : seed.tags) {
            if (t.createdAt == null) t.createdAt = JsonApi.iso(now);
            d.tags.put(t.id, t);
        }
        for (Clip c : seed.clips) {
            if (c.createdAt == null) c.createdAt = JsonApi.iso(now);
            d.clips.put(c.id, c);
        }
        seed.media.forEach((path, text) -> d.files.put(path, new Media(text.getBytes(StandardCharsets.UTF_8), type(path))));
        d.apiVersions = seed.apiVersions;
        d.applications = seed.applications;
        d.sportTypes = seed.sportTypes;
        d.newEventMedia = seed.newEventMedia;
        return d;
    }

    static String newId() {
        return String.format("%012x", RANDOM.nextLong() & 0xffffffffffffL);
    }

    static String secret(int bytes) {
        byte[] b = new byte[bytes];
        RANDOM.nextBytes(b);
        StringBuilder s = new StringBuilder();
        for (byte x : b) s.append(String.format("%02x", x));
        return s.toString();
    }

    static String type(String path) {
        String ext = path.substring(path.lastIndexOf('.') + 1).toLowerCase();
        switch (ext) {
            case "m3u8": return "application/vnd.apple.mpegurl";
            case "ts": return "video/mp2t";
            case "mp4": return "video/mp4";
            case "svg": return "image/svg+xml";
            case "png": return "image/png";
            case "jpg": case "jpeg": return "image/jpeg";
            case "html": return "text/html; charset=utf-8";
            default: return "application/octet-stream";
        }
    }

    String newToken(User u) {
        String token = secret(24);
        tokens.put(token, u.id);
        return token;
    }

    User byToken(String token) {
        String id = tokens.get(token);
        return id == null ? null : users.get(id);
    }

    User userByEmail(String email) {
        for (User u : users.values()) if (u.email != null && u.email.equalsIgnoreCase(email)) return u;
        return null;
    }

    boolean supported(String version) {
        JsonObject v = apiVersions.getAsJsonObject(version);
        return v != null && v.get("isSupported").getAsBoolean();
    }

    Club club(String id) {
        Club c = id == null ? null : clubs.get(id);
        if (c == null) throw ApiError.notFound("Club " + id);
        return c;
    }

    Request request(String clubId, String userId, String status) {
        Request r = new Request();
        r.id = newId();
        r.clubId = clubId;
        r.userId = userId;
        r.status = status;
        requests.put(r.id, r);
        return r;
    }

    boolean isAdmin(User u, String clubId) {
        Club c = clubId == null ? null : clubs.get(clubId);
        return c != null && c.admins.contains(u.id);
    }

    boolean isMember(User u, String clubId) {
        Club c = clubId == null ? null : clubs.get(clubId);
        return c != null && (c.admins.contains(u.id) || "joined".equals(c.members.get(u.id)));
    }

    Club adminClub(User u, String clubId) {
        Club c = club(clubId);
        if (!c.admins.contains(u.id)) throw ApiError.forbidden("Only admins of " + c.name + " may do this");
        return c;
    }

    /** Public events ("all") for everyone, "club" ones for members, "admin" ones for admins; shares let a user in. */
    boolean canSee(User u, Event e) {
        String clubId = JsonApi.str(e.attributes, "clubId");
        String permission = JsonApi.str(e.attributes, "permission");
        if (e.demo != null || "all".equals(permission)) return true;
        if ("admin".equals(permission) ? isAdmin(u, clubId) : isMember(u, clubId)) return true;
        for (Share s : shares.values()) if (e.id.equals(s.targetId) && s.users.contains(u.id)) return true;
        return false;
    }

    Event event(User u, String id) {
        Event e = events.get(id);
        if (e == null || !canSee(u, e)) throw ApiError.notFound("Event " + id);
        return e;
    }

    /** "upcoming" before the start, "live" until the end, "vod" after it. */
    static String status(Event e) {
        Instant now = Instant.now();
        if (now.isBefore(Instant.parse(JsonApi.str(e.attributes, "startDateTime")))) return "upcoming";
        return now.isBefore(Instant.parse(JsonApi.str(e.attributes, "endDateTime"))) ? "live" : "vod";
    }

    /** A picture sent as a data: URI (BitmapUtils.toBase64Jpeg) is kept as a served file. */
    String storePicture(String picture, String owner) {
        if (picture == null || !picture.startsWith("data:")) return picture;
        int comma = picture.indexOf(',');
        String mime = picture.substring(5, picture.indexOf(';') < 0 ? comma : picture.indexOf(';'));
        String path = "pictures/" + owner + "-" + newId() + "." + mime.substring(mime.indexOf('/') + 1);
        try {
            files.put(path, new Media(java.util.Base64.getDecoder().decode(picture.substring(comma + 1)), mime));
        } catch (IllegalArgumentException e) {
            throw ApiError.invalid("picture is not valid base64 data");
        }
        return "media/" + path;
    }
}

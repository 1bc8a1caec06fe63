// Stands in for the app's club server (the backend of core/api): the JSON:API shapes it answers
// with (data / attributes / relationships / included / links / meta), paging with next and prev
// links, and the error bodies the app's ErrorProcessor and LoginPresenter read.
package clubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.time.Instant;
import java.time.OffsetDateTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.function.BiFunction;

final class JsonApi {

    private static final DateTimeFormatter DATE_IN =
            DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss[.SSS][XXX][XX][X]");

    private JsonApi() {
    }

    /** An object from key / value pairs; null values are left out, as the server never sends null. */
    static JsonObject obj(Object... pairs) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < pairs.length; i += 2) {
            JsonElement v = json(pairs[i + 1]);
            if (!v.isJsonNull()) {
                o.add((String) pairs[i], v);
            }
        }
        return o;
    }

    static JsonElement json(Object v) {
        if (v == null) return JsonNull.INSTANCE;
        if (v instanceof JsonElement) return (JsonElement) v;
        if (v instanceof String) return new JsonPrimitive((String) v);
        if (v instanceof Number) return new JsonPrimitive((Number) v);
        if (v instanceof Boolean) return new JsonPrimitive((Boolean) v);
        JsonArray a = new JsonArray();
        for (Object x : (Collection<?>) v) a.add(json(x));
        return a;
    }

    static JsonObject resource(String type, String id, JsonObject attributes) {
        return obj("type", type, "id", id, "attributes", attributes);
    }

    static JsonObject data(Object data) {
        return obj("data", data == null ? new JsonObject() : data);
    }

    static String str(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    static Double num(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        try {
            return e == null || e.isJsonNull() ? null : e.getAsDouble();
        } catch (RuntimeException ex) {
            throw ApiError.invalid(key + " must be a number");
        }
    }

    static String required(JsonObject o, String key) {
        String v = str(o, key);
        if (v == null || v.trim().isEmpty()) throw ApiError.invalid(key + " is required");
        return v;
    }

    /** Dates go out as ISO-8601 in UTC without millis, which the app's GsonHolder reads. */
    static String iso(Instant t) {
        return t.truncatedTo(ChronoUnit.SECONDS).toString();
    }

    /** Reads ISO-8601 with or without millis and offsets like Z, +02:00 or +0200 (GsonHolder's form). */
    static Instant instant(String text, String field) {
        try {
            return OffsetDateTime.parse(text, DATE_IN).toInstant();
        } catch (RuntimeException e) {
            throw ApiError.invalid(field + " is not a date: " + text);
        }
    }

    /** Sorts by a "sort" value such as "fullName,-clubStatus": fields in order, "-" descending. */
    static <T> void sort(List<T> list, String sort, BiFunction<T, String, String> field) {
        if (sort == null || sort.isEmpty()) return;
        Comparator<T> order = null;
        for (String f : sort.split(",")) {
            boolean desc = f.startsWith("-");
            String name = desc ? f.substring(1) : f;
            Comparator<T> c = Comparator.comparing((T t) -> field.apply(t, name),
                    Comparator.nullsLast(String.CASE_INSENSITIVE_ORDER));
            c = desc ? c.reversed() : c;
            order = order == null ? c : order.thenComparing(c);
        }
        list.sort(order);
    }

    /**
     * One page of a list by the request's offset and limit, with meta.total and
     * links.pagination.next / prev as "/api/v2/..." paths (the app strips that prefix).
     */
    static JsonObject page(ClubServer.Call call, List<JsonObject> all) {
        int offset = Math.max(0, call.qi("offset", 0));
        int limit = Math.max(0, call.qi("limit", 20));
        List<JsonObject> items = new ArrayList<>();
        for (int i = offset; i < Math.min(all.size(), offset + limit); i++) items.add(all.get(i));
        String next = limit > 0 && offset + limit < all.size() ? call.link(offset + limit, limit) : null;
        String prev = offset > 0 ? call.link(Math.max(0, offset - Math.max(limit, 1)), limit) : null;
        return obj("data", items,
                "links", obj("self", call.link(offset, limit), "pagination", obj("next", next, "prev", prev)),
                "meta", obj("total", all.size()));
    }

    /** A copy of e with stored media paths ("media/...") made absolute against the given base. */
    static JsonElement absolute(JsonElement e, String base) {
        if (e.isJsonObject()) {
            JsonObject o = new JsonObject();
            for (Map.Entry<String, JsonElement> m : e.getAsJsonObject().entrySet()) {
                o.add(m.getKey(), absolute(m.getValue(), base));
            }
            return o;
        }
        if (e.isJsonArray()) {
            JsonArray a = new JsonArray();
            for (JsonElement x : e.getAsJsonArray()) a.add(absolute(x, base));
            return a;
        }
        if (e.isJsonPrimitive() && e.getAsJsonPrimitive().isString() && e.getAsString().startsWith("media/")) {
            return new JsonPrimitive(base + e.getAsString());
        }
        return e;
    }

    /** An HTTP error with the JSON:API error body: errors[0].status / title / details (+ schemaErrors on 422). */
    static final class ApiError extends RuntimeException {
        final int status;
        final String title;

        ApiError(int status, String title, String details) {
            super(details);
            this.status = status;
            this.title = title;
        }

        static ApiError bad(String details) {
            return new ApiError(400, "Bad Request", details);
        }

        static ApiError unauthorized() {
            return new ApiError(401, "Unauthorized", "A valid access token is required");
        }

        static ApiError forbidden(String details) {
            return new ApiError(403, "Forbidden", details);
        }

        static ApiError notFound(String what) {
            return new ApiError(404, "Not Found", what + " not found");
        }

        static ApiError conflict(String details) {
            return new ApiError(409, "Conflict", details);
        }

        static ApiError gone(String details) {
            return new ApiError(410, "Gone", details);
        }

        static ApiError invalid(String message) {
            return new ApiError(422, "Unprocessable Entity", message);
        }

        JsonObject body() {
            JsonObject error = obj("status", String.valueOf(status), "title", title, "details", getMessage());
            if (status == 422) error.add("schemaErrors", json(List.of(obj("message", getMessage()))));
            return obj("errors", List.of(error));
        }
    }
}

// Stands in for the app's club server: teams. Search (by tenant and name, or by ids), create, and
// the logo upload: a temporary signed link (files/signedUrl/temporary) that takes the file with a
// PUT, after which the file is served under media/<fileKey> and a team may name it as its logo.
package clubserver;

import static clubserver.JsonApi.ApiError;
import static clubserver.JsonApi.data;
import static clubserver.JsonApi.obj;
import static clubserver.JsonApi.page;
import static clubserver.JsonApi.resource;
import static clubserver.JsonApi.str;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

final class Teams {

    private final Data d;

    Teams(Data d) {
        this.d = d;
    }

    void routes(ClubServer s) {
        s.route("GET", "teams", this::search);
        s.route("POST", "teams", this::create);
        s.route("GET", "files/signedUrl/temporary", this::uploadLink);
        s.raw("PUT", "upload/{*}", this::upload);
    }

    /** TeamEntity; every logo size points at the one file kept. */
    static JsonObject json(Data.Team t) {
        JsonObject size = obj("url", t.logo);
        return resource("teams", t.id, obj("name", t.name, "tenant", t.tenant,
                "images", t.logo == null ? null : obj("logo", obj("small", size, "medium", size, "big", size, "large", size))));
    }

    private JsonObject search(ClubServer.Call c) {
        c.me();
        List<String> ids = c.qs("ids");
        String tenant = c.q("tenant"), search = c.q("search");
        List<JsonObject> found = new ArrayList<>();
        for (Data.Team t : d.teams.values()) {
            if (!ids.isEmpty() ? ids.contains(t.id)
                    : (tenant == null || tenant.equals(t.tenant)) && (search == null || t.name.toLowerCase().contains(search.toLowerCase()))) {
                found.add(json(t));
            }
        }
        return page(c, found);
    }

    private JsonObject create(ClubServer.Call c) {
        c.me();
        JsonObject b = c.body();
        Data.Team t = new Data.Team();
        t.name = JsonApi.required(b, "name");
        t.tenant = str(b, "tenant");
        for (Data.Team other : d.teams.values()) {
            if (other.name.equalsIgnoreCase(t.name) && java.util.Objects.equals(other.tenant, t.tenant)) throw ApiError.conflict("The team " + t.name + " exists");
        }
        String logo = str(b, "logo");
        if (logo != null && !d.files.containsKey(logo)) throw ApiError.invalid("logo names no uploaded file");
        t.logo = logo == null ? null : "media/" + logo;
        t.id = Data.newId();
        d.teams.put(t.id, t);
        c.status = 201;
        return data(json(t));
    }

    private JsonObject uploadLink(ClubServer.Call c) {
        c.me();
        String type = c.q("contentType");
        if (type == null || !type.contains("/")) throw ApiError.invalid("contentType is required");
        String key = "uploads/" + Data.newId() + "." + type.substring(type.indexOf('/') + 1).replaceAll("\\W", "");
        String signature = Data.secret(16);
        d.uploads.put(key, new String[]{signature, type});
        return data(obj("fileKey", key, "url", c.base() + "upload/" + key + "?signature=" + signature));
    }

    /** The PUT to a signed link: no token, the signature in the link is the permission. */
    private JsonElement upload(ClubServer.Call c) throws java.io.IOException {
        String[] link = d.uploads.get(c.var(0));
        if (link == null) throw ApiError.notFound("Upload link");
        if (!link[0].equals(c.q("signature"))) throw ApiError.forbidden("The signature does not match");
        d.files.put(c.var(0), new Data.Media(c.bytes(), link[1]));
        d.uploads.remove(c.var(0));
        return null;
    }
}

// Stands in for the app's club server: the API-version check (versions/<version>: deprecated and
// supported flags from the data file's apiVersions; a version it does not list is unsupported) and
// the application info (applications/<app id>: logo and nearest-clubs distance).
package clubserver;

import static clubserver.JsonApi.ApiError;
import static clubserver.JsonApi.data;
import static clubserver.JsonApi.obj;
import static clubserver.JsonApi.resource;

import com.google.gson.JsonObject;

final class App {

    private final Data d;

    App(Data d) {
        this.d = d;
    }

    void routes(ClubServer s) {
        s.route("GET", "versions/{version}", c -> {
            JsonObject v = d.apiVersions.getAsJsonObject(c.var(0));
            return data(resource("versions", c.var(0), v != null ? v : obj("isDeprecated", true, "isSupported", false)));
        });
        s.route("GET", "applications/{app}", c -> {
            c.me();
            JsonObject app = d.applications.getAsJsonObject(c.var(0));
            if (app == null) throw ApiError.notFound("Application " + c.var(0));
            return data(resource("applications", c.var(0), app));
        });
    }
}

// Stands in for the app's club server, the backend that every job of the app talks to through the
// Retrofit interfaces in com.syvonex.player.core.api. No such server can be had here, so this is a
// small working replacement: an HTTP server on 127.0.0.1 (the JDK's com.sun.net.httpserver) that
// serves the endpoints the app calls, and no others, under <base>api/v2/ (the Rx clients) and
// <base>v2/ (the plain ones), on data it keeps in memory. It starts from a JSON data file (users,
// clubs, teams, events, media files; see sample-data.json) and serves the media itself under
// <base>media/. Point the app at it with the custom server URL that ApiHelperImpl keeps.
//
// Usage: ClubServer <port> <data-file>    (port 0 picks a free port)
package clubserver;

import static clubserver.JsonApi.ApiError;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class ClubServer {

    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    private final HttpServer http;
    private final ExecutorService executor = Executors.newCachedThreadPool();
    private final Data data;
    private final List<Route> routes = new ArrayList<>();

    public static void main(String[] args) throws IOException {
        ClubServer server = start(Integer.parseInt(args[0]), Paths.get(args[1]));
        System.out.println("Club server on http://127.0.0.1:" + server.port() + "/ (data: " + args[1] + ")");
    }

    public static ClubServer start(int port, Path dataFile) throws IOException {
        return new ClubServer(port, Data.load(dataFile));
    }

    private ClubServer(int port, Data data) throws IOException {
        this.data = data;
        new Users(data).routes(this);
        new Clubs(data).routes(this);
        new Events(data).routes(this);
        new Tags(data).routes(this);
        new Clips(data).routes(this);
        new Shares(data).routes(this);
        new Teams(data).routes(this);
        new App(data).routes(this);
        raw("GET", "media/{*}", c -> {
            Data.Media m = data.files.get(c.var(0));
            if (m == null) throw ApiError.notFound("File");
            c.file = m;
            return null;
        });
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this::handle);
        http.setExecutor(executor);
        http.start();
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
        executor.shutdownNow();
    }

    interface Handler {
        JsonElement handle(Call call) throws IOException;
    }

    private static final class Route {
        final String method;
        final Pattern pattern;
        final boolean api;
        final Handler handler;

        Route(String method, Pattern pattern, boolean api, Handler handler) {
            this.method = method;
            this.pattern = pattern;
            this.api = api;
            this.handler = handler;
        }
    }

    /** An endpoint under api/v2/ and v2/; "{x}" matches one path segment, a trailing "/" is optional. */
    void route(String method, String path, Handler handler) {
        routes.add(new Route(method, Pattern.compile("/(?:api/)?v2/" + segments(path) + "/?"), true, handler));
    }

    /** A path outside the API (media files, signed uploads); "{*}" matches the rest of the path. */
    void raw(String method, String path, Handler handler) {
        routes.add(new Route(method, Pattern.compile("/" + segments(path)), false, handler));
    }

    private static String segments(String path) {
        return path.replace("{*}", "(.+)").replaceAll("\\{\\w+}", "([^/]+)");
    }

    private void handle(HttpExchange exchange) throws IOException {
        Call call = new Call(exchange);
        try {
            String path = exchange.getRequestURI().getPath();
            Route route = null;
            Matcher m = null;
            for (Route r : routes) {
                m = r.pattern.matcher(path);
                if (m.matches() && r.method.equals(exchange.getRequestMethod())) {
                    route = r;
                    break;
                }
            }
            if (route == null) throw ApiError.notFound("Endpoint " + exchange.getRequestMethod() + " " + path);
            call.vars = new String[m.groupCount()];
            for (int i = 0; i < call.vars.length; i++) call.vars[i] = m.group(i + 1);
            call.path = path.replaceFirst("^/(api/)?v2/", "");
            JsonElement body;
            synchronized (data) {
                if (route.api && !path.matches("/(api/)?v2/versions/.*")) checkVersion(exchange);
                body = route.handler.handle(call);
            }
            call.send(call.status, body);
        } catch (ApiError e) {
            call.send(e.status, e.body());
        } catch (RuntimeException e) {
            e.printStackTrace();
            call.send(500, new ApiError(500, "Internal Server Error", String.valueOf(e)).body());
        } finally {
            exchange.close();
        }
    }

    /** 410 when the app names an API version (X-Syvonex-API-Version) that is no longer supported. */
    private void checkVersion(HttpExchange exchange) {
        String version = exchange.getRequestHeaders().getFirst("X-Syvonex-API-Version");
        if (version != null && !data.supported(version)) {
            throw ApiError.gone("API version " + version + " is no longer supported; please update the app");
        }
    }

    /** One request: path variables, query, JSON body, the caller's user, and the reply. */
    final class Call {
        final HttpExchange exchange;
        final Map<String, List<String>> query = new LinkedHashMap<>();
        String[] vars;
        String path;
        int status = 200;
        Data.Media file;
        private JsonObject body;

        Call(HttpExchange exchange) {
            this.exchange = exchange;
            String raw = exchange.getRequestURI().getRawQuery();
            if (raw != null) {
                for (String pair : raw.split("&")) {
                    int eq = pair.indexOf('=');
                    String key = decode(eq < 0 ? pair : pair.substring(0, eq));
                    query.computeIfAbsent(key, k -> new ArrayList<>()).add(eq < 0 ? "" : decode(pair.substring(eq + 1)));
                }
            }
        }

        String var(int i) {
            return vars[i];
        }

        String q(String name) {
            List<String> v = query.get(name);
            return v == null || v.get(0).isEmpty() ? null : v.get(0);
        }

        int qi(String name, int fallback) {
            String v = q(name);
            try {
                return v == null ? fallback : Integer.parseInt(v);
            } catch (NumberFormatException e) {
                throw ApiError.bad(name + " must be a whole number");
            }
        }

        /** All values of a parameter, repeated or comma-separated. */
        List<String> qs(String name) {
            List<String> out = new ArrayList<>();
            for (String v : query.getOrDefault(name, List.of())) {
                for (String s : v.split(",")) if (!s.isEmpty()) out.add(s);
            }
            return out;
        }

        JsonObject body() {
            if (body == null) {
                try {
                    String text = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
                    body = text.trim().isEmpty() ? new JsonObject() : JsonParser.parseString(text).getAsJsonObject();
                } catch (IOException | RuntimeException e) {
                    throw ApiError.bad("The body is not a JSON object");
                }
            }
            return body;
        }

        byte[] bytes() throws IOException {
            return exchange.getRequestBody().readAllBytes();
        }

        /** The user of the Bearer token in Authorization; 401 without a valid one. */
        Data.User me() {
            String auth = exchange.getRequestHeaders().getFirst("Authorization");
            Data.User user = auth != null && auth.startsWith("Bearer ") ? data.byToken(auth.substring(7)) : null;
            if (user == null) throw ApiError.unauthorized();
            return user;
        }

        /** The base URL the client reached this server by, e.g. http://127.0.0.1:8080/. */
        String base() {
            return "http://" + exchange.getRequestHeaders().getFirst("Host") + "/";
        }

        /** This request's path under /api/v2/ with another offset. */
        String link(int offset, int limit) {
            StringBuilder s = new StringBuilder("/api/v2/").append(path).append("?");
            for (Map.Entry<String, List<String>> e : query.entrySet()) {
                if (e.getKey().equals("offset") || e.getKey().equals("limit")) continue;
                for (String v : e.getValue()) s.append(encode(e.getKey())).append('=').append(encode(v)).append('&');
            }
            return s.append("offset=").append(offset).append("&limit=").append(limit).toString();
        }

        void header(String name, String value) {
            exchange.getResponseHeaders().set(name, value);
        }

        private void send(int code, JsonElement reply) throws IOException {
            byte[] out = null;
            if (file != null) {
                header("Content-Type", file.type);
                out = file.bytes;
            } else if (reply != null && code != 204) {
                header("Content-Type", "application/json; charset=utf-8");
                out = GSON.toJson(JsonApi.absolute(reply, base())).getBytes(StandardCharsets.UTF_8);
            }
            boolean head = exchange.getRequestMethod().equals("HEAD");
            exchange.sendResponseHeaders(code, out == null || head ? -1 : out.length);
            if (out != null && !head) {
                try (OutputStream o = exchange.getResponseBody()) {
                    o.write(out);
                }
            }
        }
    }

    private static String decode(String s) {
        return URLDecoder.decode(s, StandardCharsets.UTF_8);
    }

    private static String encode(String s) {
        return java.net.URLEncoder.encode(s, StandardCharsets.UTF_8);
    }
}

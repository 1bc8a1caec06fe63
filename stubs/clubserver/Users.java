// Stands in for the app's club server: users and sessions. Sign-up (POST users), login with e-mail
// and password at auth/local (the path the app builds: its API URL plus LocalAuthConfig's auth
// path), Facebook login by the id and token the app sends (an id it does not know signs up a new
// user; the real server would ask Facebook about the token, the stand-in cannot), reset codes, the current user, the
// picture, favourite events and device tokens. A session answer is UserInfoEntity: the user in
// data, the new access token as the id of included[0] (the only value the app's login code takes
// from the answer), and meta.isNew.
package clubserver;

import static clubserver.JsonApi.ApiError;
import static clubserver.JsonApi.data;
import static clubserver.JsonApi.obj;
import static clubserver.JsonApi.required;
import static clubserver.JsonApi.resource;
import static clubserver.JsonApi.str;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.List;

final class Users {

    private final Data d;

    Users(Data d) {
        this.d = d;
    }

    void routes(ClubServer s) {
        s.route("POST", "auth/local", this::login);
        s.route("POST", "auth/facebook/mobile", this::facebook);
        s.route("POST", "users", this::signUp);
        s.route("POST", "users/sendResetCode", this::sendResetCode);
        s.route("POST", "users/checkResetCode", this::checkResetCode);
        s.route("PUT", "users/resetPassword", this::resetPassword);
        s.route("GET", "users/me", c -> data(json(d, c.me())));
        s.route("PATCH", "users/me", this::updatePicture);
        s.route("POST", "users/me/favorite/events", this::addFavorite);
        s.route("DELETE", "users/me/favorite/events/{event}", this::removeFavorite);
        s.route("POST", "users/me/deviceTokens", this::addDevice);
        s.route("PUT", "users/me/deviceTokens/{token}", this::updateDevice);
        s.route("DELETE", "users/me/deviceTokens/{token}", this::removeDevice);
        s.route("GET", "users/me/test-pn", this::testPush);
    }

    /** UserEntity: the user with the clubs it belongs to, the clubs it runs and its favourites. */
    static JsonObject json(Data d, Data.User u) {
        JsonArray clubs = new JsonArray(), admin = new JsonArray();
        for (Data.Club c : d.clubs.values()) {
            String status = c.members.get(u.id);
            if (status != null) clubs.add(obj("id", c.id, "name", c.name, "status", status));
            if (c.admins.contains(u.id)) admin.add(obj("id", c.id, "name", c.name, "status", c.status));
        }
        Data.Facebook fb = u.facebook;
        return resource("users", u.id, obj("fullName", u.fullName, "email", u.email, "picture", u.picture,
                "country", u.country, "provider", u.provider, "role", u.role,
                "facebook", fb == null ? null : obj("id", fb.id, "fullName", fb.fullName, "picture", fb.picture),
                "permissions", obj("allowOtherPublicEvents", u.allowOtherPublicEvents),
                "hasDemoContent", u.hasDemoContent, "clubs", clubs, "admin", obj("clubs", admin),
                "favorite", obj("events", u.favoriteEvents)));
    }

    /** A new session: a random access token, the device token registered to the user. */
    private JsonObject session(Data.User u, boolean isNew, JsonObject body) {
        JsonObject device = body.getAsJsonObject("deviceToken");
        if (str(device, "token") != null) d.deviceTokens.put(str(device, "token"), new String[]{u.id, str(device, "model")});
        JsonObject answer = data(json(d, u));
        answer.add("included", JsonApi.json(List.of(obj("type", "accessTokens", "id", d.newToken(u)))));
        answer.add("meta", obj("isNew", isNew));
        return answer;
    }

    private JsonObject login(ClubServer.Call c) {
        JsonObject b = c.body();
        Data.User u = d.userByEmail(required(b, "email"));
        if (u == null || u.password == null || !u.password.equals(str(b, "password"))) {
            throw ApiError.bad("Invalid e-mail or password");
        }
        return session(u, false, b);
    }

    private JsonObject facebook(ClubServer.Call c) {
        JsonObject b = c.body();
        String id = required(b, "id");
        String token = required(b, "token");
        for (Data.User u : d.users.values()) {
            if (u.facebook != null && id.equals(u.facebook.id)) {
                if (!token.equals(u.facebook.token)) throw ApiError.bad("Facebook login failed");
                return session(u, false, b);
            }
        }
        Data.User u = new Data.User();
        u.id = Data.newId();
        u.fullName = "";
        u.provider = "facebook";
        u.country = str(b, "country");
        u.facebook = new Data.Facebook();
        u.facebook.id = id;
        u.facebook.token = token;
        d.users.put(u.id, u);
        return session(u, true, b);
    }

    private JsonObject signUp(ClubServer.Call c) {
        JsonObject b = c.body();
        Data.User u = new Data.User();
        u.fullName = required(b, "fullName");
        u.email = required(b, "email");
        u.password = required(b, "password");
        if (!u.email.matches("[^@\\s]+@[^@\\s]+")) throw ApiError.invalid("email is not an e-mail address");
        if (!u.password.equals(str(b, "repeatPassword"))) throw ApiError.invalid("The passwords do not match");
        if (d.userByEmail(u.email) != null) throw ApiError.conflict("The e-mail " + u.email + " is already registered");
        u.id = Data.newId();
        u.country = str(b, "country");
        u.picture = d.storePicture(str(b, "picture"), u.id);
        d.users.put(u.id, u);
        c.status = 201;
        return session(u, true, b);
    }

    /** The code would go out by e-mail; the stand-in prints it. */
    private JsonObject sendResetCode(ClubServer.Call c) {
        String email = required(c.body(), "email");
        if (!email.contains("@")) throw ApiError.invalid("email is not an e-mail address");
        Data.User u = d.userByEmail(email);
        // An unknown e-mail is a 400: the app answers it with "check your email".
        if (u == null) throw ApiError.bad("No user with e-mail " + email);
        d.resetCodes.values().remove(u.email);
        d.confirmedResets.remove(u.email);
        String code = String.format("%06d", Data.RANDOM.nextInt(1000000));
        d.resetCodes.put(code, u.email);
        System.out.println("Club server: reset code for " + u.email + ": " + code);
        return obj("meta", obj("email", u.email));
    }

    private JsonObject checkResetCode(ClubServer.Call c) {
        String email = d.resetCodes.get(required(c.body(), "code"));
        if (email == null) throw ApiError.notFound("Reset code");
        d.confirmedResets.add(email);
        return data(json(d, d.userByEmail(email)));
    }

    private JsonObject resetPassword(ClubServer.Call c) {
        JsonObject b = c.body();
        Data.User u = d.userByEmail(required(b, "email"));
        if (u == null || !d.confirmedResets.contains(u.email)) throw ApiError.bad("No confirmed reset code for this e-mail");
        String password = required(b, "password");
        if (!password.equals(str(b, "repeatPassword"))) throw ApiError.invalid("The passwords do not match");
        u.password = password;
        d.confirmedResets.remove(u.email);
        d.resetCodes.values().remove(u.email);
        return session(u, false, b);
    }

    private JsonObject updatePicture(ClubServer.Call c) {
        Data.User me = c.me();
        me.picture = d.storePicture(required(c.body(), "picture"), me.id);
        return data(json(d, me));
    }

    private JsonObject addFavorite(ClubServer.Call c) {
        Data.User me = c.me();
        Data.Event e = d.event(me, required(c.body(), "event"));
        if (!me.favoriteEvents.contains(e.id)) me.favoriteEvents.add(e.id);
        return data(json(d, me));
    }

    private JsonObject removeFavorite(ClubServer.Call c) {
        Data.User me = c.me();
        if (!me.favoriteEvents.remove(c.var(0))) throw ApiError.notFound("Favourite event " + c.var(0));
        return data(json(d, me));
    }

    private JsonObject addDevice(ClubServer.Call c) {
        Data.User me = c.me();
        JsonObject b = c.body();
        d.deviceTokens.put(required(b, "token"), new String[]{me.id, str(b, "model")});
        c.status = 201;
        return data(resource("deviceTokens", str(b, "token"), obj("model", str(b, "model"))));
    }

    private String[] myDevice(ClubServer.Call c, Data.User me) {
        String[] device = d.deviceTokens.get(c.var(0));
        if (device == null || !device[0].equals(me.id)) throw ApiError.notFound("Device token");
        return device;
    }

    private JsonObject updateDevice(ClubServer.Call c) {
        Data.User me = c.me();
        myDevice(c, me);
        JsonObject b = c.body();
        d.deviceTokens.remove(c.var(0));
        d.deviceTokens.put(required(b, "token"), new String[]{me.id, str(b, "model")});
        return data(resource("deviceTokens", str(b, "token"), obj("model", str(b, "model"))));
    }

    private JsonObject removeDevice(ClubServer.Call c) {
        myDevice(c, c.me());
        d.deviceTokens.remove(c.var(0));
        c.status = 204;
        return null;
    }

    /** A test push to each of the user's devices, untyped, so the app shows it as a new notification. */
    private JsonObject testPush(ClubServer.Call c) {
        Data.User me = c.me();
        int sent = d.push.send(me.id, null, obj("message", "Test push notification for " + me.fullName));
        if (sent == 0) throw ApiError.notFound("Device token of the user");
        return obj("meta", obj("devices", sent));
    }
}

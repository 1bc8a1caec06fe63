// Stands in for the app's club server: the pushes it sends. Where the real backend sends a message
// through Firebase Cloud Messaging to each device token a user registered (users/me/deviceTokens),
// this one hands it to the firebase-messaging stand-in, which delivers it to the app in this
// process when the token is that device's. A message is FCM's data map: "type", "data" (a JSON
// object with at least "message", as GcmMessageHandlerService reads it) and the ids the type needs.
package clubserver;

import static clubserver.JsonApi.obj;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

final class Push {

    private final Data d;

    Push(Data d) {
        this.d = d;
    }

    /** Sends one message (with the ids its type needs: name, value, ...) to every device of the user; answers how many devices it went to. */
    int send(String userId, String type, JsonObject data, String... ids) {
        Map<String, String> message = new HashMap<>();
        if (type != null) message.put("type", type);
        message.put("data", data.toString());
        for (int i = 0; i + 1 < ids.length; i += 2) message.put(ids[i], ids[i + 1]);
        List<String> devices = new ArrayList<>();
        for (Map.Entry<String, String[]> e : d.deviceTokens.entrySet()) {
            if (e.getValue()[0].equals(userId)) devices.add(e.getKey());
        }
        for (String token : devices) {
            System.out.println("Club server: push " + type + " to " + token);
            FirebaseMessagingService.deliver(token, message);
        }
        return devices.size();
    }

    /** A user asks to join a club that takes members by request: its admins are told. */
    void joinRequest(Data.Club club, Data.User user) {
        for (String admin : club.admins) {
            send(admin, "join-request", obj("message", user.fullName + " asks to join " + club.name,
                    "clubId", club.id, "clubName", club.name));
        }
    }

    /** An admin approved or rejected a join request: the user is told. */
    void joinDecided(Data.Club club, Data.Request request) {
        boolean approved = "approved".equals(request.status);
        send(request.userId, approved ? "approve-join-request" : "reject-join-request",
                obj("message", "Your request to join " + club.name + " was " + request.status, "clubId", club.id));
    }

    /** An event was started now (its start moved to the present): the club's admins and members are told, with its id as eventId. */
    void eventStarted(Data.Club club, Data.Event event) {
        java.util.Set<String> users = new java.util.LinkedHashSet<>(club.admins);
        club.members.forEach((user, status) -> {
            if ("joined".equals(status)) users.add(user);
        });
        for (String user : users) {
            send(user, "live-event-start", obj("message", event.attributes.get("name").getAsString() + " is live now"), "eventId", event.id);
        }
    }

    /**
     * A clip or highlight the user asked for (users/me/cutclips) is made, or could not be made
     * (failure says why): the user is told, with its id as clipId or highlightId.
     */
    void clipDone(Data.Clip clip, String failure) {
        boolean single = "clip".equals(clip.clipType);
        String what = (single ? "Your clip" : "Your highlight") + (clip.name == null ? "" : " " + clip.name);
        send(clip.userId, (single ? "clip" : "highlight") + (failure == null ? "-created" : "-creation-failed"),
                obj("message", failure == null ? what + " is ready" : what + " could not be made: " + failure),
                single ? "clipId" : "highlightId", clip.id);
    }
}

// Stand-in for com.google.firebase.iid.FirebaseInstanceId (firebase-iid): not served by any
// registry here. The token is made once per install of this process and kept until
// deleteInstanceId() forgets it; then, as with the library's auto-init, a new one is made and
// handed to the app's messaging service (onNewToken).
package com.google.firebase.iid;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.messaging.FirebaseMessagingService;

import java.io.IOException;
import java.util.UUID;

public class FirebaseInstanceId {

    private static final FirebaseInstanceId instance = new FirebaseInstanceId();

    private String token;

    private FirebaseInstanceId() {
    }

    public static FirebaseInstanceId getInstance() {
        return instance;
    }

    public synchronized Task<InstanceIdResult> getInstanceId() {
        if (token == null) {
            token = UUID.randomUUID().toString();
        }
        final String current = token;
        return Tasks.forResult((InstanceIdResult) new InstanceIdResult() {
            @Override
            public String getToken() {
                return current;
            }
        });
    }

    /** The current token, or null when none has been made yet. */
    public synchronized String getToken() {
        return token;
    }

    public void deleteInstanceId() throws IOException {
        String fresh;
        synchronized (this) {
            token = null;
            fresh = getInstanceId().getResult().getToken();
        }
        FirebaseMessagingService.deliverNewToken(fresh);
    }
}

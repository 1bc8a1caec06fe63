// Stand-in for com.google.firebase.messaging.FirebaseMessagingService (firebase-messaging): not
// served by any registry here. A plain Service whose callbacks do nothing until overridden; no
// messages arrive here unless a caller (e.g. a test) calls onMessageReceived itself.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {

    public void onMessageReceived(RemoteMessage remoteMessage) {
    }

    public void onNewToken(String token) {
    }

    @Override
    public final IBinder onBind(Intent intent) {
        return null;
    }
}

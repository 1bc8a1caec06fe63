// Stand-in for com.google.firebase.messaging.FirebaseMessagingService (firebase-messaging): not
// served by any registry here. A plain Service whose callbacks do nothing until overridden.
// deliver and deliverNewToken are FCM's and the system's part, which the library does not have: a
// message sent to this device's token (FirebaseInstanceId) reaches the app initialized in this
// process (FirebaseApp): on the main thread, the service the manifest names for
// com.google.firebase.MESSAGING_EVENT is created and takes the message (onMessageReceived) or the
// new token (onNewToken). Messages to other tokens are for other devices and go nowhere.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.google.firebase.FirebaseApp;
import com.google.firebase.iid.FirebaseInstanceId;

import java.util.Map;

public class FirebaseMessagingService extends Service {

    private static final String ACTION = "com.google.firebase.MESSAGING_EVENT";

    public void onMessageReceived(RemoteMessage remoteMessage) {
    }

    public void onNewToken(String token) {
    }

    @Override
    public final IBinder onBind(Intent intent) {
        return null;
    }

    /** A data message sent to a device token; "from" is the sender. */
    public static void deliver(String token, Map<String, String> data) {
        if (token == null || !token.equals(FirebaseInstanceId.getInstance().getToken())) return;
        final Bundle bundle = new Bundle();
        bundle.putString("from", "syvonex-club-server");
        for (Map.Entry<String, String> e : data.entrySet()) bundle.putString(e.getKey(), e.getValue());
        start(new Call() {
            @Override
            public void on(FirebaseMessagingService service) {
                service.onMessageReceived(new RemoteMessage(bundle));
            }
        });
    }

    /** This device's token changed. */
    public static void deliverNewToken(final String token) {
        start(new Call() {
            @Override
            public void on(FirebaseMessagingService service) {
                service.onNewToken(token);
            }
        });
    }

    private interface Call {
        void on(FirebaseMessagingService service);
    }

    private static void start(final Call call) {
        final Context context;
        try {
            context = FirebaseApp.getInstance().getApplicationContext();
        } catch (IllegalStateException noApp) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                ResolveInfo info = context.getPackageManager()
                        .resolveService(new Intent(ACTION).setPackage(context.getPackageName()), 0);
                if (info == null) return;
                FirebaseMessagingService service;
                try {
                    service = (FirebaseMessagingService) Class.forName(info.serviceInfo.name).newInstance();
                } catch (ReflectiveOperationException e) {
                    throw new IllegalStateException(e);
                }
                service.attachBaseContext(context);
                service.onCreate();
                call.on(service);
                service.onDestroy();
            }
        });
    }
}

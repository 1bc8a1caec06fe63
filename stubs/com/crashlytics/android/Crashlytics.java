// Stand-in for com.crashlytics.android.Crashlytics (Fabric Crashlytics): not served by any
// registry here, and it reports to a remote service. Keeps what is logged and set in memory for
// the life of the process; log(priority, tag, msg) also goes to logcat.
package com.crashlytics.android;

import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import io.fabric.sdk.android.Kit;

public class Crashlytics extends Kit {

    private static final List<String> logs = new ArrayList<>();
    private static final List<Throwable> exceptions = new ArrayList<>();
    private static final Map<String, String> keys = new HashMap<>();
    private static String userName;
    private static String userIdentifier;

    public Crashlytics() {
    }

    public static synchronized void logException(Throwable throwable) {
        exceptions.add(throwable);
    }

    public static synchronized void log(String msg) {
        logs.add(msg);
    }

    public static synchronized void log(int priority, String tag, String msg) {
        logs.add(tag + ": " + msg);
        Log.println(priority, tag, msg);
    }

    public static synchronized void setString(String key, String value) {
        keys.put(key, value);
    }

    public static synchronized void setUserName(String name) {
        userName = name;
    }

    public static synchronized void setUserIdentifier(String identifier) {
        userIdentifier = identifier;
    }
}

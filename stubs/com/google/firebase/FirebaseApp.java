// Stand-in for com.google.firebase.FirebaseApp (Firebase core): not served by any registry here.
// Only initializeApp(Context) is called; it makes one app per process and returns it after that.
package com.google.firebase;

import android.content.Context;

public class FirebaseApp {

    private static FirebaseApp instance;

    private FirebaseApp() {
    }

    public static synchronized FirebaseApp initializeApp(Context context) {
        if (instance == null) {
            instance = new FirebaseApp();
        }
        return instance;
    }
}

/*
 * Opens a Realm, runs the subclass's perform with it and closes it on the way out, for work that
 * returns nothing. The configuration given to the constructor is used when non-null; otherwise the
 * default configuration is used.
 */
package com.syvonex.player.core;

import android.util.Log;

import io.realm.Realm;
import io.realm.RealmConfiguration;

public abstract class RealmRunnable {

    private final String tag;
    private final RealmConfiguration realmConfig;

    public RealmRunnable(String tag) {
        this(tag, null);
    }

    public RealmRunnable(String tag, RealmConfiguration realmConfig) {
        this.realmConfig = realmConfig;
        this.tag = tag;
    }

    public void execute() {

        Realm realm = null;

        try {

            // If opening throws, realm stays null and the finally block closes nothing.
            realm = realmConfig != null ? Realm.getInstance(realmConfig) : Realm.getDefaultInstance();

            perform(realm);

            // Logged only after perform returns, so a perform that throws leaves no open message,
            // only the close message.
            Log.d("Realm", "Realm opened in:" + tag + ". Thread:" + Thread.currentThread().getId());
        } finally {
            // Closes only when a Realm was actually obtained and isClosed() returns false.
            if (realm != null && !realm.isClosed()) {
                realm.close();
                Log.d("Realm", "Realm closed in:" + tag + ". Thread:" + Thread.currentThread().getId());
            }
        }

    }

    protected abstract void perform(Realm realm);
}

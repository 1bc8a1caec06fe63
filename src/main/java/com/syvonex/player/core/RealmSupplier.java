/*
 * Opens a Realm, returns what the subclass's perform computes with it and closes it afterwards,
 * even when perform throws. A non-null constructor configuration is used; otherwise the default
 * one is used.
 */
package com.syvonex.player.core;

import android.util.Log;

import io.realm.Realm;
import io.realm.RealmConfiguration;

public abstract class RealmSupplier<T> {

    private final String tag;
    private final RealmConfiguration realmConfig;

    public RealmSupplier(String tag) {
        this(tag, null);
    }

    public RealmSupplier(String tag, RealmConfiguration realmConfig) {
        this.realmConfig = realmConfig;
        this.tag = tag;
    }

    public T execute() {

        Realm realm = null;
        // Stays null only when perform itself returns null; if perform throws, the exception
        // propagates after the close and nothing is returned.
        T result = null;

        try {

            realm = realmConfig != null ? Realm.getInstance(realmConfig) : Realm.getDefaultInstance();
            Log.d("Realm", "Realm opened in:" + tag + ". Thread:" + Thread.currentThread().getId());
            result = perform(realm);

        } finally {
            // A perform that closes the Realm itself is tolerated, because isClosed prevents a
            // second close.
            if (realm != null && !realm.isClosed()) {
                realm.close();
                Log.d("Realm", "Realm closed in:" + tag + ". Thread:" + Thread.currentThread().getId());
            }
        }
        return result;
    }

    protected abstract T perform(Realm realm);
}

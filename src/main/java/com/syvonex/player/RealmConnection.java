/*
 * Each get call goes through openRealm, which opens a Realm from the stored configuration on the
 * calling thread and wraps it in a RealmPersonalClipRepository along with the realm name. Every
 * open is logged with the name, this object and the thread id.
 */
package com.syvonex.player;

import android.util.Log;

import com.syvonex.player.core.database.repository.PersonalClipRepository;
import com.syvonex.player.core.database.repository.RealmPersonalClipRepository;

import io.realm.Realm;
import io.realm.RealmConfiguration;

public class RealmConnection extends RealmRepository<PersonalClipRepository> {

    private final String realmName;

    public RealmConnection(RealmConfiguration configuration,
                           String realmNameSrc) {
        super(configuration);

        realmName = realmNameSrc;
    }

    @Override
    public PersonalClipRepository get() {
        return openRealm();
    }

    public PersonalClipRepository openRealm() {
        Log.d("Realm", "Realm opened in:" + realmName + "Class:" + this + ". Thread:" + Thread.currentThread().getId());

        return new RealmPersonalClipRepository(
                Realm.getInstance(getConfiguration()), realmName);
    }

}

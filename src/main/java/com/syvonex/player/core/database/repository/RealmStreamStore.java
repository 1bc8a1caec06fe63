/*
 * Stores TagModel rows in Realm for the StreamRepository contract. Rows are looked up by eventId
 * and streamType, removed in bulk by eventId, permission and streamType, or removed one at a time
 * by id. Each write opens its own transaction on the injected Realm.
 */
package com.syvonex.player.core.database.repository;

import com.syvonex.player.core.model.TagModel;

import io.realm.Realm;

import java.util.List;

/**
 * StreamRepository backed by Realm. Every write happens inside a block passed to realm.executeTransaction.
 */
public class RealmStreamStore implements StreamRepository {

    private static final String TAG = ClubRealmStore.class.getSimpleName();
    private final Realm realm;


    public RealmStreamStore(Realm realm) {
        this.realm = realm;
    }


    @Override
    public void addStream(final TagModel stream) {
        realm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                // copyToRealm only inserts; unlike saveStream, it does not overwrite. If TagModel
                // declares a primary key, a duplicate throws and the transaction is rolled back.
                realm.copyToRealm(stream);

            }
        });
    }

    @Override
    public void saveStream(final TagModel stream) {
        realm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                realm.copyToRealmOrUpdate(stream);
            }
        });
    }

    @Override
    public List<TagModel> getStreams(String eventId, String streamType) {

        // Returns live RealmResults, empty rather than null when nothing matches, usable only on
        // this realm's thread while it is open.
        return realm.where(TagModel.class)
                .equalTo("eventId", eventId)
                .equalTo("streamType", streamType)
                .findAll();

    }

    @Override
    public void removeStreams(final String eventId, final String permission, final String streamType) {
        realm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                // A row must match all three values to go. For example, removeStreams("e1", "p",
                // "t") keeps a row for "e1" and "t" whose permission differs.
                realm.where(TagModel.class)
                        .equalTo("eventId", eventId)
                        .equalTo("permission", permission)
                        .equalTo("streamType", streamType)
                        .findAll()
                        .deleteAllFromRealm();
            }
        });
    }

    @Override
    public void removeStream(final String id) {
        realm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {

                // An unknown id finds nothing and the call does nothing.
                TagModel streamModel = realm.where(TagModel.class).equalTo("id", id).findFirst();

                if (streamModel != null) {
                    streamModel.deleteFromRealm();
                }
            }
        });
    }

    @Override
    public void addStreams(final List<TagModel> streams) {
        realm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                // The whole list goes in one transaction, so an exception on any element stores
                // none of them.
                realm.copyToRealm(streams);

            }
        });
    }



}

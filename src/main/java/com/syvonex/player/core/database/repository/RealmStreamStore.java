package com.syvonex.player.core.database.repository;

import com.syvonex.player.core.model.StreamModel;

import io.realm.am;

import java.util.List;

/**
 * StreamRepository backed by am. Every write happens inside a block passed to realm.a.
 */
public class RealmStreamStore implements StreamRepository {

    private static final String TAG = ClubRealmStore.class.getSimpleName();
    private final am realm;


    public RealmStreamStore(am realm) {
        this.realm = realm;
    }


    @Override
    public void addStream(final StreamModel stream) {
        realm.a(new am.a_2() {
            @Override
            public void a(am realm) {
                realm.a(stream);

            }
        });
    }

    @Override
    public void saveStream(final StreamModel stream) {
        realm.a(new am.a_2() {
            @Override
            public void a(am realm) {
                realm.b(stream);
            }
        });
    }

    @Override
    public List<StreamModel> getStreams(String eventId, String streamType) {

        // Both filters must match. A null eventId or streamType is handed to the query unchanged.
        return realm.a(StreamModel.class)
                .a("eventId", eventId)
                .a("streamType", streamType)
                .e();

    }

    @Override
    public void removeStreams(final String eventId, final String permission, final String streamType) {
        realm.a(new am.a_2() {
            @Override
            public void a(am realm) {
                // All three of eventId, permission and streamType must match, so streams of the
                // same event with another permission are kept.
                realm.a(StreamModel.class)
                        .a("eventId", eventId)
                        .a("permission", permission)
                        .a("streamType", streamType)
                        .e()
                        .a();
            }
        });
    }

    @Override
    public void removeStream(final String id) {
        realm.a(new am.a_2() {
            @Override
            public void a(am realm) {

                StreamModel streamModel = realm.a(StreamModel.class).a("id", id).g();

                streamModel.aM();
            }
        });
    }

    @Override
    public void addStreams(final List<StreamModel> streams) {
        // The whole list is handled in one block rather than one block per stream.
        realm.a(new am.a_2() {
            @Override
            public void a(am realm) {
                realm.a(streams);

            }
        });
    }



}

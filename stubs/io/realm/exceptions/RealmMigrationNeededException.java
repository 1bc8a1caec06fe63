// Stand-in for io.realm.exceptions.RealmMigrationNeededException (Realm Java 4.x API shape): Realm
// 10.x is served but its native core cannot load on the JVM here. Thrown by Realm.getInstance when
// the stored data has a lower schema version and the configuration has no migration.
package io.realm.exceptions;

public class RealmMigrationNeededException extends RuntimeException {

    public RealmMigrationNeededException(String canonicalRealmPath, String detailMessage) {
        super(detailMessage + " (" + canonicalRealmPath + ")");
    }
}

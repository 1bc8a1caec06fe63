// Stand-in for io.realm.RealmMigration (Realm Java 4.x API shape): Realm 10.x is served but its
// native core cannot load on the JVM here. Run by Realm.getInstance when the stored data has a
// lower schema version than the configuration.
package io.realm;

public interface RealmMigration {

    void migrate(DynamicRealm realm, long oldVersion, long newVersion);
}

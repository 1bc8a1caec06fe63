// Stand-in for io.realm.Sort (Realm Java 4.x API shape): Realm 10.x is served but its native core
// cannot load on the JVM here. Sort order for RealmQuery.findAllSorted.
package io.realm;

public enum Sort {
    ASCENDING,
    DESCENDING
}

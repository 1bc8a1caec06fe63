// Stand-in for io.realm.RealmObject (Realm Java 4.x API shape): Realm 10.x is served but its native
// core cannot load on the JVM here. No proxies are generated: a stored (managed) object is a plain
// instance of the model class that its row in the in-memory store points back to.
package io.realm;

import java.util.Collections;

public abstract class RealmObject {

    // The stored row of this object; null while the object is not stored (or after its deletion).
    transient DynamicRealmObject row;

    public final void deleteFromRealm() {
        synchronized (Realm.FILES) {
            if (row == null) {
                throw new IllegalStateException("Object malformed: missing object in Realm. Make sure to instantiate RealmObjects with Realm.createObject()");
            }
            row.table.file.delete(Collections.singletonList(row));
        }
    }
}

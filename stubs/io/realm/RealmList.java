// Stand-in for io.realm.RealmList (Realm Java 4.x API shape): Realm 10.x is served but its native
// core cannot load on the JVM here. A plain list; in a stored object it holds the stored elements.
package io.realm;

import java.util.ArrayList;

public class RealmList<E> extends ArrayList<E> {

    public RealmList() {
    }
}

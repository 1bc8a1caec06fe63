// Stand-in for io.realm.RealmResults (Realm Java 4.x API shape): Realm 10.x is served but its
// native core cannot load on the JVM here. The objects a query found, fixed when it ran (Realm's
// results update themselves; these do not).
package io.realm;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.List;

public class RealmResults<E> extends AbstractList<E> {

    private final RealmSchema file;
    private final List<DynamicRealmObject> rows;
    private final List<E> objects;

    RealmResults(RealmSchema file, List<DynamicRealmObject> rows, List<E> objects) {
        this.file = file;
        this.rows = rows;
        this.objects = objects;
    }

    @Override
    public E get(int location) {
        return objects.get(location);
    }

    @Override
    public int size() {
        return objects.size();
    }

    public boolean deleteAllFromRealm() {
        synchronized (Realm.FILES) {
            if (rows.isEmpty()) {
                return false;
            }
            file.delete(new ArrayList<>(rows));
            rows.clear();
            objects.clear();
            return true;
        }
    }
}

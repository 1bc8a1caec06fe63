// Stand-in for io.realm.DynamicRealm (Realm Java 4.x API shape): Realm 10.x is served but its
// native core cannot load on the JVM here. Works on the same in-memory data as Realm, by class and
// field names; Realm.getInstance hands one to the RealmMigration.
package io.realm;

import java.util.ArrayList;

public class DynamicRealm {

    private final RealmSchema schema;

    DynamicRealm(RealmSchema schema) {
        this.schema = schema;
    }

    public RealmSchema getSchema() {
        return schema;
    }

    public RealmQuery<DynamicRealmObject> where(String className) {
        return new RealmQuery<>(table(className), null);
    }

    public DynamicRealmObject createObject(String className, Object primaryKeyValue) {
        RealmObjectSchema t = table(className);
        if (t.primaryKey == null) {
            throw new IllegalArgumentException("'" + className + "' does not have a primary key defined");
        }
        DynamicRealmObject row = new DynamicRealmObject(t);
        for (String fieldName : t.fields.keySet()) {
            row.values.put(fieldName, t.defaultValue(fieldName));
        }
        row.values.put(t.primaryKey, primaryKeyValue);
        t.rows.add(row);
        return row;
    }

    public void delete(String className) {
        schema.delete(new ArrayList<>(table(className).rows));
    }

    private RealmObjectSchema table(String className) {
        RealmObjectSchema t = schema.get(className);
        if (t == null) {
            throw new IllegalArgumentException("Class does not exist in the Realm: " + className);
        }
        return t;
    }
}

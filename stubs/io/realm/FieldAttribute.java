// Stand-in for io.realm.FieldAttribute (Realm Java 4.x API shape): Realm 10.x is served but its
// native core cannot load on the JVM here. Attributes of a field added by RealmObjectSchema.addField.
package io.realm;

public enum FieldAttribute {
    PRIMARY_KEY,
    REQUIRED
}

// Stand-in for io.realm.RealmSchema (Realm Java 4.x API shape): Realm 10.x is served but its native
// core cannot load on the JVM here. Here it is also the in-memory data of one configuration name
// (what the Realm file holds): the schema version, the classes with their rows, and how many
// Realm instances are open on it.
package io.realm;

import io.realm.annotations.PrimaryKey;

import java.lang.reflect.Field;
import java.util.Collection;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class RealmSchema {

    final Map<String, RealmObjectSchema> classes = new LinkedHashMap<>();
    long version;
    int openInstances;

    RealmSchema(long version) {
        this.version = version;
    }

    public RealmObjectSchema get(String className) {
        return classes.get(className);
    }

    public RealmObjectSchema create(String className) {
        if (classes.containsKey(className)) {
            throw new IllegalArgumentException("Class already exists: " + className);
        }
        RealmObjectSchema objectSchema = new RealmObjectSchema(this, className);
        classes.put(className, objectSchema);
        return objectSchema;
    }

    // The class of a model class (its simple name), made from the model's fields on first use; its
    // primary key is the field marked @PrimaryKey.
    RealmObjectSchema table(Class<?> clazz) {
        RealmObjectSchema t = classes.get(clazz.getSimpleName());
        if (t == null) {
            t = create(clazz.getSimpleName());
            for (Field f : RealmObjectSchema.fields(clazz).values()) {
                Class<?> target = f.getType() == RealmList.class ? RealmObjectSchema.elementType(f) : f.getType();
                if (RealmObject.class.isAssignableFrom(target)) {
                    t.links.put(f.getName(), table(target).className);
                }
                t.fields.put(f.getName(), f.getType());
                if (f.isAnnotationPresent(PrimaryKey.class)) {
                    t.primaryKey = f.getName();
                }
            }
        }
        return t;
    }

    // Realm.copyToRealm / copyToRealmOrUpdate: stores a copy of the object and of the objects it
    // links to; with update, a stored object with the same primary key is overwritten instead.
    // An object already stored here is returned as it is (objects newly linked from it are stored).
    @SuppressWarnings("unchecked")
    <E extends RealmObject> E copy(E object, boolean update, Map<Object, Object> done) {
        Object seen = done.get(object);
        if (seen != null) {
            return (E) seen;
        }
        Class<?> clazz = object.getClass();
        E target = object;
        if (object.row == null || object.row.table.file != this) {
            RealmObjectSchema t = table(clazz);
            DynamicRealmObject row = update ? t.find(object) : null;
            if (row == null) {
                row = new DynamicRealmObject(t);
                t.rows.add(row);
            }
            target = (E) row.typed(clazz);
        }
        done.put(object, target);
        for (Field f : RealmObjectSchema.fields(clazz).values()) {
            Object value = RealmObjectSchema.get(f, object);
            if (value instanceof RealmObject) {
                value = copy((RealmObject) value, update, done);
            } else if (value instanceof RealmList || (value == null && f.getType() == RealmList.class)) {
                List<Object> source = value == null ? Collections.emptyList() : (List<Object>) value;
                RealmList<Object> list = target == object && value != null ? (RealmList<Object>) value : new RealmList<>();
                for (int i = 0; i < source.size(); i++) {
                    Object element = source.get(i);
                    Object stored = element instanceof RealmObject ? copy((RealmObject) element, update, done) : element;
                    if (list == source) {
                        list.set(i, stored);
                    } else {
                        list.add(stored);
                    }
                }
                value = list;
            }
            RealmObjectSchema.set(f, target, value);
        }
        return target;
    }

    // Deletes the rows; links to them become null and lists drop them, as in Realm.
    void delete(Collection<DynamicRealmObject> gone) {
        Set<Object> dead = Collections.newSetFromMap(new IdentityHashMap<>());
        for (DynamicRealmObject row : gone) {
            dead.add(row);
            if (row.model != null) {
                dead.add(row.model);
                row.model.row = null;
            }
            row.row = null;
        }
        for (RealmObjectSchema t : classes.values()) {
            t.rows.removeIf(dead::contains);
            for (DynamicRealmObject row : t.rows) {
                if (row.model != null && !row.dynamic) {
                    for (Field f : RealmObjectSchema.fields(row.model.getClass()).values()) {
                        Object value = RealmObjectSchema.get(f, row.model);
                        if (dead.contains(value)) {
                            RealmObjectSchema.set(f, row.model, null);
                        } else if (value instanceof RealmList) {
                            ((RealmList<?>) value).removeIf(dead::contains);
                        }
                    }
                }
                for (Map.Entry<String, Object> entry : row.values.entrySet()) {
                    if (dead.contains(entry.getValue())) {
                        entry.setValue(null);
                    } else if (entry.getValue() instanceof RealmList) {
                        ((RealmList<?>) entry.getValue()).removeIf(dead::contains);
                    }
                }
            }
        }
    }
}

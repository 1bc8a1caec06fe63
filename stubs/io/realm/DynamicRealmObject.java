// Stand-in for io.realm.DynamicRealmObject (Realm Java 4.x API shape): Realm 10.x is served but its
// native core cannot load on the JVM here. Here it is also the store's row: each stored object,
// typed or not, has one. The row's values live either in its model object (typed access, the
// model's fields) or in a field map (dynamic access, as in migrations); the row moves them across
// when it is used the other way. Fields the model does not declare stay in the map.
package io.realm;

import java.lang.reflect.Field;
import java.util.Date;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class DynamicRealmObject extends RealmObject {

    final RealmObjectSchema table;
    RealmObject model;
    // true while the map, not the model, holds the values of the model's fields
    boolean dynamic = true;
    final Map<String, Object> values = new LinkedHashMap<>();

    DynamicRealmObject(RealmObjectSchema table) {
        this.table = table;
        row = this;
    }

    public <E> E get(String fieldName) {
        @SuppressWarnings("unchecked")
        E value = (E) map().get(fieldName);
        return value;
    }

    public String getString(String fieldName) {
        return (String) map().get(fieldName);
    }

    public Date getDate(String fieldName) {
        return (Date) map().get(fieldName);
    }

    @SuppressWarnings("unchecked")
    public RealmList<DynamicRealmObject> getList(String fieldName) {
        Map<String, Object> map = map();
        RealmList<DynamicRealmObject> list = (RealmList<DynamicRealmObject>) map.get(fieldName);
        if (list == null) {
            list = new RealmList<>();
            map.put(fieldName, list);
        }
        return list;
    }

    public String[] getFieldNames() {
        return table.fields.keySet().toArray(new String[0]);
    }

    public void set(String fieldName, Object value) {
        map().put(fieldName, value);
    }

    public void setString(String fieldName, String value) {
        map().put(fieldName, value);
    }

    public void setDate(String fieldName, Date value) {
        map().put(fieldName, value);
    }

    public void setLong(String fieldName, long value) {
        map().put(fieldName, value);
    }

    public void setBoolean(String fieldName, boolean value) {
        map().put(fieldName, value);
    }

    // The value of one field, read where it currently lives (queries, primary keys).
    Object read(String fieldName) {
        if (model != null && !dynamic) {
            Field f = RealmObjectSchema.fields(model.getClass()).get(fieldName);
            if (f != null) {
                return RealmObjectSchema.get(f, model);
            }
        }
        return values.get(fieldName);
    }

    // Dynamic access: the model's fields move into the map, links as rows.
    Map<String, Object> map() {
        synchronized (Realm.FILES) {
            if (model != null && !dynamic) {
                for (Field f : RealmObjectSchema.fields(model.getClass()).values()) {
                    values.put(f.getName(), toRows(RealmObjectSchema.get(f, model)));
                }
                dynamic = true;
            }
            return values;
        }
    }

    // Typed access: the map's values move into the model's fields, rows as model objects.
    <E> E typed(Class<E> clazz) {
        if (model == null) {
            model = (RealmObject) RealmObjectSchema.newInstance(clazz);
            model.row = this;
        }
        if (dynamic) {
            dynamic = false;
            for (Field f : RealmObjectSchema.fields(model.getClass()).values()) {
                if (values.containsKey(f.getName())) {
                    RealmObjectSchema.set(f, model, toModels(values.remove(f.getName()), f));
                } else if (f.getType() == RealmList.class && RealmObjectSchema.get(f, model) == null) {
                    RealmObjectSchema.set(f, model, new RealmList<>());
                }
            }
        }
        return clazz.cast(model);
    }

    private Object toRows(Object value) {
        if (value instanceof RealmObject) {
            RealmObject object = (RealmObject) value;
            boolean stored = object.row != null && object.row.table.file == table.file;
            return (stored ? object : table.file.copy(object, false, new IdentityHashMap<>())).row;
        }
        if (value instanceof RealmList) {
            RealmList<Object> list = new RealmList<>();
            for (Object element : (RealmList<?>) value) {
                list.add(toRows(element));
            }
            return list;
        }
        return value;
    }

    private static Object toModels(Object value, Field f) {
        if (value instanceof DynamicRealmObject) {
            return ((DynamicRealmObject) value).typed(f.getType());
        }
        if (value instanceof RealmList) {
            Class<?> elementType = RealmObjectSchema.elementType(f);
            RealmList<Object> list = new RealmList<>();
            for (Object element : (RealmList<?>) value) {
                list.add(element instanceof DynamicRealmObject ? ((DynamicRealmObject) element).typed(elementType) : element);
            }
            return list;
        }
        return RealmObjectSchema.coerce(value, f.getType());
    }
}

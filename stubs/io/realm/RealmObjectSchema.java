// Stand-in for io.realm.RealmObjectSchema (Realm Java 4.x API shape): Realm 10.x is served but its
// native core cannot load on the JVM here. One class of the in-memory store: its fields (name ->
// type; links and lists also name their class), its primary key and its rows. A class first used
// through the typed API takes its fields from the model class (declared and inherited fields, not
// static or transient); a class made by a migration has the fields the migration adds.
package io.realm;

import io.realm.exceptions.RealmException;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Model fields are found by reflection and cached per class in FIELDS, and DynamicRealmObject uses
 * these helpers to move values between model objects and rows.
 */
public class RealmObjectSchema {

    private static final Map<Class<?>, Map<String, Field>> FIELDS = new ConcurrentHashMap<>();

    final RealmSchema file;
    final String className;
    final Map<String, Class<?>> fields = new LinkedHashMap<>();
    final Map<String, String> links = new HashMap<>();
    final Set<String> required = new HashSet<>();
    String primaryKey;
    final List<DynamicRealmObject> rows = new ArrayList<>();

    RealmObjectSchema(RealmSchema file, String className) {
        this.file = file;
        this.className = className;
    }

    public RealmObjectSchema addField(String fieldName, Class<?> fieldType, FieldAttribute... attributes) {
        checkNew(fieldName);
        // Any field type is accepted here, unlike Realm, which rejects a type it cannot store with
        // IllegalArgumentException.
        fields.put(fieldName, fieldType);
        for (FieldAttribute attribute : attributes) {
            if (attribute == FieldAttribute.PRIMARY_KEY) {
                // A second PRIMARY_KEY field silently replaces the key, unlike Realm, which throws
                // IllegalStateException when the class already has a primary key.
                primaryKey = fieldName;
            } else {
                required.add(fieldName);
            }
        }
        fill(fieldName);
        return this;
    }

    public RealmObjectSchema addRealmObjectField(String fieldName, RealmObjectSchema objectSchema) {
        checkNew(fieldName);
        fields.put(fieldName, RealmObject.class);
        links.put(fieldName, objectSchema.className);
        fill(fieldName);
        return this;
    }

    public RealmObjectSchema addRealmListField(String fieldName, RealmObjectSchema objectSchema) {
        checkNew(fieldName);
        fields.put(fieldName, RealmList.class);
        links.put(fieldName, objectSchema.className);
        fill(fieldName);
        return this;
    }

    public RealmObjectSchema removeField(String fieldName) {
        type(fieldName);
        fields.remove(fieldName);
        links.remove(fieldName);
        required.remove(fieldName);
        if (fieldName.equals(primaryKey)) {
            primaryKey = null;
        }
        for (DynamicRealmObject row : rows) {
            row.map().remove(fieldName);
        }
        return this;
    }

    public boolean hasField(String fieldName) {
        return fields.containsKey(fieldName);
    }

    public boolean isRequired(String fieldName) {
        return type(fieldName).isPrimitive() || required.contains(fieldName);
    }

    public RealmObjectSchema setRequired(String fieldName, boolean required) {
        type(fieldName);
        if (required) {
            this.required.add(fieldName);
        } else {
            this.required.remove(fieldName);
        }
        return this;
    }

    public RealmObjectSchema transform(Function function) {
        for (DynamicRealmObject row : new ArrayList<>(rows)) {
            function.apply(row);
        }
        return this;
    }

    public interface Function {
        void apply(DynamicRealmObject obj);
    }

    private Class<?> type(String fieldName) {
        Class<?> type = fields.get(fieldName);
        if (type == null) {
            throw new IllegalArgumentException("Field name doesn't exist on object '" + className + "': " + fieldName);
        }
        return type;
    }

    private void checkNew(String fieldName) {
        if (fields.containsKey(fieldName)) {
            throw new IllegalArgumentException("Field already exists in '" + className + "': " + fieldName);
        }
    }

    private void fill(String fieldName) {
        for (DynamicRealmObject row : rows) {
            row.map().put(fieldName, defaultValue(fieldName));
        }
    }

    // What a new field holds in existing rows and in rows made by DynamicRealm.createObject.
    Object defaultValue(String fieldName) {
        Class<?> type = fields.get(fieldName);
        if (type == RealmList.class) {
            return new RealmList<>();
        }
        if (!type.isPrimitive() && !required.contains(fieldName)) {
            return null;
        }
        if (type == boolean.class || type == Boolean.class) {
            return false;
        }
        if (type == String.class) {
            return "";
        }
        if (type == Date.class || type == byte[].class) {
            return null;
        }
        return coerce(0L, type);
    }

    // The stored row with the same primary key as the object: the key the schema declares (a
    // migration's FieldAttribute.PRIMARY_KEY or the model's @PrimaryKey), else a field named "id",
    // else one named "key",
    // whichever the model class has first. Null when there is no such row or no such field.
    DynamicRealmObject find(RealmObject object) {
        Map<String, Field> modelFields = fields(object.getClass());
        // Realm itself matches rows only by the declared primary key, with no fallback to fields
        // named id or key.
        for (String key : new String[] {primaryKey, "id", "key"}) {
            if (key != null && modelFields.containsKey(key)) {
                Object value = get(modelFields.get(key), object);
                for (DynamicRealmObject row : rows) {
                    if (RealmQuery.same(row.read(key), value)) {
                        return row;
                    }
                }
                return null;
            }
        }
        return null;
    }

    static Map<String, Field> fields(Class<?> clazz) {
        Map<String, Field> result = FIELDS.get(clazz);
        if (result == null) {
            result = new LinkedHashMap<>();
            for (Class<?> c = clazz; c != RealmObject.class && c != Object.class; c = c.getSuperclass()) {
                for (Field f : c.getDeclaredFields()) {
                    int modifiers = f.getModifiers();
                    // Fields annotated @Ignore are not skipped here, unlike Realm, which leaves
                    // them out of the schema.
                    if (Modifier.isStatic(modifiers) || Modifier.isTransient(modifiers) || f.isSynthetic() || result.containsKey(f.getName())) {
                        continue;
                    }
                    f.setAccessible(true);
                    result.put(f.getName(), f);
                }
            }
            FIELDS.put(clazz, result);
        }
        return result;
    }

    static Class<?> elementType(Field f) {
        Type type = f.getGenericType();
        if (type instanceof ParameterizedType) {
            Type argument = ((ParameterizedType) type).getActualTypeArguments()[0];
            if (argument instanceof Class) {
                return (Class<?>) argument;
            }
        }
        return Object.class;
    }

    static Object get(Field f, Object object) {
        try {
            return f.get(object);
        } catch (IllegalAccessException e) {
            throw new RealmException(f.toString(), e);
        }
    }

    static void set(Field f, Object object, Object value) {
        if (value == null && f.getType().isPrimitive()) {
            return;
        }
        try {
            f.set(object, value);
        } catch (IllegalAccessException e) {
            throw new RealmException(f.toString(), e);
        }
    }

    static Object newInstance(Class<?> clazz) {
        try {
            java.lang.reflect.Constructor<?> constructor = clazz.getDeclaredConstructor();
            constructor.setAccessible(true);
            return constructor.newInstance();
        } catch (ReflectiveOperationException e) {
            throw new RealmException("Could not create an instance of " + clazz.getName(), e);
        }
    }

    // A number as the numeric type of a model field (migrations may store an Integer for a long).
    static Object coerce(Object value, Class<?> type) {
        if (!(value instanceof Number)) {
            return value;
        }
        Number n = (Number) value;
        if (type == int.class || type == Integer.class) {
            return n.intValue();
        } else if (type == long.class || type == Long.class) {
            return n.longValue();
        } else if (type == double.class || type == Double.class) {
            return n.doubleValue();
        } else if (type == float.class || type == Float.class) {
            return n.floatValue();
        } else if (type == short.class || type == Short.class) {
            return n.shortValue();
        } else if (type == byte.class || type == Byte.class) {
            return n.byteValue();
        }
        return value;
    }
}

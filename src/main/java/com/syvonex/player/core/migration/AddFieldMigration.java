/*
 * Adds one field of type T to a Realm class during a schema migration, and creates the class first
 * when the schema lacks it. The caller builds the step with a class name, a field name and a field
 * type, then may set flags through the setters before apply runs. apply picks an addField variant
 * from the addIfMissing and primary-key flags. It then fills the existing objects through either a
 * custom transform or a default value, when one is set.
 */
package com.syvonex.player.core.migration;

import android.util.Log;

import io.realm.RealmObjectSchema;
import io.realm.RealmSchema;
import io.realm.DynamicRealmObject;
import io.realm.FieldAttribute;

public class AddFieldMigration<T> implements MigrationStep {

    // Строковая константа для лога
    private static final String TAG = "a";

    private final String className;
    private final String fieldName;
    /**
     * Class object passed to addField, so T is the Java type of the new column; for example,
     * String.class gives a text field.
     */
    private final Class<T> fieldType;

    /**
     * Value written into the new field of every existing object when no transformFunction is set.
     * While it stays null, no fill happens.
     */
    private T defaultData;
    private boolean isRequired;
    private boolean isPrimaryKey;
    /**
     * Per-object callback run through transform after the field is added. When set, it takes
     * priority over defaultData.
     */
    private RealmObjectSchema.Function transformFunction;

    // Добавляет поле, если его нет
    private boolean addIfMissing = false;

    public AddFieldMigration(String className, String fieldName, Class<T> fieldType) {
        this.className = className;
        this.fieldType = fieldType;
        this.fieldName = fieldName;
    }

    public void setAddIfMissing(boolean addIfMissing) {
        this.addIfMissing = addIfMissing;
    }

    @Override
    public void apply(RealmSchema schema) {
        Log.d(TAG, "AddFieldToExistedMigration className = " + className + " fieldName = " + fieldName);

        // schema.get returns null when the class does not exist yet, and the next branch handles
        // that by creating an empty class.
        RealmObjectSchema parentObjectSchema = schema.get(className);

        if (parentObjectSchema == null) {
            Log.i(TAG, "Migration. Creating new RealmObject className=" + className);
            parentObjectSchema = schema.create(className);
        }

        // This path adds the field only when hasField(fieldName) is false, and it ignores the primary key
        // and required flags. The other path adds the field without that check.
        if (addIfMissing) {
            if (!parentObjectSchema.hasField(fieldName)) {
                parentObjectSchema.addField(fieldName, fieldType);
            }
        } else {
            // The primary-key flag is checked first. With both isPrimaryKey and isRequired true,
            // the field gets PRIMARY_KEY and not REQUIRED.
            if (isPrimaryKey) {
                parentObjectSchema.addField(fieldName, fieldType, FieldAttribute.PRIMARY_KEY);
            } else if (isRequired) {
                parentObjectSchema.addField(fieldName, fieldType, FieldAttribute.REQUIRED);
            } else {
                parentObjectSchema.addField(fieldName, fieldType);
            }
        }

        // Only one filler runs, because a set transformFunction hides defaultData. Example: with
        // defaultData "x" and no function, every existing object gets "x" in fieldName.
        if (transformFunction != null) {
            parentObjectSchema.transform(transformFunction);
        } else if (defaultData != null) {
            parentObjectSchema.transform(new RealmObjectSchema.Function() {
                @Override
                public void apply(DynamicRealmObject dynamicRealmObject) {
                    dynamicRealmObject.set(fieldName, (Object) defaultData);
                }
            });
        }
    }

    public void setDefaultData(T defaultData) {
        this.defaultData = defaultData;
    }

    public void setPrimaryKey(boolean primaryKey) {
        isPrimaryKey = primaryKey;
    }

    public void setTransformFunction(RealmObjectSchema.Function transformFunction) {
        this.transformFunction = transformFunction;
    }

    @Override
    public String toString() {
        // Lists every configured value, including the transform object and the addIfMissing flag,
        // for log output.
        return "AddFieldToExistedMigration{" +
                "className='" + className + '\'' +
                ", fieldName='" + fieldName + '\'' +
                ", fieldType=" + fieldType +
                ", defaultData=" + defaultData +
                ", isRequired=" + isRequired +
                ", isPrimaryKey=" + isPrimaryKey +
                ", transformFunction=" + transformFunction +
                ", addFieldIfNeed=" + addIfMissing +
                "}";
    }
}

/*
 * Adds a link field from one Realm class to another during migration, either as a single object
 * reference or as a list. The target class named by fieldSchema is looked up or created first,
 * then the owning class, so the new field never points at a missing schema.
 */
package com.syvonex.player.core.migration;

import android.util.Log;

import io.realm.RealmObjectSchema;
import io.realm.RealmSchema;

public class AddRealmObjectMigration implements MigrationStep {

    private static final String TAG = "b";

    private final String className;
    /**
     * Name of the target class that the new field links to.
     */
    private final String fieldSchema;
    private final String fieldName;
    /**
     * True adds a list link, and false adds a single object link.
     */
    private final boolean isList;

    public AddRealmObjectMigration(String className, boolean isList, String fieldName, String fieldSchema) {
        this.isList = isList;
        this.className = className;
        this.fieldName = fieldName;
        this.fieldSchema = fieldSchema;
    }

    @Override
    public void apply(RealmSchema schema) {
        Log.d(TAG, "AddRealmObjectToExistedMigration className = " + className + " fieldName = " + fieldName + " fieldSchema=" + fieldSchema);

        RealmObjectSchema parentObjectSchema = schema.get(className);
        RealmObjectSchema fieldObjectSchema = schema.get(fieldSchema);

        // The target schema must exist before either add call can refer to it, so a missing one is
        // created here.
        if (fieldObjectSchema == null) {
            Log.i(TAG, "Migration. Creating new RealmObject className=" + className);
            fieldObjectSchema = schema.create(fieldSchema);
        }

        // The owning class is created empty when absent, and then the link field is added to it.
        if (parentObjectSchema == null) {
            Log.i(TAG, "Migration. Creating new RealmObject className=" + className);
            parentObjectSchema = schema.create(className);
        }

        // isList true uses addRealmListField and false uses addRealmObjectField. Both take the same name and target.
        if (isList) {
            parentObjectSchema.addRealmListField(fieldName, fieldObjectSchema);
        } else {
            parentObjectSchema.addRealmObjectField(fieldName, fieldObjectSchema);
        }
    }
}

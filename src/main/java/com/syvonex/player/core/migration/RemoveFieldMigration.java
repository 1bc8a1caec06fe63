package com.syvonex.player.core.migration;

import io.realm.RealmObjectSchema;
import io.realm.RealmSchema;

public class RemoveFieldMigration implements MigrationStep {

    private final String className;
    private final String fieldName;

    public RemoveFieldMigration(String className, String fieldName) {
        this.className = className;
        this.fieldName = fieldName;
    }

    @Override
    public void apply(RealmSchema realmSchema) {
        // className is used as the lookup argument and fieldName is passed to the result. If the
        // lookup returns null, the next call throws NullPointerException.
        RealmObjectSchema objectSchema = realmSchema.get(className);
        objectSchema.removeField(fieldName);
    }
}

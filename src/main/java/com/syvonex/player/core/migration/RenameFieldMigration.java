package com.syvonex.player.core.migration;

import io.realm.RealmObjectSchema;
import io.realm.RealmSchema;

public class RenameFieldMigration implements MigrationStep {

    private final String oldName;
    private final String newName;

    public RenameFieldMigration(String oldName, String newName) {
        this.oldName = oldName;
        this.newName = newName;
    }

    @Override
    public void apply(RealmSchema realmSchema) {
        // oldName is used as the lookup argument and newName is passed to the result. If the
        // lookup returns null, the next call throws NullPointerException.
        RealmObjectSchema objectSchema = realmSchema.get(oldName);
        objectSchema.removeField(newName);
    }
}

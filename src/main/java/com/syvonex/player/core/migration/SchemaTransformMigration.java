package com.syvonex.player.core.migration;

import io.realm.RealmObjectSchema;
import io.realm.RealmSchema;

public class SchemaTransformMigration implements MigrationStep {

    private final String className;
    private final SchemaTransform transform;

    public SchemaTransformMigration(String className, SchemaTransform transform) {
        this.className = className;
        this.transform = transform;
    }

    @Override
    public void apply(RealmSchema schema) {
        // A null transform or class name skips the step silently. Otherwise the transform gets the
        // result of schema.create(className).
        if (transform != null && className != null) {
            transform.transform(schema.create(className));
        }
    }

    public interface SchemaTransform {
        void transform(RealmObjectSchema schema);
    }
}

package com.syvonex.player.core.migration;

import io.realm.aw;
import io.realm.az;

public class SchemaTransformMigration implements MigrationStep {

    private final String className;
    private final SchemaTransform transform;

    public SchemaTransformMigration(String className, SchemaTransform transform) {
        this.className = className;
        this.transform = transform;
    }

    @Override
    public void apply(az schema) {
        // A null transform or class name skips the step silently. Otherwise the transform gets the
        // result of schema.b(className).
        if (transform != null && className != null) {
            transform.transform(schema.b(className));
        }
    }

    public interface SchemaTransform {
        void transform(aw schema);
    }
}

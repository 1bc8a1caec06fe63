/*
 * Groups migration steps and runs them against the same schema in the order they were added. An
 * exception from one step stops the steps after it.
 */
package com.syvonex.player.core.migration;

import io.realm.RealmSchema;

import java.util.ArrayList;
import java.util.List;

public class CompositeMigration implements MigrationStep {

    /**
     * Insertion-ordered list, so the same step added twice runs twice.
     */
    private List<MigrationStep> migrations = new ArrayList<>();

    public void addMigration(MigrationStep migration) {
        migrations.add(migration);
    }

    @Override
    public void apply(RealmSchema realmSchema) {
        for (MigrationStep step : migrations) {
            step.apply(realmSchema);
        }
    }
}

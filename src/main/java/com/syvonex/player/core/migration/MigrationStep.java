/*
 * Single schema change, applied to the RealmSchema passed in.
 */
package com.syvonex.player.core.migration;

import io.realm.RealmSchema;

public interface MigrationStep {
    void apply(RealmSchema schema);
}

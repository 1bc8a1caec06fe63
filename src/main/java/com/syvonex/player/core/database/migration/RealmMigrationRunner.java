/*
 * A Realm migration hook that advances the database one version at a time, asking MigrationFactory
 * for each step and applying every step to the same schema.
 */
package com.syvonex.player.core.database.migration;

import android.util.Log;

import com.syvonex.player.core.migration.MigrationStep;

import io.realm.DynamicRealm;
import io.realm.RealmMigration;
import io.realm.RealmSchema;

//we have to run all migrations
public class RealmMigrationRunner implements RealmMigration {
    public static final String LOG_TAG = "b";

    @Override
    public void migrate(DynamicRealm realm, long oldVersion, long newVersion) {
        RealmSchema schema = realm.getSchema();
        MigrationFactory migrationFactory = MigrationFactory.getInstance();
        //loop through all migrations until new version met
        while (oldVersion < newVersion) {
            // The post-increment passes the version being left. For example, going from 23 to 26
            // applies the steps for 23, 24 and 25. A null result, as for 25, falls back to
            // createMigrationForVersion with that same version.
            MigrationStep migration = migrationFactory.createMigrationFromVersion(oldVersion++);
            if (migration == null){
                migration = migrationFactory.createMigrationForVersion(oldVersion-1, realm);
            }
            migration.apply(schema);
        }
        Log.d(LOG_TAG, "Realm migration is finished. Final version is:" + oldVersion);
    }
}

package com.syvonex.player.core.migration;

import android.util.Log;

import io.realm.ar;
import io.realm.aw;
import io.realm.ay;
import io.realm.az;
import io.realm.i;
import io.realm.j;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Adds a "key" primary key to ClubModel and rebuilds the clubs so each key appears once.
 * Membership in the first UserInfoModel's admin list is kept.
 */
public class ClubKeyMigration implements MigrationStep {


    private final i realm;
    private KeyCreator keyCreator;

    public ClubKeyMigration(i realm) {

        this.realm = realm;
    }

    @Override
    public void apply(az realmSchema) {
        // Without a key creator nothing changes. Only the error is logged.
        if (keyCreator == null) {
            Log.e("Realm", "Provide primary key creator to generate primary key");
            return;
        }

        ay<j> usersInfo = realm.a("UserInfoModel").e();
        // With no user info there are no club lists to rebuild, so only the field is added.
        if (usersInfo.isEmpty()) {
            addClubKeyField("key", realmSchema);
            return;
        }

        // Admin keys are computed before the schema changes, so admin membership can be restored
        // afterwards.
        List<Object> adminClubsKeys = new ArrayList<>();

        // Only the first UserInfoModel is used.
        j userRealmInfo = usersInfo.a(0);

        ar<j> adminClubsRealm = userRealmInfo.e("adminClubsRealm");
        if (!adminClubsRealm.isEmpty()) {
            for (j dynamicClub : adminClubsRealm) {
                adminClubsKeys.add(keyCreator.createKey(toMap(dynamicClub)));
            }
        }

        ay<j> clubRealmItems = realm.a("ClubModel").e();
        List<Map<String, Object>> clubs = new ArrayList<>();
        List<Object> keys = new ArrayList<>();
        //keys for generated field are unique. Take only items with unique key
        for (j dynamicItemClub : clubRealmItems) {
            Map<String, Object> map = toMap(dynamicItemClub);
            Object key = keyCreator.createKey(map);
            // The first club with a given key wins and later duplicates are dropped. contains uses
            // equals, so createKey must return the same equal value for the same data on every
            // call.
            if (keys.contains(key)) {
                continue;
            }
            keys.add(key);
            clubs.add(map);
        }


        // The field is added only after all club data has been captured as maps.
        addClubKeyField("key", realmSchema);


        ar<j> adminClubsUserInfoItems = userRealmInfo.e("adminClubsRealm");
        ar<j> clubsUserInfoRealmItems = userRealmInfo.e("clubsRealm");
        for (Map<String, Object> club : clubs) {

            // This is recomputed from the same map, so it matches the entry kept in keys.
            Object key = keyCreator.createKey(club);
            j dynamicClubModel = realm.a("ClubModel", key);
            Set<String> strings = club.keySet();
            for (String clubField : strings) {
                // "key" is skipped because it was already passed with the lookup above.
                if (clubField.equals("key")) {
                    continue;
                }
                dynamicClubModel.a(clubField, club.get(clubField));
            }
            // Clubs whose key is not among the admin keys go to clubsRealm, even if they were in
            // neither list before.
            if (adminClubsKeys.contains(key)) {
                adminClubsUserInfoItems.a(dynamicClubModel);
            } else {
                clubsUserInfoRealmItems.a(dynamicClubModel);
            }
        }
    }


    /**
     * Must be called before apply, or apply only logs an error.
     */
    public void setKeyCreator(KeyCreator keyCreator) {
        this.keyCreator = keyCreator;
    }

    /**
     * Adds a primary key String field to ClubModel. Its transform fills each object's key from
     * createKey over that object's current map.
     */
    private void addClubKeyField(final String fieldName, az realmSchema) {

        realm.b("ClubModel");

        CompositeMigration compositeMigration = new CompositeMigration();

        AddFieldMigration<String> field = new AddFieldMigration<>("ClubModel", fieldName, String.class);
        field.setPrimaryKey(true);
        field.setTransformFunction(new aw.c() {
            @Override
            public void a(j dynamicRealmObject) {
                dynamicRealmObject.a(fieldName, keyCreator.createKey(toMap(dynamicRealmObject)));
            }
        });
        compositeMigration.addMigration(field);

        compositeMigration.apply(realmSchema);
    }

    /**
     * The map gets an entry for every name returned by a(). Once the key field exists this can
     * include "key", so createKey should give the same result with or without it.
     */
    private Map<String, Object> toMap(j dynamicClub) {
        Map<String, Object> clubMap = new HashMap<>();
        String[] strings = dynamicClub.a();
        for (String key : strings) {
            clubMap.put(key, dynamicClub.a(key));
        }
        return clubMap;
    }

    public interface KeyCreator {
        Object createKey(Map<String, Object> data);
    }
}

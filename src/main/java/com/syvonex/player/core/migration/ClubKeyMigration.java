package com.syvonex.player.core.migration;

import android.util.Log;

import io.realm.RealmList;
import io.realm.RealmObjectSchema;
import io.realm.RealmResults;
import io.realm.RealmSchema;
import io.realm.DynamicRealm;
import io.realm.DynamicRealmObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Adds a "uniqueName" primary key to SportInfo and rebuilds the clubs so each key appears once.
 * Membership in the first UserInfoModel's admin list is kept.
 */
public class ClubKeyMigration implements MigrationStep {


    private final DynamicRealm realm;
    private KeyCreator keyCreator;

    public ClubKeyMigration(DynamicRealm realm) {

        this.realm = realm;
    }

    @Override
    public void apply(RealmSchema realmSchema) {
        // Without a key creator nothing changes. Only the error is logged.
        if (keyCreator == null) {
            Log.e("Realm", "Provide primary key creator to generate primary key");
            return;
        }

        RealmResults<DynamicRealmObject> usersInfo = realm.where("UserInfoModel").findAll();
        // With no user info the clubs are still rebuilt, but no list membership is restored.
        boolean hasUserInfo = !usersInfo.isEmpty();

        // Admin keys are computed before the schema changes, so admin membership can be restored
        // afterwards.
        List<Object> adminClubsKeys = new ArrayList<>();

        // Only the first UserInfoModel is used.
        DynamicRealmObject userRealmInfo = hasUserInfo ? usersInfo.get(0) : null;

        RealmList<DynamicRealmObject> adminClubsRealm = hasUserInfo ? userRealmInfo.getList("adminClubsRealm") : new RealmList<DynamicRealmObject>();
        if (!adminClubsRealm.isEmpty()) {
            for (DynamicRealmObject dynamicClub : adminClubsRealm) {
                adminClubsKeys.add(keyCreator.createKey(toMap(dynamicClub)));
            }
        }

        RealmResults<DynamicRealmObject> clubRealmItems = realm.where("SportInfo").findAll();
        List<Map<String, Object>> clubs = new ArrayList<>();
        List<Object> keys = new ArrayList<>();
        //keys for generated field are unique. Take only items with unique key
        for (DynamicRealmObject dynamicItemClub : clubRealmItems) {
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
        addClubKeyField("uniqueName", realmSchema);


        RealmList<DynamicRealmObject> adminClubsUserInfoItems = hasUserInfo ? userRealmInfo.getList("adminClubsRealm") : null;
        RealmList<DynamicRealmObject> clubsUserInfoRealmItems = hasUserInfo ? userRealmInfo.getList("clubsRealm") : null;
        for (Map<String, Object> club : clubs) {

            // This is recomputed from the same map, so it matches the entry kept in keys.
            Object key = keyCreator.createKey(club);
            DynamicRealmObject dynamicClubModel = realm.createObject("SportInfo", key);
            Set<String> strings = club.keySet();
            for (String clubField : strings) {
                // "uniqueName" is skipped because it was already passed with the lookup above.
                if (clubField.equals("uniqueName")) {
                    continue;
                }
                dynamicClubModel.set(clubField, club.get(clubField));
            }
            // Clubs whose key is not among the admin keys go to clubsRealm, even if they were in
            // neither list before.
            if (adminClubsKeys.contains(key)) {
                adminClubsUserInfoItems.add(dynamicClubModel);
            } else if (hasUserInfo) {
                clubsUserInfoRealmItems.add(dynamicClubModel);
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
     * Adds a primary key String field to SportInfo. Its transform fills each object's key from
     * createKey over that object's current map.
     */
    private void addClubKeyField(final String fieldName, RealmSchema realmSchema) {

        realm.delete("SportInfo");

        CompositeMigration compositeMigration = new CompositeMigration();

        AddFieldMigration<String> field = new AddFieldMigration<>("SportInfo", fieldName, String.class);
        field.setPrimaryKey(true);
        field.setTransformFunction(new RealmObjectSchema.Function() {
            @Override
            public void apply(DynamicRealmObject dynamicRealmObject) {
                dynamicRealmObject.set(fieldName, keyCreator.createKey(toMap(dynamicRealmObject)));
            }
        });
        compositeMigration.addMigration(field);

        compositeMigration.apply(realmSchema);
    }

    /**
     * The map gets an entry for every name returned by getFieldNames(). Once the key field exists this can
     * include "uniqueName", so createKey should give the same result with or without it.
     */
    private Map<String, Object> toMap(DynamicRealmObject dynamicClub) {
        Map<String, Object> clubMap = new HashMap<>();
        String[] strings = dynamicClub.getFieldNames();
        for (String key : strings) {
            clubMap.put(key, dynamicClub.get(key));
        }
        return clubMap;
    }

    public interface KeyCreator {
        Object createKey(Map<String, Object> data);
    }
}

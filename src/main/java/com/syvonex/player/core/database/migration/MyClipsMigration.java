/*
 * Copies each EventModel row labelled MY_CLIPS into a new PersonalClipModel row and moves its
 * ClipCacheModel entry to the new clip id. It then deletes those events, working through the
 * DynamicRealm given to the constructor.
 */
package com.syvonex.player.core.database.migration;

import android.util.Log;

import com.syvonex.player.core.migration.MigrationStep;
import com.syvonex.player.core.presentation.model.EventLabel;
import com.syvonex.player.core.presentation.model.PersonalClip;
import com.syvonex.player.core.util.DurationTracker;

import io.realm.DynamicRealm;
import io.realm.DynamicRealmObject;
import io.realm.RealmResults;
import io.realm.RealmSchema;

import java.util.Date;

/**
 * Migrates {MY_CLIPS} from Event Model to the PersonalClipModel.
 * <BR>{@link PersonalClip} from {@link EventLabel}
 */

public class MyClipsMigration implements MigrationStep {
    public static final String LOG_TAG = "a";

    private final DynamicRealm realm;

    public MyClipsMigration(DynamicRealm realm) {
        this.realm = realm;
    }

    /**
     * The schema argument is not used. A PersonalClip is filled only to compute the new key with
     * createKey() and to carry values into the realm object.
     */
    @Override
    public void apply(RealmSchema schema) {
        DurationTracker.stopTimer(LOG_TAG);
        RealmResults<DynamicRealmObject> myClipsEvents = realm.where("EventModel")
                .equalTo("label", EventLabel.MY_CLIPS.getValue())
                .findAll();
        //Migrate
        for (DynamicRealmObject eventModel : myClipsEvents) {
            Date startDate = eventModel.getDate("startDate");
            Date endDate = eventModel.getDate("endDate");
            String name = eventModel.getString("name");
            String hdLocalPath = eventModel.getString("hdLocalPath");
            String uniqueId = eventModel.getString("uniqueId");

            PersonalClip clipEvent = new PersonalClip();
            clipEvent.setCreatedAt(startDate);
            clipEvent.setName(name);
            clipEvent.setStartOffset(0L);
            // endOffset is the clip length in milliseconds; a start of 10:00:00 and an end of
            // 10:00:30 give offsets 0 and 30000.
            clipEvent.setEndOffset(endDate.getTime() - startDate.getTime());
            clipEvent.setUniqueId(uniqueId);
            clipEvent.setHdUrl(hdLocalPath);
            clipEvent.setClipId(clipEvent.createKey());
            Log.d(LOG_TAG, "migrate. Event:"+clipEvent + " Clip->"+clipEvent);
            // create and fill model;
            DynamicRealmObject clipModel = realm.createObject("PersonalClipModel", clipEvent.getClipId() );
            clipModel.setDate("createdAt", clipEvent.getCreatedAt());
            clipModel.setString("name", name);
            clipModel.setString("eventId", clipEvent.getUniqueId());
            clipModel.setLong("startOffset", clipEvent.getStartOffset());
            clipModel.setLong("endOffset", clipEvent.getEndOffset());
            clipModel.setString("url", clipEvent.getHdUrl());
            clipModel.setBoolean("allowToMakeDefault", false);
            clipModel.setBoolean("isDefault", false);
            clipModel.setString("thumbnailUrl", null);
            clipModel.setString("type", EventLabel.MY_CLIPS.getValue());


            //Move ClipCacheModel data
            final DynamicRealmObject shareModel = (DynamicRealmObject) realm.where("ClipCacheModel")
                    .equalTo("key", eventModel.getString("key")).findFirst();
            if (shareModel != null){
                Log.d(LOG_TAG, "migrate. Share model:"+shareModel + ". New Id:"+clipEvent.getClipId());
                realm.createObject("ClipCacheModel", clipEvent.getClipId())
                        .setString("cutClipUniqueId", shareModel.getString("cutClipUniqueId"));
                shareModel.deleteFromRealm();
            }
        }

        Log.d(LOG_TAG,"migrate: Remove all from database");
        //remove from table
        realm.where("EventModel").equalTo("label", EventLabel.MY_CLIPS.getValue()).findAll().deleteAllFromRealm();
        DurationTracker.startTimer(LOG_TAG);
    }
}

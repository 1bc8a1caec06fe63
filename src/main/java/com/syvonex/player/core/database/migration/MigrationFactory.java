/*
 * Builds the Realm migration steps that take the database from one version to the next.
 * createMigrationFromVersion handles most versions by collecting field and class additions,
 * removals and transforms into a CompositeMigration. It returns null for 5, 13, 22 and 25. For
 * those versions createMigrationForVersion builds steps that also query or delete data through the
 * DynamicRealm. Both methods describe a single step and are keyed by the version being left, so a
 * caller chains them one version at a time. The version-8 step moves stored video files on disk
 * and rewrites their paths in EventModel.
 */
package com.syvonex.player.core.database.migration;

import android.os.Environment;
import android.util.Log;

import com.syvonex.player.core.SyvonexApplicationCore;
import com.syvonex.player.core.migration.AddFieldMigration;
import com.syvonex.player.core.migration.AddRealmObjectMigration;
import com.syvonex.player.core.migration.ClubKeyMigration;
import com.syvonex.player.core.migration.CompositeMigration;
import com.syvonex.player.core.migration.MigrationStep;
import com.syvonex.player.core.migration.RemoveFieldMigration;
import com.syvonex.player.core.migration.SchemaTransformMigration;
import com.syvonex.player.core.presentation.model.CutClipStatus;
import com.syvonex.player.core.util.DimensionHelper;
import com.syvonex.player.core.util.SystemUtils;

import io.realm.DynamicRealm;
import io.realm.DynamicRealmObject;
import io.realm.FieldAttribute;
import io.realm.RealmObjectSchema;
import io.realm.RealmSchema;

import java.io.File;
import java.util.Date;
import java.util.Map;

/**
 * Holds no state except the shared instance, and each call builds a new CompositeMigration, so the
 * steps it returns are independent of each other.
 */
public class MigrationFactory {
    public static final String LOG_TAG = "c";
    private static final MigrationFactory INSTANCE = new MigrationFactory();

    public static MigrationFactory getInstance() {
        return INSTANCE;
    }

    /**
     * Builds the step for leaving oldVersion in the cases that read or delete data. The given
     * DynamicRealm is captured by the anonymous steps and by MyClipsMigration.
     * RealmMigrationRunner calls this only when createMigrationFromVersion returned null, which
     * happens for 5, 13, 22 and 25.
     */
    public MigrationStep createMigrationForVersion(long oldVersion, final DynamicRealm realm) {
        // The long version is narrowed to an int so it can drive the switch. It is final because
        // the default step's anonymous class reads it later for its message.
        final int versionIndex = DimensionHelper.INSTANCE.clampToInt(oldVersion);
        CompositeMigration migration = new CompositeMigration();
        switch (versionIndex) {
            case 22:
                Log.d(LOG_TAG, "Start migration for version 22.");
                migration.addMigration(new AddFieldMigration("TagModel", "streamType", String.class));
                // Unlike version 13, the TagModel rows are deleted here, while the step is being
                // built and before the returned migration is applied. deleteAllFromRealm returns
                // false when nothing was deleted, so the log line appears only if rows were
                // actually removed.
                if (realm.where("TagModel")
                        .findAll().deleteAllFromRealm()) {
                    Log.d(LOG_TAG, "All items were cleared..");
                }
                break;
            case 5:
                // Each club key is the "name" entry (the club id) of the data map handed to the key creator.
                ClubKeyMigration keyMigration = new ClubKeyMigration(realm);
                keyMigration.setKeyCreator(new ClubKeyMigration.KeyCreator() {
                    @Override
                    public Object createKey(Map<String, Object> data) {
                        return data.get("name");
                    }
                });
                migration.addMigration(keyMigration);
                break;
            case 13:
                // Three String fields are added to TagModel, and then a fourth step clears the
                // rows.
                migration.addMigration(new AddFieldMigration("TagModel", "permission", String.class));
                migration.addMigration(new AddFieldMigration("TagModel", "id", String.class));
                migration.addMigration(new AddFieldMigration("TagModel", "eventId", String.class));
                // This deletion sits inside apply, so it runs when the composite is applied rather
                // than when it is built.
                migration.addMigration(new MigrationStep() {
                    @Override
                    public void apply(RealmSchema schema) {
                        //drop all tag items from db
                        realm.where("TagModel").findAll().deleteAllFromRealm();
                    }
                });
                break;
            case 25:
                // Runs after index 24 has created PersonalClipModel and index 20 has created
                // ClipCacheModel. MyClipsMigration writes into both classes.
                migration.addMigration(new MyClipsMigration(realm));
                break;
            // Reached for any index other than 22, 5, 13 and 25. The step only logs an error and
            // throws nothing, so the migration carries on.
            default:
                migration.addMigration(new MigrationStep() {
                    @Override
                    public void apply(RealmSchema schema) {
                        Log.e(LOG_TAG, "Provide correct migration for realm database. Version untracked: " + versionIndex);
                    }
                });
        }

        return migration;
    }

    /**
     * Builds the step for leaving oldVersion; for example, index 3 yields the steps that turn
     * version 3 into version 4. It returns null for 5, 13, 22 and 25, which tells
     * RealmMigrationRunner to ask createMigrationForVersion instead. Every other index gets a
     * non-null CompositeMigration.
     */
    public MigrationStep createMigrationFromVersion(long oldVersion) {
        Log.d(LOG_TAG, "Perform Realm migration from " + oldVersion);
        int versionIndex = DimensionHelper.INSTANCE.clampToInt(oldVersion);
        CompositeMigration migration;
        MigrationStep realmMigration;
        migration = new CompositeMigration();
        switch (versionIndex) {
            case 0:
                realmMigration = new AddFieldMigration("EventModel", "downloadId", long.class);
                migration.addMigration(realmMigration);
                break;
            case 1:
                realmMigration = new AddFieldMigration("UserInfoModel", "provider", String.class);
                ((AddFieldMigration<String>) realmMigration).setDefaultData("local");
                migration.addMigration(realmMigration);
                break;
            case 2:
                realmMigration = new AddFieldMigration("EventModel", "isHdLoading", boolean.class);
                migration.addMigration(realmMigration);
                realmMigration = new AddFieldMigration("EventModel", "hdLocalPath", String.class);
                migration.addMigration(realmMigration);
                realmMigration = new AddFieldMigration("EventModel", "panoLocalPath", String.class);
                migration.addMigration(realmMigration);
                break;
            case 3:
                // isHdLoad replaces isHdLoading. Its transform copies each EventModel object's old
                // value into the new field, and that copy needs isHdLoading to still exist. For
                // that reason the RemoveFieldMigration is added after this step.
                realmMigration = new AddFieldMigration("EventModel", "isHdLoad", boolean.class);
                ((AddFieldMigration) realmMigration).setTransformFunction(new RealmObjectSchema.Function() {
                    @Override
                    public void apply(DynamicRealmObject dynamicRealmObject) {
                        dynamicRealmObject.set("isHdLoad", (Object) dynamicRealmObject.get("isHdLoading"));
                    }
                });
                migration.addMigration(realmMigration);
                migration.addMigration(new RemoveFieldMigration("EventModel", "isHdLoading"));
                break;
            case 4:
                realmMigration = new AddFieldMigration("EventModel", "downloadSize", long.class);
                migration.addMigration(realmMigration);
                break;
            case 5:
                // handled by createMigrationForVersion
                return null;
            case 8:
                // Version 8 changes no schema; its only step relocates files on disk and rewrites
                // their stored paths.
                migration.addMigration(createFileMoveMigration());
                break;
            case 9:
                // The field uses boxed Boolean, unlike the other flags, so in Realm the column can
                // hold null.
                realmMigration = new AddFieldMigration("EventModel", "isScoreboard", Boolean.class);
                migration.addMigration(realmMigration);
                break;
            case 6:
                //we should add user info & club logo
                realmMigration = new AddFieldMigration("SportInfo", "sportType", String.class);
                ((AddFieldMigration<String>) realmMigration).setAddIfMissing(true);
                migration.addMigration(realmMigration);
                realmMigration = new AddFieldMigration("UserInfoModel", "facebookUserId", String.class);
                migration.addMigration(realmMigration);
                break;
            case 7:
                //we should add events logo
                realmMigration = new AddFieldMigration("EventModel", "eventLogoUrl", String.class);
                migration.addMigration(realmMigration);
                break;
            case 10:
                //add club events allowed
                realmMigration = new AddFieldMigration("UserInfoModel", "otherClubEventsAllowed", boolean.class);
                ((AddFieldMigration<Boolean>) realmMigration).setDefaultData(true);
                migration.addMigration(realmMigration);
                Log.d(LOG_TAG, "Realm Migration for version:" + oldVersion + "." + realmMigration.toString());
                break;
            case 11:
                //EventIds List Property Migration
                AddRealmObjectMigration objMigration = new AddRealmObjectMigration("UserInfoModel", true, "favoriteEventsRealm", "CachedString");
                //list of strings
                migration.addMigration(new AddFieldMigration("CachedString", "value", String.class));
                migration.addMigration(objMigration);
                break;
            case 12:
                //Field add demo events
                realmMigration = new AddFieldMigration("UserInfoModel", "hasDemoEvents", boolean.class);
                ((AddFieldMigration<Boolean>) realmMigration).setDefaultData(false);
                migration.addMigration(realmMigration);
                break;
            case 13:
                // handled by createMigrationForVersion
                return null;
            case 14:
                //main backend new field migration
                realmMigration = new AddFieldMigration("EventModel", "mainBackEndId", String.class);
                migration.addMigration(realmMigration);
                break;
            case 15:
                realmMigration = new AddFieldMigration("BannerModel", "title", String.class);
                migration.addMigration(realmMigration);
                realmMigration = new AddFieldMigration("BannerModel", "subtitle", String.class);
                migration.addMigration(realmMigration);
                realmMigration = new AddFieldMigration("BannerModel", "thumbnailUrl", String.class);
                migration.addMigration(realmMigration);
                realmMigration = new AddFieldMigration("BannerModel", "iconUrl", String.class);
                migration.addMigration(realmMigration);
                //preRolls
                realmMigration = new AddFieldMigration("PreRollsRecord", "liveUrl", String.class);
                migration.addMigration(realmMigration);
                realmMigration = new AddFieldMigration("PreRollsRecord", "vodUrl", String.class);
                migration.addMigration(realmMigration);
                realmMigration = new AddFieldMigration("PreRollsRecord", "cutClipUrl", String.class);
                migration.addMigration(realmMigration);
                realmMigration = new AddFieldMigration("PreRollsRecord", "downloadUrl", String.class);
                migration.addMigration(realmMigration);
                //add to media model
                realmMigration = new AddRealmObjectMigration("EventMeta", false, "preRolls", "PreRollsRecord");
                migration.addMigration(realmMigration);
                realmMigration = new AddRealmObjectMigration("EventMeta", false, "logos", "BannerModel");
                migration.addMigration(realmMigration);
                //add media model
                realmMigration = new AddRealmObjectMigration("EventModel", false, "eventMeta", "EventMeta");
                migration.addMigration(realmMigration);
                //PreRollModel migration
                realmMigration = new SchemaTransformMigration("DownloadEntry", new SchemaTransformMigration.SchemaTransform() {
                    @Override
                    public void transform(RealmObjectSchema schema) {
                        schema.addField("preRollUrl", String.class, FieldAttribute.PRIMARY_KEY);
                        schema.addField("localPath", String.class);
                        schema.addField("downloadId", int.class);
                        schema.addField("downloadStatus", int.class);
                        schema.addField("retryTimes", int.class);
                    }
                });
                migration.addMigration(realmMigration);
                break;
            case 16:
                realmMigration = new AddFieldMigration("EventModel", "shouldShowLogo", boolean.class);
                ((AddFieldMigration<Boolean>) realmMigration).setDefaultData(true);
                migration.addMigration(realmMigration);
                break;
            case 17:
                //events label status
                realmMigration = new AddFieldMigration("EventModel", "eventsLabelStatus", String.class);
                migration.addMigration(realmMigration);
                break;
            case 18:
                //add highlight url && highlight local path
                realmMigration = new AddFieldMigration("EventModel", "highlightUrl", String.class);
                migration.addMigration(realmMigration);
                realmMigration = new AddFieldMigration("EventModel", "highlightLocalPath", String.class);
                migration.addMigration(realmMigration);
                // downloadType is derived from isHdLoad before that field is removed in the next
                // step. True maps to 0 and false to 1, so an event saved with isHdLoad true ends
                // up with downloadType 0.
                realmMigration = new AddFieldMigration("EventModel", "downloadType", int.class);
                ((AddFieldMigration<Integer>) realmMigration).setTransformFunction(new RealmObjectSchema.Function() {
                    @Override
                    public void apply(DynamicRealmObject dynamicRealmObject) {
                        boolean isHdLoad = (Boolean) dynamicRealmObject.get("isHdLoad");
                        int downType = isHdLoad
                                ? 0
                                : 1;
                        //set download type dependent on hdLoad property
                        dynamicRealmObject.set("downloadType", Integer.valueOf(downType));
                    }
                });
                migration.addMigration(realmMigration);
                migration.addMigration(new RemoveFieldMigration("EventModel", "isHdLoad"));
                break;
            case 19:
                //we should add results values for event model
                realmMigration = new AddFieldMigration("EventModel", "scoreHome", Integer.class);
                migration.addMigration(realmMigration);
                realmMigration = new AddFieldMigration("EventModel", "scoreAway", Integer.class);
                migration.addMigration(realmMigration);
                realmMigration = new AddFieldMigration("EventModel", "isLive", boolean.class);
                migration.addMigration(realmMigration);
                break;
            case 20:
                //add new HighlightModel
                realmMigration = new SchemaTransformMigration("HighlightModel", new SchemaTransformMigration.SchemaTransform() {
                    @Override
                    public void transform(RealmObjectSchema schema) {
                        schema.addField("highlightId", String.class, FieldAttribute.PRIMARY_KEY, FieldAttribute.REQUIRED);
                        schema.addField("url", String.class);
                        schema.addField("name", String.class);
                        schema.addField("active", Boolean.class);
                    }
                });
                migration.addMigration(realmMigration);
                //add list of highlights to event
                realmMigration = new AddRealmObjectMigration("EventModel", true, "highlights", "HighlightModel");
                migration.addMigration(realmMigration);
                //add ClipCacheModel
                realmMigration = new SchemaTransformMigration("ClipCacheModel", new SchemaTransformMigration.SchemaTransform() {
                    @Override
                    public void transform(RealmObjectSchema schema) {
                        schema.addField("key", String.class, FieldAttribute.PRIMARY_KEY, FieldAttribute.REQUIRED);
                        schema.addField("cutClipUniqueId", String.class);
                    }
                });
                migration.addMigration(realmMigration);
                break;
            case 21:
                //add cameraAutoProduction field
                realmMigration = new AddFieldMigration("EventModel", "eventCategory", String.class);
                migration.addMigration(realmMigration);
                break;
            case 22:
                // handled by createMigrationForVersion
                return null;
            case 23:
                //add hd and pano mp4 urls
                realmMigration = new AddFieldMigration("EventModel", "eventDescription", String.class);
                migration.addMigration(realmMigration);
                realmMigration = new AddFieldMigration("EventModel", "eventSource", String.class);
                migration.addMigration(realmMigration);
                break;
            case 24:
                //add thumbnail for clips
                realmMigration = new AddFieldMigration("EventModel", "eventNotes", String.class);
                migration.addMigration(realmMigration);
                //add PersonalClipModel
                realmMigration = new SchemaTransformMigration("PersonalClipModel", new SchemaTransformMigration.SchemaTransform() {
                    @Override
                    public void transform(RealmObjectSchema schema) {
                        schema.addField("id", String.class, FieldAttribute.PRIMARY_KEY, FieldAttribute.REQUIRED);
                        schema.addField("type", String.class);
                        schema.addField("eventId", String.class);
                        schema.addField("name", String.class);
                        schema.addField("createdAt", Date.class);
                        schema.addField("startOffset", long.class);
                        schema.addField("endOffset", long.class);
                        schema.addField("url", String.class);
                        schema.addField("thumbnailUrl", String.class);
                        schema.addField("allowToMakeDefault", boolean.class);
                        schema.addField("isDefault", boolean.class);
                    }
                });
                migration.addMigration(realmMigration);
                break;
            case 25:
                // handled by createMigrationForVersion
                return null;
            case 26:
                migration.addMigration(new MigrationStep() {
                    @Override
                    public void apply(RealmSchema schema) {
                        RealmObjectSchema shareModelSchema = schema.get("ClipCacheModel");
                        // Skipped when the schema has no ClipCacheModel.
                        if (shareModelSchema != null) {
                            // setRequired is called only while key is still optional, so a schema
                            // where key is already required is left untouched.
                            if (!shareModelSchema.isRequired("key")) {
                                shareModelSchema.setRequired("key", true);
                            }
                        }
                    }
                });
                break;
            case 27:
                //add downloaded clips
                realmMigration = new SchemaTransformMigration("CachedItem", new SchemaTransformMigration.SchemaTransform() {
                    @Override
                    public void transform(RealmObjectSchema schema) {
                        // CachedItem uses title as its required primary key, so two items with the
                        // same title cannot both be stored.
                        schema.addField("title", String.class, FieldAttribute.PRIMARY_KEY, FieldAttribute.REQUIRED);
                        schema.addField("subtitle", String.class);
                        schema.addField("timestamp", long.class);
                    }
                });
                migration.addMigration(realmMigration);
                break;
            case 28:
                //status field
                realmMigration = new AddFieldMigration("PersonalClipModel", "status", String.class);
                ((AddFieldMigration<String>) realmMigration).setDefaultData(CutClipStatus.CREATED.getValue());
                migration.addMigration(realmMigration);
                break;
            case 29:
                migration.addMigration(new AddFieldMigration("PersonalClipModel", "streamName", String.class));
                migration.addMigration(new AddFieldMigration("PersonalClipModel", "isPublish", boolean.class));
                migration.addMigration(new AddFieldMigration("PersonalClipModel", "canBePublish", boolean.class));
                break;
            case 30:
                migration.addMigration(new AddFieldMigration("TagModel", "startTime", Integer.class));
                migration.addMigration(new AddFieldMigration("TagModel", "endTime", Integer.class));
                break;
            case 31:
                // create clip <-> event model
                realmMigration = new SchemaTransformMigration("NameValuePair", new SchemaTransformMigration.SchemaTransform() {
                    @Override
                    public void transform(RealmObjectSchema schema) {
                        schema.addField("name", String.class);
                        schema.addField("value", String.class);
                    }
                });
                migration.addMigration(realmMigration);

                // add links to personal clip model
                realmMigration = new AddRealmObjectMigration("PersonalClipModel", true, "clips", "NameValuePair");
                migration.addMigration(realmMigration);
                break;
            case 32:
                // add serverTimestamp field
                realmMigration = new AddFieldMigration("TagModel", "serverTimestamp", String.class);
                migration.addMigration(realmMigration);
                // add isSynced flag to Tag model
                new AddFieldMigration("TagModel", "isSynced", boolean.class).setDefaultData(false);
                migration.addMigration(new AddFieldMigration("TagModel", "isSynced", boolean.class));
                break;
            case 33:
                // No step in this version reads location before it is removed, so its values are
                // dropped along with the column.
                realmMigration = new RemoveFieldMigration("EventModel", "location");
                migration.addMigration(realmMigration);

                realmMigration = new SchemaTransformMigration("ImgResModel", new SchemaTransformMigration.SchemaTransform() {
                    @Override
                    public void transform(RealmObjectSchema schema) {
                        schema.addField("width", Integer.class);
                        schema.addField("height", Integer.class);
                        schema.addField("label", String.class);
                    }
                });
                migration.addMigration(realmMigration);

                // The classes are built bottom-up: ImgResModel first, then LogoModel's four links
                // to it, then TeamModel, and last TeamModel's renditions link to LogoModel.
                realmMigration = new AddRealmObjectMigration("LogoModel", false, "primary", "ImgResModel");
                migration.addMigration(realmMigration);
                realmMigration = new AddRealmObjectMigration("LogoModel", false, "secondary", "ImgResModel");
                migration.addMigration(realmMigration);
                realmMigration = new AddRealmObjectMigration("LogoModel", false, "tertiary", "ImgResModel");
                migration.addMigration(realmMigration);
                realmMigration = new AddRealmObjectMigration("LogoModel", false, "quaternary", "ImgResModel");
                migration.addMigration(realmMigration);

                // create TeamModel
                realmMigration = new SchemaTransformMigration("TeamModel", new SchemaTransformMigration.SchemaTransform() {
                    @Override
                    public void transform(RealmObjectSchema schema) {
                        // TeamModel is keyed by a required title, so teams with the same title
                        // cannot coexist.
                        schema.addField("title", String.class, FieldAttribute.PRIMARY_KEY, FieldAttribute.REQUIRED);
                        schema.addField("description", String.class);
                        schema.addField("url", String.class);
                        schema.addField("createdAt", Long.class);
                    }
                });
                migration.addMigration(realmMigration);

                // add field logo to TeamModel
                realmMigration = new AddRealmObjectMigration("TeamModel", false, "renditions", "LogoModel");
                migration.addMigration(realmMigration);

                // add fields firstTeamId and secondTeamId to EventModel
                realmMigration = new AddFieldMigration("EventModel", "eventCode", String.class);
                migration.addMigration(realmMigration);
                realmMigration = new AddFieldMigration("EventModel", "eventSubtitle", String.class);
                migration.addMigration(realmMigration);
                break;

            // Any index outside 0 to 33 lands here. The step reports an IllegalStateException
            // through the application's exception logger and logs it. It does not throw, so the
            // runner still moves on to the next version.
            default:
                migration.addMigration(new MigrationStep() {
                    @Override
                    public void apply(RealmSchema schema) {
                        String errorMessage = "Provide correct migration for realm database. Version untracked: " + versionIndex;
                        SyvonexApplicationCore.getInstance().getComponent().getExceptionLogger().reportException(new IllegalStateException(errorMessage));
                        Log.e(LOG_TAG, errorMessage);
                    }
                });
                break;

        }
        return migration;
    }

    /**
     * Builds the version-8 step. For each EventModel object it moves the files named by
     * hdLocalPath and panoLocalPath into a folder under SystemUtils.getMoviesDirectory(). That
     * folder is named after the file's old parent folder, and the stored path is then rewritten to
     * the new location.
     */
    private MigrationStep createFileMoveMigration() {
        return new MigrationStep() {

            @Override
            public void apply(RealmSchema schema) {
                // publicMoviesDir is the upper bound for isWithin, which stops climbing once it
                // reaches this directory.
                final File publicMoviesDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES);
                final File moviesDirectory = SystemUtils.getMoviesDirectory();
                // transform runs the function once for each EventModel object.
                schema.get("EventModel").transform(new RealmObjectSchema.Function() {
                    @Override
                    public void apply(DynamicRealmObject realmObj) {
                        // A null path means no file of that kind, and that whole branch is
                        // skipped.
                        String hdFilePath = realmObj.getString("hdLocalPath");
                        String panorFilePath = realmObj.getString("panoLocalPath");
                        File event = null;
                        File evTemp = null;
                        // The target folder is created as soon as hdLocalPath is set, even when
                        // the file later turns out to be in place already.
                        if (hdFilePath != null) {
                            if (!moviesDirectory.exists()) {
                                moviesDirectory.mkdirs();
                            }
                            File tempFile = new File(hdFilePath);
                            event = tempFile.getParentFile();
                            evTemp = new File(moviesDirectory, event.getName());
                            if (!evTemp.exists()) {
                                evTemp.mkdir();
                            }


                            // Files already inside moviesDirectory stay where they are. Once this
                            // check passes, the stored path is rewritten even if the file is
                            // missing, but not when renameTo returns false.
                            if (event.exists() && !isWithin(tempFile, moviesDirectory, publicMoviesDir)) {
                                // The file name is kept and only the folder changes; for example,
                                // /old/ev1/hd.mp4 becomes ev1/hd.mp4 inside moviesDirectory.
                                File nFilePath = new File(evTemp, tempFile.getName());
                                if (!tempFile.exists() || tempFile.renameTo(nFilePath))
                                    realmObj.setString("hdLocalPath", nFilePath.getAbsolutePath());
                            }
                        }
                        if (panorFilePath != null) {
                            if (!moviesDirectory.exists()) {
                                moviesDirectory.mkdirs();
                            }
                            File tempFile = new File(panorFilePath);
                            // When an hd path was present, event and evTemp are reused. The pano
                            // file then goes into the folder named after the hd file's parent, and
                            // the exists check below tests that folder.
                            if (event == null) {
                                event = tempFile.getParentFile();
                                evTemp = new File(moviesDirectory, event.getName());
                                if (!evTemp.exists()) {
                                    evTemp.mkdir();
                                }
                            }
                            if (event.exists() && !isWithin(tempFile, moviesDirectory, publicMoviesDir)) {
                                File nFilePath = new File(evTemp, tempFile.getName());
                                if (!tempFile.exists() || tempFile.renameTo(nFilePath))
                                    realmObj.setString("panoLocalPath", nFilePath.getAbsolutePath());
                            }
                        }
                        // event is the old parent folder of the hd file, or of the pano file when
                        // there is no hd path. File.delete removes only empty directories, so a
                        // folder that still holds files stays.
                        if (event != null && event.exists()) {
                            event.delete();
                        }


                    }

                    // Walks up from innerF and returns true once outterF is the parent of the
                    // current file, so any depth below outterF counts. It returns false on
                    // reaching topF or running out of parents. With outterF /s/Movies/app and topF
                    // /s/Movies, the path /s/Movies/app/ev1/hd.mp4 reaches ev1, whose parent is
                    // app, so the result is true. The path /s/Movies/x/hd.mp4 climbs to /s/Movies,
                    // which equals topF, so the result is false. File.equals compares path text,
                    // not canonical paths.
                    private boolean isWithin(File innerF, File outterF, File topF) {
                        if (innerF == null || outterF == null || topF == null) {
                            return false;
                        }
                        if (innerF.equals(topF)) {
                            return false;
                        } else if (outterF.equals(innerF.getParentFile())) {
                            return true;
                        } else {
                            return isWithin(innerF.getParentFile(), outterF, topF);
                        }
                    }
                });
            }
        };
    }

}

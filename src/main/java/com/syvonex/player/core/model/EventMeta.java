package com.syvonex.player.core.model;

import io.realm.RealmObject;

/**
 * An event's stored media: its logos and its pre-roll links. Field names are those of the
 * "MediaModel" realm schema.
 */
public class EventMeta extends RealmObject {

    private BannerModel logos;
    private PreRollsRecord preRolls;

    public BannerModel getBannerModel() {
        return logos;
    }

    public void setBannerModel(BannerModel bannerModel) {
        logos = bannerModel;
    }

    public PreRollsRecord getPreRollsRecord() {
        return preRolls;
    }

    public void setPreRollsRecord(PreRollsRecord preRollsRecord) {
        preRolls = preRollsRecord;
    }
}

package com.syvonex.player.core.model;

import io.realm.RealmObject;

/**
 * The pre-roll links of an event, one per kind of playback. Field names are those of the
 * "PreRollsModel" realm schema.
 */
public class PreRollsRecord extends RealmObject {

    private String liveUrl;
    private String vodUrl;
    private String cutClipUrl;
    private String downloadUrl;

    public String getLive() {
        return liveUrl;
    }

    public void setLive(String live) {
        liveUrl = live;
    }

    public String getVod() {
        return vodUrl;
    }

    public void setVod(String vod) {
        vodUrl = vod;
    }

    public String getCutClip() {
        return cutClipUrl;
    }

    public void setCutClip(String cutClip) {
        cutClipUrl = cutClip;
    }

    public String getDownload() {
        return downloadUrl;
    }

    public void setDownload(String download) {
        downloadUrl = download;
    }
}

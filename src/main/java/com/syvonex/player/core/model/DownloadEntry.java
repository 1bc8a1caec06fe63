/*
 * Holds one download record per pre-roll url, since the url is the Realm primary key. The full
 * constructor fills all five fields at once, and retryTimes can be set only there because it has
 * no setter.
 */
package com.syvonex.player.core.model;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

/**
 * A stored pre-roll download: its url, the local file and the downloader's id, status and retry
 * count. Field names are those of the pre-roll realm schema (MigrationFactory index 15).
 * getUrl/getPath/getStatus read the same fields as getPreRollUrl/getLocalPath/getDownloadStatus.
 */
public class DownloadEntry extends RealmObject {

    /**
     * As the primary key, each url maps to at most one stored entry.
     */
    @PrimaryKey
    private String preRollUrl;
    private String localPath;
    /**
     * downloadId and downloadStatus are primitive ints, so a new entry starts with both at 0.
     */
    private int downloadId;
    private int downloadStatus;
    private int retryTimes;

    /**
     * Realm builds managed objects through this no-argument constructor.
     */
    public DownloadEntry() {
    }

    public DownloadEntry(String preRollUrl, String localPath, int downloadId, int downloadStatus, int retryTimes) {
        this.preRollUrl = preRollUrl;
        this.localPath = localPath;
        this.downloadId = downloadId;
        this.downloadStatus = downloadStatus;
        this.retryTimes = retryTimes;
    }

    public String getPreRollUrl() {
        return preRollUrl;
    }

    public void setPreRollUrl(String preRollUrl) {
        this.preRollUrl = preRollUrl;
    }

    public String getUrl() {
        return preRollUrl;
    }

    public String getLocalPath() {
        return localPath;
    }

    public void setLocalPath(String localPath) {
        this.localPath = localPath;
    }

    public String getPath() {
        return localPath;
    }

    /**
     * Writes the same field as setLocalPath.
     */
    public void setPath(String path) {
        localPath = path;
    }

    public int getDownloadId() {
        return downloadId;
    }

    public void setDownloadId(int downloadId) {
        this.downloadId = downloadId;
    }

    public int getDownloadStatus() {
        return downloadStatus;
    }

    public void setDownloadStatus(int downloadStatus) {
        this.downloadStatus = downloadStatus;
    }

    public int getStatus() {
        return downloadStatus;
    }

    public int getRetryTimes() {
        return retryTimes;
    }
}

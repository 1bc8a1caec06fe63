/*
 * Stores one tag as a Realm row with the fields of TagEntity.AttributesEntity plus the tag id, and
 * adds eventId and streamType so tags of different streams share one table. Each accessor reads or
 * writes one field directly.
 */
package com.syvonex.player.core.model;

import io.realm.RealmObject;

/**
 * A stored tag of one event stream, kept under the eventId and streamType it was loaded for.
 * Field names are those of the "TagModel" realm schema.
 */
public class TagModel extends RealmObject {

    /**
     * Not a primary key, so the schema itself allows two rows with the same id.
     */
    private String id;
    private String permission;
    private String type;
    /**
     * Primitive, so an unset time reads 0, matching TagEntity's timeInMillis default.
     */
    private int time;
    /**
     * Boxed, so a tag without a range keeps null instead of 0.
     */
    private Integer startTime;
    private Integer endTime;
    private String eventId;
    private String streamType;
    private String serverTimestamp;
    /**
     * Primitive, so the null that TagEntity allows for isSynced must become true or false before
     * it lands here.
     */
    private boolean isSynced;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getPermission() {
        return permission;
    }

    public void setPermission(String permission) {
        this.permission = permission;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public int getTime() {
        return time;
    }

    public void setTime(int time) {
        this.time = time;
    }

    public Integer getStartTime() {
        return startTime;
    }

    public void setStartTime(Integer startTime) {
        this.startTime = startTime;
    }

    public Integer getEndTime() {
        return endTime;
    }

    public void setEndTime(Integer endTime) {
        this.endTime = endTime;
    }

    public String getEventId() {
        return eventId;
    }

    public void setEventId(String eventId) {
        this.eventId = eventId;
    }

    public String getStreamType() {
        return streamType;
    }

    public void setStreamType(String streamType) {
        this.streamType = streamType;
    }

    public String getServerTimestamp() {
        return serverTimestamp;
    }

    public void setServerTimestamp(String serverTimestamp) {
        this.serverTimestamp = serverTimestamp;
    }

    public boolean getSynced() {
        return isSynced;
    }

    public void setSynced(boolean synced) {
        isSynced = synced;
    }
}

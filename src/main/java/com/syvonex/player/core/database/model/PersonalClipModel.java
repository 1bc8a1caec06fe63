/*
 * Stores one personal clip as a Realm object: identity, name, creation time, the offsets that
 * bound the cut, media links, publishing flags and a list of name-value pairs. Accessors translate
 * the app's names to the stored ones, so callers use getClipId, getHdUrl and getThumbnailPath
 * while the columns stay id, url and thumbnailUrl. Every accessor reads or writes one field
 * directly, with no checks or conversion.
 */
package com.syvonex.player.core.database.model;

import com.syvonex.player.core.model.NameValuePair;

import io.realm.RealmList;
import io.realm.RealmObject;

import java.util.Date;

/**
 * A stored personal clip. Field names are those of the "PersonalClipModel" realm schema, so the
 * clip id is kept in id, the event id in eventId and the label value in type.
 */
public class PersonalClipModel extends RealmObject {

    /**
     * Renaming any of these fields renames a column of the realm schema.
     */
    private String id;
    private String type;
    private String eventId;
    private String name;
    /**
     * A clip without a creation time keeps null.
     */
    private Date createdAt;
    /**
     * Primitive, so an offset never set reads as 0; nothing here keeps startOffset at or below
     * endOffset.
     */
    private long startOffset;
    private long endOffset;
    private String url;
    private String thumbnailUrl;
    private boolean allowToMakeDefault;
    private boolean isDefault;
    private String status;
    private String streamName;
    private boolean isPublish;
    private boolean canBePublish;
    /**
     * On an object built with new, null until setClips is called.
     */
    private RealmList<NameValuePair> clips;

    public String getClipId() {
        return id;
    }

    public void setClipId(String clipId) {
        id = clipId;
    }

    public String getUniqueId() {
        return eventId;
    }

    public void setUniqueId(String uniqueId) {
        eventId = uniqueId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getEventLabel() {
        return type;
    }

    public void setEventLabel(String eventLabel) {
        type = eventLabel;
    }

    public long getStartOffset() {
        return startOffset;
    }

    public void setStartOffset(long startOffset) {
        this.startOffset = startOffset;
    }

    public long getEndOffset() {
        return endOffset;
    }

    public void setEndOffset(long endOffset) {
        this.endOffset = endOffset;
    }

    public String getHdUrl() {
        return url;
    }

    public void setHdUrl(String hdUrl) {
        url = hdUrl;
    }

    public String getThumbnailPath() {
        return thumbnailUrl;
    }

    public void setThumbnailPath(String thumbnailPath) {
        thumbnailUrl = thumbnailPath;
    }

    public Date getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(Date createdAt) {
        this.createdAt = createdAt;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getStreamName() {
        return streamName;
    }

    public void setStreamName(String streamName) {
        this.streamName = streamName;
    }

    public boolean getPublish() {
        return isPublish;
    }

    public void setPublish(boolean publish) {
        isPublish = publish;
    }

    /**
     * Nothing here ties canBePublish to isPublish; each is set on its own.
     */
    public boolean getCanBePublish() {
        return canBePublish;
    }

    public void setCanBePublish(boolean canBePublish) {
        this.canBePublish = canBePublish;
    }

    public RealmList<NameValuePair> getClips() {
        return clips;
    }

    /**
     * Stores the list reference it is given.
     */
    public void setClips(RealmList<NameValuePair> clips) {
        this.clips = clips;
    }
}

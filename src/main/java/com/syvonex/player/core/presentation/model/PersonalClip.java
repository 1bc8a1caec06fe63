/*
 * A parcelable model for a clip cut from a stream event. It extends Event with a clip id, default
 * and publish flags, a creation time, a cut status, start and end offsets, a stream name and a
 * list of ClipEvent entries. Instances are built from an Event, copied from another PersonalClip,
 * or rebuilt from a Parcel. The Parcel constructor reads its fields in exactly the order
 * writeToParcel writes them, after the superclass data. Duration comes from the two offsets, and
 * both createKey and hashCode mix the offsets with the creation time.
 */
package com.syvonex.player.core.presentation.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.syvonex.player.core.presentation.model.clip.ClipEvent;
import com.syvonex.player.core.util.MediaFormatter;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class PersonalClip extends com.syvonex.player.core.presentation.model.Event {
    /**
     * Android rebuilds instances through this CREATOR, which calls the protected Parcel
     * constructor.
     */
    public static final Parcelable.Creator<PersonalClip> CREATOR = new Parcelable.Creator<PersonalClip>() {
        @Override
        public PersonalClip createFromParcel(Parcel in) {
            return new PersonalClip(in);
        }

        @Override
        public PersonalClip[] newArray(int size) {
            return new PersonalClip[size];
        }
    };

    /**
     * The list is final, so the copy constructor and the Parcel read add into it rather than
     * replacing it. getClips returns this same list, so callers can change it in place.
     */
    private final List<ClipEvent> clips = new ArrayList<>();

    private String clipId;
    private boolean allowToMakeDefault;
    private boolean isDefault;
    private Date createdAt;
    private CutClipStatus status;
    private long startOffset;
    private long endOffset;
    private String streamName;
    private boolean isPublish;
    private boolean canBePublish;

    public PersonalClip(Event event) {
        super(event);
    }

    public PersonalClip() {
    }

    /**
     * Any field added to or reordered in writeToParcel must be changed here in the same position,
     * or every field read after it is misaligned.
     */
    protected PersonalClip(Parcel in) {
        super(in);
        clipId = in.readString();
        allowToMakeDefault = in.readByte() != 0;
        isDefault = in.readByte() != 0;
        long tmpCreatedAt = in.readLong();
        // -1 is the marker writeToParcel writes for a null date.
        createdAt = tmpCreatedAt == -1 ? null : new Date(tmpCreatedAt);
        int tmpStatus = in.readInt();
        // Status travels as its ordinal, so the CutClipStatus constant order must be the same
        // where the parcel is written and where it is read; -1 restores null.
        status = tmpStatus == -1 ? null : CutClipStatus.values()[tmpStatus];
        startOffset = in.readLong();
        endOffset = in.readLong();
        streamName = in.readString();
        isPublish = in.readByte() != 0;
        canBePublish = in.readByte() != 0;
        in.readList(clips, ClipEvent.class.getClassLoader());
    }

    /**
     * The date is cloned into a new Date, so later changes to the source's Date object do not
     * reach the copy.
     */
    public PersonalClip(PersonalClip personalClip) {
        super(personalClip);
        clipId = personalClip.clipId;
        allowToMakeDefault = personalClip.allowToMakeDefault;
        isDefault = personalClip.isDefault;
        if (personalClip.createdAt != null) {
            createdAt = new Date(personalClip.createdAt.getTime());
        }
        status = personalClip.status;
        startOffset = personalClip.startOffset;
        endOffset = personalClip.endOffset;
        streamName = personalClip.streamName;
        isPublish = personalClip.isPublish;
        canBePublish = personalClip.canBePublish;
        // Only the list object is new; the ClipEvent elements are shared with the source clip.
        clips.addAll(personalClip.clips);
    }

    public static String createKey(PersonalClip personalClip) {
        return personalClip.createKey();
    }

    /**
     * Hashes the unique id, the two offsets and createdAt with a multiplier of 31. Example: a null
     * id, startOffset 0, endOffset 5 and a null date give 0, then 0, then 5, then 31*5 = 155, so
     * the key is "155".
     */
    public String createKey() {
        int result = getUniqueId() != null ? getUniqueId().hashCode() : 0;
        // Folding the high 32 bits into the low 32 bits with xor lets the whole long affect the
        // int.
        result = 31 * result + (int) (startOffset ^ (startOffset >>> 32));
        result = 31 * result + (int) (endOffset ^ (endOffset >>> 32));
        result = 31 * result + (createdAt != null ? createdAt.hashCode() : 0);
        return String.valueOf(result);
    }

    @Override
    public boolean equals(Object o) {

        if (this == o) return true;
        // The exact class must match, so a PersonalClip never equals a subclass instance or a
        // plain Event.
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;

        PersonalClip that = (PersonalClip) o;

        if (startOffset != that.startOffset) return false;
        if (endOffset != that.endOffset) return false;
        if (allowToMakeDefault != that.allowToMakeDefault) return false;
        if (isDefault != that.isDefault) return false;
        if (clipId != null ? !clipId.equals(that.clipId) : that.clipId != null) return false;
        // The name, the HD local path and the download id are compared here through inherited
        // getters, in addition to super.equals.
        if (getName() != null ? !getName().equals(that.getName()) : that.getName() != null)
            return false;
        if (getHdLocalPath() != null ? !getHdLocalPath().equals(that.getHdLocalPath()) : that.getHdLocalPath() != null)
            return false;

        if (getDownloadId() != that.getDownloadId()) return false;

        if (this.streamName != null ? !this.streamName.equals(that.streamName) : that.streamName != null)
            return false;
        if (this.isPublish != that.isPublish) return false;
        if (canBePublish != that.canBePublish) return false;

        return createdAt != null ? createdAt.equals(that.createdAt) : that.createdAt == null;

    }

    public String getClipId() {
        return clipId;
    }

    public void setClipId(String clipId) {
        this.clipId = clipId;
    }

    public List<ClipEvent> getClips() {
        return clips;
    }

    public Date getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(Date createdAt) {
        this.createdAt = createdAt;
    }

    @Override
    public long getDuration() {
        return endOffset - startOffset;
    }

    public long getEndOffset() {
        return endOffset;
    }

    public void setEndOffset(long endOffset) {
        this.endOffset = endOffset;
    }

    public long getStartOffset() {
        return startOffset;
    }

    public void setStartOffset(long startOffset) {
        this.startOffset = startOffset;
    }

    public CutClipStatus getStatus() {
        return status;
    }

    public void setStatus(CutClipStatus status) {
        this.status = status;
    }

    public String getStreamName() {
        return streamName;
    }

    public void setStreamName(String streamName) {
        this.streamName = streamName;
    }

    public String getTargetId() {
        // For PERSONAL_HIGHLIGHT_FROM_CLIPS, returns the event id of the first ClipEvent, or null
        // when the list is empty. Every other label returns the unique id.
        return getEventLabel() == EventLabel.PERSONAL_HIGHLIGHT_FROM_CLIPS ? (clips.size() == 0 ? null : clips.get(0).getEventId()) : getUniqueId();
    }

    @Override
    public int hashCode() {
        // Mixes only state that equals also compares, which is the superclass state, the offsets
        // and createdAt.
        int result = super.hashCode();
        result = 31 * result + (int) (startOffset ^ (startOffset >>> 32));
        result = 31 * result + (int) (endOffset ^ (endOffset >>> 32));
        result = 31 * result + (createdAt != null ? createdAt.hashCode() : 0);
        return result;
    }

    public boolean isCanBePublish() {
        return canBePublish;
    }

    public void setCanBePublish(boolean canBePublish) {
        this.canBePublish = canBePublish;
    }

    @Override
    public boolean isDownloaded() {
        // True only when the HD local path is non-null and non-empty.
        return getHdLocalPath() != null && !getHdLocalPath().isEmpty();
    }

    public boolean isDownloadedOrDownloading() {
        // Also true while a non-zero download id is set, even before a local path exists.
        return MediaFormatter.isNotEmpty(getHdLocalPath()) || getDownloadId() != 0L;
    }

    public boolean isPublish() {
        return isPublish;
    }

    public void setPublish(boolean isPublish) {
        this.isPublish = isPublish;
    }

    @Override
    public String toString() {
        // The "path" entry prints getHdUrl, not the local path that equals compares.
        return "PersonalClip{" +
                "clipId='" + clipId + '\'' +
                ", allowToMakeDefault=" + allowToMakeDefault +
                ", isDefault=" + isDefault +
                ", createdAt=" + createdAt +
                ", name=" + getName() +
                ", path=" + getHdUrl() +
                ", status=" + status +
                ", startOffset=" + startOffset +
                ", endOffset=" + endOffset +
                ", streamName=" + streamName +
                ", isPublish=" + isPublish + "'" +
                " canBePublish=" + canBePublish +
                '}';
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The superclass data goes first, matching the super(in) call at the start of the Parcel
        // constructor.
        super.writeToParcel(dest, flags);
        dest.writeString(clipId);
        dest.writeByte((byte) (allowToMakeDefault ? 1 : 0));
        dest.writeByte((byte) (isDefault ? 1 : 0));
        // A null date is written as -1 and a null status as -1. The Parcel constructor turns both
        // back into null.
        dest.writeLong(createdAt != null ? createdAt.getTime() : -1);
        dest.writeInt(status == null ? -1 : status.ordinal());
        dest.writeLong(startOffset);
        dest.writeLong(endOffset);
        dest.writeString(streamName);
        dest.writeByte((byte) (isPublish ? 1 : 0));
        dest.writeByte((byte) (canBePublish ? 1 : 0));
        // The list goes last, and the Parcel constructor reads it back with the ClipEvent class
        // loader.
        dest.writeList(clips);
    }

    @Override
    public int describeContents() {
        return 0;
    }
}

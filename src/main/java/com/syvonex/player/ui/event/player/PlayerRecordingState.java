/*
 * Holds the state of one clip recording and carries it across Android Parcel boundaries. The state
 * is a process stage, an offset, start and end times, a record mode, a filename, two text fields
 * and an optional preview Event. A new instance starts in IDLE, and reset returns it there while
 * keeping the other fields. writeToParcel and the Parcel constructor must write and read the same
 * fields in the same order and types. Enums travel as their ordinal, with -1 standing for null.
 */
package com.syvonex.player.ui.event.player;

import android.os.Parcel;
import android.os.Parcelable;

import com.syvonex.player.core.presentation.model.Event;
import com.syvonex.player.sdk.StreamType;

public class PlayerRecordingState implements Parcelable {
    /**
     * Ordinals of these constants are written into parcels, so reordering or inserting constants
     * changes what a stored int restores to.
     */
    public enum RecordingProcessState {IDLE, PREPARE, RECORDING, SAVING, PREVIEW};

    public static final String TAG = PlayerRecordingState.class.getSimpleName();

    private RecordingProcessState recordingProcessState;
    private long offset;
    private String name;
    private String clipComment;
    private int endTime;
    private int startTime;
    private Event eventForPreview;

    private StreamType recordMode;
    private String filename;

    /**
     * Only the stage is set, to IDLE; the times and offset start at 0 and the strings, mode and
     * preview event start as null.
     */
    public PlayerRecordingState(){
        this.recordingProcessState = RecordingProcessState.IDLE;
    }

    public int getEndTime() {
        return endTime;
    }

    public void setEndTime(final int endTime) {
        this.endTime = endTime;
    }

    public String getFilename() {
        return filename;
    }

    public void setFilename(final String filename) {
        this.filename = filename;
    }

    public void setName(final String name) {
        this.name = name;
    }

    public long getOffset() {
        return offset;
    }

    public void setOffset(final long offset) {
        this.offset = offset;
    }

    public StreamType getRecordMode() {
        return recordMode;
    }

    public void setRecordMode(final StreamType recordMode) {
        this.recordMode = recordMode;
    }

    public RecordingProcessState getRecordingProcessState() {
        return recordingProcessState;
    }

    public void setRecordingProcessState(final RecordingProcessState processState) {
        this.recordingProcessState = processState;
    }

    public int getStartTime() {
        return startTime;
    }

    public void setStartTime(final int startTime) {
        this.startTime = startTime;
    }

    /**
     * Clears only the stage and the offset. Start and end times, name, filename, record mode and
     * preview event keep their values for the next recording.
     */
    public void reset() {
        this.recordingProcessState = RecordingProcessState.IDLE;
        this.offset = 0;
    }



    @Override
    public String toString() {
        return "PlayerRecordingState{" +
                "recordingProcessState=" + recordingProcessState +
                ", offset=" + offset +
                ", name='" + name + '\'' +
                ", endTime=" + endTime +
                ", startTime=" + startTime +
                ", eventForPreview=" + eventForPreview +
                ", recordMode=" + recordMode +
                ", filename='" + filename + '\'' +
                ", clipComment='" + clipComment + '\'' +
                '}';
    }

    /**
     * Reads in exactly the order writeToParcel writes. An int of -1 restores a null stage; 2
     * restores RECORDING. Any other value outside the enum range throws
     * ArrayIndexOutOfBoundsException.
     */
    protected PlayerRecordingState(final Parcel in) {
        int tmpRecordingProcessState = in.readInt();
        this.recordingProcessState = tmpRecordingProcessState == -1 ? null : RecordingProcessState.values()[tmpRecordingProcessState];
        this.offset = in.readLong();
        this.name = in.readString();
        this.clipComment = in.readString();
        this.endTime = in.readInt();
        this.startTime = in.readInt();
        // The nested Event is read with its own class loader so Android can find its CREATOR; a
        // null written by writeParcelable reads back as null.
        this.eventForPreview = in.readParcelable(Event.class.getClassLoader());
        int tmpRecordMode = in.readInt();
        // Same ordinal scheme as the stage: -1 gives a null record mode, otherwise the index into
        // StreamType.values().
        this.recordMode = tmpRecordMode == -1 ? null : StreamType.values()[tmpRecordMode];
        this.filename = in.readString();
    }

    /**
     * Android needs this static CREATOR to rebuild instances and arrays from a Parcel.
     */
    public static final Creator<PlayerRecordingState> CREATOR = new Creator<PlayerRecordingState>() {
        @Override
        public PlayerRecordingState createFromParcel(final Parcel source) {
            return new PlayerRecordingState(source);
        }

        @Override
        public PlayerRecordingState[] newArray(final int size) {
            return new PlayerRecordingState[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        // A null stage is written as -1 so the reader can restore null instead of indexing the
        // enum.
        dest.writeInt(this.recordingProcessState == null ? -1 : this.recordingProcessState.ordinal());
        dest.writeLong(this.offset);
        dest.writeString(this.name);
        dest.writeString(this.clipComment);
        dest.writeInt(this.endTime);
        dest.writeInt(this.startTime);
        dest.writeParcelable(this.eventForPreview, flags);
        dest.writeInt(this.recordMode == null ? -1 : this.recordMode.ordinal());
        dest.writeString(this.filename);
    }
}

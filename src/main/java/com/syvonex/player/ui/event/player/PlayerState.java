/*
 * Holds the player screen's state and saves and restores it through a Parcel. That state covers
 * control visibility, playback state, play mode, two position slots, one enable flag per control,
 * and nested recording and tags state. Both constructors need a PlayerControls, check it with
 * SystemUtils.checkNotNull and hand the new instance to controls.setPlayerState. Positions live in
 * two slots: highlightPosition while the play mode is StreamType.HIGHLIGHT, currentPosition for
 * any other or null mode. getPosition and setPosition pick the slot from playMode at call time, so
 * the mode must be set before the position. The Parcel constructor and writeToParcel must stay in
 * the same field order; isOverlayShown is not parcelled and restores as false.
 */
package com.syvonex.player.ui.event.player;

import android.os.Parcel;
import android.os.Parcelable;

import com.syvonex.player.core.util.SystemUtils;
import com.syvonex.player.sdk.StreamType;
import com.syvonex.player.ui.event.player.PlayerRecordingState.RecordingProcessState;

public class PlayerState implements Parcelable {

    public static final String TAG = PlayerState.class.getSimpleName();

    /**
     * Package-private and assigned in this class only when restored from a parcel. isVisible and
     * isHiding compare against it, so both return false while it is null.
     */
    ControlsVisibility visibilityState;
    private boolean isPlaybackReady = false;
    private boolean needProgressRestore = false;

    /**
     * Starts as UNDEFINED, but both constructors overwrite it with the value they are given.
     */
    private PlaybackState playbackState = PlaybackState.UNDEFINED;

    private PlayerRecordingState playerRecordingState;
    private TagsState tagsState;
    private boolean useAccelerometer;
    private long currentPosition;

    /**
     * Position slot used only while playMode is HIGHLIGHT; currentPosition serves every other
     * mode, including a null one.
     */
    private long highlightPosition;
    private StreamType playMode;
    //control enabling  state
    private boolean isRecordingEnabled=false;
    /**
     * Defaults to false. Unlike most flags below it, it has no explicit initialiser.
     */
    private boolean isControlsLocked;
    private boolean isSeekEnabled=true;
    private boolean isPauseEnabled=true;
    private boolean isPlayEnabled=true;
    private boolean isSwitchEnabled=false;
    private boolean isZoomEnabled=false;
    private boolean isFullscreen=false;
    private boolean isRewindEnabled=true;
    private boolean isForwardEnabled=true;
    private boolean isHighlightActive=false;
    private boolean isOverlayShown=false;
    private boolean isAccelerometerActive=false;
    //tag
    private boolean isTagsEnabled=false;

    public boolean isOverlayShown() {
        return isOverlayShown;
    }

    void setOverlayShown(boolean overlayShown) {
        isOverlayShown = overlayShown;
    }
    // true when at least two of play, pause and seek are enabled
    boolean isTransportPlagin(){
        // The non-short-circuit | evaluates all three pairs. For example, play and seek enabled
        // with pause disabled gives true, while only play enabled gives false.
        return (isPlayEnabled&&isPauseEnabled)|(isPlayEnabled&&isSeekEnabled)|(isPauseEnabled&&isSeekEnabled);
    }

    boolean isPlayEnabled() {
        return this.isPlayEnabled;
    }

    void setPlayEnabled(final boolean playEnabled) {
        isPlayEnabled = playEnabled;
    }

    boolean isSeekEnabled() {
        return this.isSeekEnabled;
    }

    void setSeekEnabled(final boolean seekEnabled) {
        isSeekEnabled = seekEnabled;
    }

    boolean isPauseEnabled() {
        return this.isPauseEnabled;
    }

    void setPauseEnabled(final boolean pauseEnabled) {
        isPauseEnabled = pauseEnabled;
    }

    boolean isSwitchEnabled() {
        return this.isSwitchEnabled;
    }

    boolean isZoomEnabled() {
        return this.isZoomEnabled;
    }

    boolean isFullscreen() {
        return this.isFullscreen;
    }

    boolean isControlsLocked() {
        return this.isControlsLocked;
    }

    void setControlsLocked(final boolean controlsLocked) {
        isControlsLocked = controlsLocked;
    }

    public boolean isHighlightActive() {
        return this.isHighlightActive;
    }

    void setHighlightActive(final boolean highlightActive) {
        isHighlightActive = highlightActive;
    }

    void setSwitchEnabled(final boolean switchEnabled) {
        isSwitchEnabled = switchEnabled;
    }

    boolean isForwardEnabled() {
        return this.isForwardEnabled;
    }

    void setForwardEnabled(final boolean forwardEnabled) {
        isForwardEnabled = forwardEnabled;
    }

    boolean isRewindEnabled() {
        return this.isRewindEnabled;
    }

    void setRewindEnabled(final boolean rewindEnabled) {
        isRewindEnabled = rewindEnabled;
    }

    void setPlaybackReady(boolean playbackReady) {
        isPlaybackReady = playbackReady;
    }

    void setFullscreen(final boolean fullscreen) {
        isFullscreen = fullscreen;
    }

    void setZoomEnabled(final boolean zoomEnabled) {
        isZoomEnabled = zoomEnabled;
    }

    public void setTagsEnabled(final boolean tagsEnabled) {
        isTagsEnabled = tagsEnabled;
    }

    public boolean isAccelerometerActive() {
        return this.isAccelerometerActive;
    }

    public void setAccelerometerActive(final boolean accelerometerActive) {
        isAccelerometerActive = accelerometerActive;
    }

    public void setRecordingEnabled(final boolean recordingEnabled) {
       isRecordingEnabled =recordingEnabled;
    }

    /**
     * Null-tolerant: a missing recording state counts as inactive. PREPARE, RECORDING
     * and SAVING count as active; IDLE and PREVIEW do not.
     */
    boolean isRecordingActive() {
        return getRecordingState() != null && getRecordingState().getRecordingProcessState() != RecordingProcessState.IDLE
                && getRecordingState().getRecordingProcessState() != RecordingProcessState.PREVIEW;
    }

    public boolean isVisible() {
        // Also false while visibilityState is null, which is the case for instances built by the
        // public constructors.
        return visibilityState == ControlsVisibility.VISIBLE;
    }

    public boolean isHiding() {
        return visibilityState == ControlsVisibility.HIDING;
    }

    public boolean isPaused() {
        return this.playbackState == PlaybackState.PAUSED;
    }

    public boolean isPlaying() {
        return this.playbackState == PlaybackState.PLAYING;
    }

    public boolean isRecordingSaving() {
        // True only in SAVING; a null recording state gives false instead of throwing.
        return this.playerRecordingState!=null&&this.playerRecordingState.getRecordingProcessState()==RecordingProcessState.SAVING;
    }


    public boolean needsProgressRestore() {
        return this.needProgressRestore;
    }

    public void setNeedProgressRestore(final boolean needProgressRestore) {
        this.needProgressRestore = needProgressRestore;
    }

    /**
     * Fields are assigned before this is passed to controls, so the registered instance already
     * carries the given playback state and position. playMode stays null, so the position lands in
     * currentPosition until setPlayMode switches to HIGHLIGHT.
     */
    public PlayerState(PlayerControls controls, final PlaybackState playbackState, final boolean useAccelerometer, final long position) {
        SystemUtils.checkNotNull(controls);
        this.playbackState = playbackState;
        this.useAccelerometer = useAccelerometer;
        this.currentPosition = position;
        controls.setPlayerState(this);
    }

    public PlayerState(final PlayerControls controls) {
        // Delegates with UNDEFINED playback, accelerometer use on and position 0.
        this(controls, PlaybackState.UNDEFINED, true, 0);

        // controls.setPlayerState receives this instance a second time on this path, the first
        // call having run inside the delegated constructor.
        controls.setPlayerState(this);
    }

    public boolean isRecordingEnabled() {
        return isRecordingEnabled;
    }


    public void setPlaybackState(final PlaybackState playbackState) {
        this.playbackState = playbackState;
    }

    public long getPosition() {
        // For example, with playMode HIGHLIGHT after setPosition(5000), this returns 5000.
        // Switching playMode to another type then returns currentPosition, which the 5000 did not
        // touch.
        if (StreamType.HIGHLIGHT.equals(this.playMode)) {
            return this.highlightPosition;
        } else {
            return currentPosition;
        }
    }
    public long getPositionForMode(StreamType type) {
        // Reads a slot by an explicit type, so a caller can read the highlight slot or the main
        // slot whatever the current play mode is.
        if (StreamType.HIGHLIGHT.equals(type)) {
            return this.highlightPosition;
        } else {
            return currentPosition;
        }
    }

    public void setPosition(final long position) {
        // Writes the slot chosen by playMode at call time. Calling this before setPlayMode stores
        // the value in the slot of the previous mode.
        if (StreamType.HIGHLIGHT.equals(this.playMode)) {
            this.highlightPosition = position;
        } else {
            currentPosition = position;
        }
    }

    public void setPosition(StreamType type, final long position) {
        // Writes by an explicit type without looking at or changing playMode.
        if (StreamType.HIGHLIGHT.equals(type)) {
            this.highlightPosition = position;
        } else {
            currentPosition = position;
        }
    }

    public void setUseAccelerometer(final boolean useAccelerometer) {
        this.useAccelerometer = useAccelerometer;
    }

    public StreamType getPlayMode() {
        return this.playMode;
    }

    /**
     * Changes only which slot getPosition and setPosition use; no position value is copied between
     * the slots.
     */
    public void setPlayMode(final StreamType playMode) {
        this.playMode = playMode;
    }

    public PlayerRecordingState getRecordingState() {
        return this.playerRecordingState;
    }

    public void setRecordingState(final PlayerRecordingState recordingState) {
        this.playerRecordingState = recordingState;
    }

    public boolean isPlaybackReady() {
        return this.isPlaybackReady;
    }

    @Override
    public String toString() {
        // Lists only part of the state. Visibility, highlightPosition and the per-control flags do
        // not appear.
        return "PlayerState{" +
                "needProgressRestore=" + needProgressRestore +

                ", playbackState=" + playbackState +

                ", playerRecordingState=" + playerRecordingState +
                ", tagsState=" + tagsState +
                ", useAccelerometer=" + useAccelerometer +
                ", currentPosition=" + currentPosition +
                ", playMode=" + playMode +
                '}';
    }

    public boolean isTagsEnabled() {
        return this.isTagsEnabled;
    }

    /**
     * Mirror of writeToParcel: every read must match the write order and type. Enum ordinals are
     * ints with -1 for null, each boolean is one byte, and positions are longs. Fields not read
     * here, such as isOverlayShown, keep their declared initial values.
     */
    private PlayerState(final Parcel in) {
        int tmpVisibilityState = in.readInt();
        // -1 restores null; an int outside the ControlsVisibility range throws
        // ArrayIndexOutOfBoundsException.
        this.visibilityState = tmpVisibilityState == -1 ? null : ControlsVisibility.values()[tmpVisibilityState];
        this.isPlaybackReady = in.readByte() != 0;
        this.needProgressRestore = in.readByte() != 0;
        int tmpPlaybackState = in.readInt();
        this.playbackState = tmpPlaybackState == -1 ? null : PlaybackState.values()[tmpPlaybackState];
        // Each nested parcelable is read with its own class loader so its CREATOR is found, and a
        // null written by writeParcelable reads back as null.
        this.playerRecordingState = in.readParcelable(PlayerRecordingState.class.getClassLoader());
        this.tagsState = in.readParcelable(TagsState.class.getClassLoader());
        this.useAccelerometer = in.readByte() != 0;
        this.currentPosition = in.readLong();
        this.highlightPosition = in.readLong();
        int tmpPlayMode = in.readInt();
        this.playMode = tmpPlayMode == -1 ? null : StreamType.values()[tmpPlayMode];
        // The flags are read in write order, not declaration order. isPlayEnabled comes last, so a
        // flag added here must go at the same position in writeToParcel.
        this.isControlsLocked = in.readByte() != 0;
        this.isSeekEnabled=in.readByte() != 0;
        this.isPauseEnabled=in.readByte() != 0;
        this.isSwitchEnabled=in.readByte() != 0;
        this.isZoomEnabled=in.readByte() != 0;
        this.isFullscreen=in.readByte() != 0;
        this.isRewindEnabled=in.readByte() != 0;
        this.isForwardEnabled=in.readByte() != 0;
        this.isHighlightActive=in.readByte() != 0;
        this.isAccelerometerActive=in.readByte() != 0;
        this.isRecordingEnabled=in.readByte() != 0;
        this.isTagsEnabled=in.readByte() != 0;
        this.isPlayEnabled=in.readByte() != 0;
    }

    public static final Creator<PlayerState> CREATOR = new Creator<PlayerState>() {
        @Override
        public PlayerState createFromParcel(final Parcel source) {
            return new PlayerState(source);
        }

        @Override
        public PlayerState[] newArray(final int size) {
            return new PlayerState[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        // Each write here is paired with the read at the same position in the Parcel constructor.
        // Changing, inserting or removing one shifts every later field.
        dest.writeInt(this.visibilityState == null ? -1 : this.visibilityState.ordinal());
        // Booleans are written as one byte, 1 or 0; the reader treats any non-zero byte as true.
        dest.writeByte(this.isPlaybackReady ? (byte) 1 : (byte) 0);
        dest.writeByte(this.needProgressRestore ? (byte) 1 : (byte) 0);
        dest.writeInt(this.playbackState == null ? -1 : this.playbackState.ordinal());
        // Nested states are written with the same flags, and null is allowed for either one.
        dest.writeParcelable(this.playerRecordingState, flags);
        dest.writeParcelable(this.tagsState, flags);
        dest.writeByte(this.useAccelerometer ? (byte) 1 : (byte) 0);
        dest.writeLong(this.currentPosition);
        dest.writeLong(this.highlightPosition);
        // A null play mode is written as -1, which the reader turns back into null, so getPosition
        // then uses currentPosition.
        dest.writeInt(this.playMode == null ? -1 : this.playMode.ordinal());
        dest.writeByte(this.isControlsLocked ? (byte) 1 : (byte) 0);
        dest.writeByte(this.isSeekEnabled ? (byte) 1 : (byte) 0);
        dest.writeByte(this.isPauseEnabled ? (byte) 1 : (byte) 0);
        dest.writeByte(this.isSwitchEnabled ? (byte) 1 : (byte) 0);
        dest.writeByte(this.isZoomEnabled ? (byte) 1 : (byte) 0);
        dest.writeByte(this.isFullscreen ? (byte) 1 : (byte) 0);
        dest.writeByte(this.isRewindEnabled ? (byte) 1 : (byte) 0);
        dest.writeByte(this.isForwardEnabled ? (byte) 1 : (byte) 0);
        dest.writeByte(this.isHighlightActive ? (byte) 1 : (byte) 0);
        dest.writeByte(this.isAccelerometerActive ? (byte) 1 : (byte) 0);
        dest.writeByte(this.isRecordingEnabled ? (byte) 1 : (byte) 0);
        dest.writeByte(this.isTagsEnabled ? (byte) 1 : (byte) 0);
        // isPlayEnabled is written last, after the tags flag, matching the last read in the Parcel
        // constructor.
        dest.writeByte(this.isPlayEnabled ? (byte) 1 : (byte) 0);

    }

}

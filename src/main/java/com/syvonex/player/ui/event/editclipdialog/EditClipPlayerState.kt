/*
 * Holds the edit-clip player's UI and playback flags and flattens them into a Parcel as a
 * Parcelable. The controls, share, trim, minimized and autoplay flags sit beside the playback
 * state, position and stream type. writeToParcel and the private Parcel constructor must handle
 * the fields in exactly the same order and types, because Parcel reads are positional. Enums are
 * stored as ordinals, with -1 standing for null. The one-argument constructor also registers the
 * new state on the given EditClipControls, so the controls and whoever built the state share one
 * instance.
 */
package com.syvonex.player.ui.event.editclipdialog

import android.os.Parcel
import android.os.Parcelable
import com.syvonex.player.core.util.SystemUtils
import com.syvonex.player.sdk.StreamType
import com.syvonex.player.ui.event.player.ControlsVisibility
import com.syvonex.player.ui.event.player.PlaybackState

class EditClipPlayerState : Parcelable {

    private val logTag = "EditClipPlayerState"

    var playerTarget: ControlsVisibility? = null

    var controlsEnabled: Boolean = true

    var shareVisible = true

    /**
     * Starts as UNDEFINED; a parcel holding -1 for this slot restores it as null.
     */
    var playbackState: PlaybackState? = PlaybackState.UNDEFINED

    var trimEnabled = true

    var needProgressRestore = false

    var currentPosition: Long = 0

    var playMode: StreamType? = null

    var minimized = false

    var autoPlay = false

    val isPlaying: Boolean
        get() = PlaybackState.PLAYING == playbackState

    val isPaused: Boolean
        get() = PlaybackState.PAUSED == playbackState


    private constructor(`in`: Parcel) {

        // playerTarget is written to the parcel but not restored
        `in`.readInt()

        controlsEnabled = `in`.readByte().toInt() != 0
        needProgressRestore = `in`.readByte().toInt() != 0

        val ordinal = `in`.readInt()
        // Any value other than -1 indexes values(), so reordering the PlaybackState constants
        // changes what an existing parcel decodes to.
        playbackState = if (ordinal == -1) null else PlaybackState.values()[ordinal]

        currentPosition = `in`.readLong()


        val ordinal2 = `in`.readInt()
        playMode = if (ordinal2 == -1) null else StreamType.values()[ordinal2]

        minimized = `in`.readByte().toInt() != 0

        trimEnabled = `in`.readByte().toInt() != 0
        autoPlay = `in`.readByte().toInt() != 0
    }

    /**
     * Only checks that the controls are non-null and does not keep them. Fields other than state
     * and position keep their declared defaults.
     */
    constructor(editClipControls: EditClipControls, state: PlaybackState, currentPosition: Long) {
        SystemUtils.checkNotNull(editClipControls)
        this.playbackState = state
        this.currentPosition = currentPosition
    }

    /**
     * Starts at UNDEFINED with position 0, then installs itself as the controls' playerState.
     */
    constructor(editClipControls: EditClipControls) : this(editClipControls, PlaybackState.UNDEFINED, 0) {
        editClipControls.playerState = this
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        // The write order here is the read order in the private constructor. A field added in one
        // place must be added at the same position in the other.
        dest.writeInt(if (playerTarget == null) -1 else playerTarget!!.ordinal)
        dest.writeByte((if (controlsEnabled) 1 else 0).toByte())
        dest.writeByte((if (needProgressRestore) 1 else 0).toByte())
        dest.writeInt(if (playbackState == null) -1 else playbackState!!.ordinal)
        dest.writeLong(currentPosition)

        dest.writeInt(if (playMode == null) -1 else playMode!!.ordinal)
        dest.writeByte((if (minimized) 1 else 0).toByte())
        dest.writeByte((if (trimEnabled) 1 else 0).toByte())
        dest.writeByte((if (autoPlay) 1 else 0).toByte())


    }

    override fun toString(): String {
        return "EditClipPlayerState{" + "needProgressRestore=" + needProgressRestore + ", playbackState=" + playbackState + ", currentPosition=" + currentPosition + ", playMode=" + playMode + '}'
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Named CREATOR so that Android's Parcelable machinery finds it as the class's static CREATOR
     * field.
     */
    companion object CREATOR : Parcelable.Creator<EditClipPlayerState> {
        override fun createFromParcel(parcel: Parcel): EditClipPlayerState {
            return EditClipPlayerState(parcel)
        }


        override fun newArray(size: Int): Array<EditClipPlayerState?> {
            return arrayOfNulls(size)
        }
    }
}

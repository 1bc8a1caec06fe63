package com.syvonex.player.sdk;

import android.net.Uri;

import com.google.android.exoplayer2.mediacodec.MediaCodecRenderer;

/**
 * This object represents a properties that belongs to the player
 * Contains all information that belongs to the Panorama related playback.
 */
class PlayerStream {
    private boolean muted;
    /**
     * Starts at 0 and changes only through setPosition.
     */
    private long position;

    private final MediaSource info;
    private MediaCodecRenderer renderer;

    private PlayerStream(MediaSource info, MediaCodecRenderer renderer) {
        Preconditions.checkNotNull(info, "Initial stream info can not be null");

        this.info = info;
        // Starts from info.mute. setMuted changes only this copy, never info.mute.
        this.muted = info.mute;
        this.renderer = renderer;
    }

    PlayerStream(MediaSource info) {
        this(info, null);
    }

    /**
     * Optional user-friendly title of the stream
     *
     * @return stream title
     */
    public String getTitle() {
        return info.label;
    }


    public StreamType getStreamType() {
        // The stream type is read from info.options.
        return info.options;
    }

    /**
     * Last remembered stream position
     *
     * @return stored position
     */
    public long getPosition() {
        return position;
    }

    /**
     * Allows to remember the last watched position
     *
     * @param position position to store
     */
    public void setPosition(long position) {
        this.position = position;
    }

    /**
     * Link to the video
     *
     * @return url
     */
    public String getUrl() {
        // Returns info.uri as a string; getUri() gives the Uri.
        return info.uri == null ? null : info.uri.toString();
    }

    /**
     * Link to the video
     *
     * @return uri
     */
    public Uri getUri() {
        return info.uri;
    }

    MediaSource getInitInfo() {
        return info;
    }

    /**
     * Playing the video possible
     *
     * @return true if the stream can be played
     */
    public boolean isAvailable() {
        return info.isPlayable();
    }

    public boolean isLiveStream() {
        // The live flag is read from info.loop.
        return info.loop;
    }

    public void setMuted(boolean muted) {
        this.muted = muted;
    }

    public boolean isMuted() {
        return muted;
    }


    void setInfoEnabled(boolean value) {
        // Changes the MediaSource itself, so anything holding the same info object sees the new
        // value.
        this.info.setReady(value);
    }
}

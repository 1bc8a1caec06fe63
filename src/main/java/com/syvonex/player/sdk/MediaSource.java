package com.syvonex.player.sdk;

import android.net.Uri;

/**
 * Initial info of one stream: its link and type, and whether it may be played. PlayerStream reads
 * the other fields, which keep their defaults unless set.
 */
class MediaSource {
    final Uri uri;
    final StreamType options;
    String label;
    boolean mute;
    boolean loop;
    String userAgent;
    private boolean ready;

    MediaSource(Uri uri, StreamType options) {
        this(uri, options, true);
    }

    MediaSource(Uri uri, StreamType options, boolean ready) {
        this.uri = uri;
        this.options = options;
        this.ready = ready;
    }

    boolean isPlayable() {
        return ready;
    }

    void setReady(boolean ready) {
        this.ready = ready;
    }

    @Override
    public String toString() {
        return "MediaSource{" +
                "uri=" + uri +
                ", type=" + options +
                ", label='" + label + '\'' +
                ", live=" + loop +
                '}';
    }
}

/*
 * Holds a URL or file path together with a flag saying whether it is local. toUri turns it into an
 * Android Uri. equals and hashCode compare both fields, so the same path marked local and marked
 * remote counts as two different sources.
 */
package com.syvonex.player.core.presentation.panorama;

import android.net.Uri;

import java.io.File;

public class MediaSource {
    public final boolean isLocal;
    public final String url;

    public MediaSource(String url, boolean isLocal) {
        this.url = url;
        this.isLocal = isLocal;
    }

    public static Uri toUri(MediaSource mediaSource) {
        return mediaSource == null || mediaSource.url == null ? null
                        : mediaSource.isLocal ? Uri.fromFile(new File(mediaSource.url))
                        : Uri.parse(mediaSource.url);
    }

    public static MediaSource createLocal(String path) {
        return new MediaSource(path, true);
    }


    public static MediaSource createRemote(String path) {
        return new MediaSource(path, false);
    }


    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        MediaSource source = (MediaSource) o;

        if (isLocal != source.isLocal) return false;
        return url != null ? url.equals(source.url) : source.url == null;

    }

    @Override
    public int hashCode() {
        // A null url hashes as 0, which matches equals treating two null urls as equal.
        int result = url != null ? url.hashCode() : 0;
        result = 31 * result + (isLocal ? 1 : 0);
        return result;
    }
}

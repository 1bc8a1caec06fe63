/*
 * Unchecked exception that keeps a MediaFormat in a public final field so the catcher can inspect
 * it.
 */
package com.syvonex.player.sdk.exception;

import android.media.MediaFormat;

public class EncoderInitializationException extends RuntimeException {
    public final MediaFormat format;

    public EncoderInitializationException(MediaFormat format) {
        super();
        this.format = format;
    }
}

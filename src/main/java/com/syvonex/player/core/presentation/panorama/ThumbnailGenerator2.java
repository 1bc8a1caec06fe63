/*
 * Pulls one still frame per requested time out of a single video and writes each as a PNG, all on
 * the thread that calls generate. stopGenerating and setCallback may be called from another
 * thread, which is why the fields they write are volatile.
 */
package com.syvonex.player.core.presentation.panorama;

import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Takes the frame at each thumbnail's time from one video, saves it as PNG to the thumbnail's file
 * and reports it. Runs on the calling thread; stopGenerating ends it before the next frame.
 */
public class ThumbnailGenerator2 {
    private final File videoFile;
    private volatile FrameCallback callback;
    private StatusListener statusListener;
    private volatile boolean stopped;

    public ThumbnailGenerator2(File videoFile) {
        this.videoFile = videoFile;
    }

    public void setCallback(FrameCallback callback) {
        this.callback = callback;
    }

    public void setStatusListener(StatusListener statusListener) {
        this.statusListener = statusListener;
    }

    public void stopGenerating() {
        stopped = true;
    }

    public void generate(List<ThumbnailInfo> thumbnails) {
        // Cleared at the start, so a stop requested before generate runs is lost.
        stopped = false;
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(videoFile.getAbsolutePath());
            for (ThumbnailInfo thumbnail : thumbnails) {
                if (stopped) break;
                // The retriever takes microseconds: 1500 ms becomes 1,500,000.
                Bitmap frame = retriever.getFrameAtTime(TimeUnit.MILLISECONDS.toMicros(thumbnail.timeMs));
                FileOutputStream out = new FileOutputStream(thumbnail.file);
                try {
                    frame.compress(Bitmap.CompressFormat.PNG, 100, out);
                } finally {
                    out.close();
                }
                // Read once into a local so a concurrent setCallback cannot null it between check
                // and call.
                FrameCallback frameCallback = callback;
                if (frameCallback != null) frameCallback.onFrameSaved(frame, thumbnail.file);
            }
        } catch (Exception e) {
            // Any exception ends the whole run; later thumbnails are not attempted.
            FrameCallback frameCallback = callback;
            if (frameCallback != null) frameCallback.onError(e);
        } finally {
            try {
                // release is declared to throw IOException here; a failure is ignored, so cleanup
                // never replaces an earlier error.
                retriever.release();
            } catch (IOException ignored) {
            }
        }
    }

    public interface FrameCallback {
        void onFrameSaved(Bitmap bmp, File file);

        void onError(Exception ex);
    }

    public interface StatusListener {
    }
}

/*
 * Produces one thumbnail for a video file at the midpoint of a time range and keeps it in a
 * BitmapCache. onAttach first checks whether the cache still holds the bitmap, stored under the
 * same key as this file's absolute path. If so, it reports the thumbnail list at once. Otherwise
 * it clears the entries and starts a worker thread. The worker polls MediaExtractor until the file
 * shows tracks, arms a timeout on a Handler, and hands the ThumbnailInfo list to
 * ThumbnailGenerator2, whose frame callback fills the cache and signals the ThumbnailCallback.
 * onDetach detaches the callbacks, stops generation and removes the cached entries.
 */
package com.syvonex.player.core.presentation.panorama;

import android.graphics.Bitmap;
import android.media.MediaExtractor;
import android.os.Handler;
import android.util.Log;

import com.syvonex.player.core.BitmapCache;
import com.syvonex.player.core.presentation.Presenter;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class ThumbnailGenerator implements Presenter {
    private static SimpleDateFormat TIMESTAMP_FORMAT = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault());
    private static final String TAG = "a";
    static String getTag(){return TAG;}

    private final File videoFile;
    private BitmapCache cache;
    private ThumbnailGenerator2 extractor;
    private ThumbnailCallback callback;
    /**
     * Fixed at one. The check, clear and save loops all count up to it, and the constructor adds
     * exactly one ThumbnailInfo.
     */
    private final int thumbnailCount = 1;
    private final List<ThumbnailInfo> thumbnails = new ArrayList<>();
    /**
     * Counts the 500 ms waits made while the file reports no tracks. It is reset on each uncached
     * attach.
     */
    private int retryCount = 0;
    /**
     * Index of the next cache slot to fill. Reaching thumbnailCount triggers onThumbnailsReady.
     */
    private int savedCount = 0;
    private ThumbnailListener listener;
    private Handler mainHandler;
    private Runnable timeoutRunnable;
    /**
     * Cache key for a slot, so index 0 gives "thumbnail_0". The same key holds the bitmap through
     * put and the source file path through store.
     */
    public static String thumbnailKey(int index) {
        return "thumbnail_" + index;
    }

    public ThumbnailGenerator(BitmapCache cache, File videoFile,
                              long startTimeMs, long endTimeMs, ThumbnailCallback thumbnailCallback) {
        this.videoFile = videoFile;
        this.callback = thumbnailCallback;
        this.cache = cache;
        this.extractor = new ThumbnailGenerator2(videoFile);
        // The middle of the range: start 10000 and end 30000 give 20000.
        long avgTimeMs = startTimeMs + (endTimeMs - startTimeMs) / 2L;
        final String parent = videoFile.getParent();
        // Keeps the text after the last backslash of the parent path as a relative folder. If
        // there is no backslash, lastIndexOf returns -1 and the whole parent path is kept.
        File outputFolder = new File(parent.substring(parent.lastIndexOf("\\") + 1, parent.length()));
        final String timestamp = TIMESTAMP_FORMAT.format(new Date());
        File thumbnailFile = new File(outputFolder, "thumbnail_" + timestamp + ".png");
        thumbnails.add(new ThumbnailInfo(thumbnailFile, avgTimeMs));
    }

    @Override
    public void onDetach() {
        extractor.setCallback(null);
        extractor.setStatusListener(null);

        extractor.stopGenerating();
        clearThumbnails();
        System.gc();
    }

    @Override
    public void onAttach() {
        boolean cached = true;
        for (int i = 0; i < thumbnailCount; ++i) {

            String key = thumbnailKey(i);
            // A slot counts as cached only if the stored path equals this file's absolute path and
            // the bitmap is still present. A different video that reuses the keys therefore forces
            // a new extraction.
            cached = videoFile.getAbsolutePath().equals(cache.lookup(key)) && cache.get(key) != null;
            if (!cached)
                break;
        }
        if (cached) {
            // On a cache hit the callback runs on the calling thread, and no worker or Handler is
            // created.
            if (callback != null)
                callback.onThumbnailsReady(thumbnails);
        }else{
            clearThumbnails();

            // Bound to the thread that calls onAttach. It is created before the worker starts
            // because extractFrames posts the timeout to it and the frame callback removes it.
            mainHandler = new Handler();
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        retryCount = 0;
                        savedCount = 0;
                        extractFrames();
                    } catch (IOException e) {
                        e.printStackTrace();
                        // An IOException from setDataSource lands here on the worker thread, so
                        // the error callback runs off the Handler's thread.
                        if (callback != null) callback.onThumbnailError();
                    }
                }
            }).start();
        }
    }

    private void clearThumbnails() {
        for (int i = 0; i < thumbnailCount; ++i) {
            cache.remove(thumbnailKey(i));
        }
        System.gc();
    }




    private void extractFrames() throws IOException {
        // A separate extractor used only to probe the track count. It is released in finally
        // before any retry.
        MediaExtractor extractor = new MediaExtractor();
        int trackCount;
        try {
            extractor.setDataSource(videoFile.getAbsolutePath());
            trackCount = extractor.getTrackCount();
        } finally {
            extractor.release();
        }
        // Allows up to ten retries 500 ms apart, about five seconds, while the file shows zero
        // tracks. Each retry recurses and then returns, so only the innermost call arms the
        // timeout and starts generation. After ten failures, or an interrupted sleep, execution
        // falls through and proceeds anyway.
        if(0== trackCount && retryCount < 10){
            Log.d(TAG, "Extractor is not initiated correctly yet. Wait 500 ms before next attempt.. Attempt#"+retryCount);
            ++retryCount;
            try {
                Thread.sleep(500);

                extractFrames();
                return;
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

        }
        timeoutRunnable = new Runnable() {
            @Override
            public void run() {
                Log.d(ThumbnailGenerator.getTag(), "Generating thumbnails timeout..");
                onTimeout();
            }
        };
        this.extractor.setCallback(new ThumbnailGenerator2.FrameCallback() {
            @Override
            public void onFrameSaved(Bitmap bmp, File file) {
                // The bitmap and the file path share one key, which is exactly what onAttach
                // checks before accepting the cache.
                cache.put(thumbnailKey(savedCount), bmp);
                cache.store(thumbnailKey(savedCount), videoFile.getAbsolutePath());
                savedCount++;
                if (savedCount == thumbnailCount && callback != null) {
                    callback.onThumbnailsReady(thumbnails);
                    mainHandler.removeCallbacks(timeoutRunnable);
                }
            }

            @Override
            public void onError(Exception ex) {
                if (callback != null) callback.onThumbnailError();
                mainHandler.removeCallbacks(timeoutRunnable);
            }
        });

        // If no frame or error arrives within 3000 ms, onTimeout stops the generator. No
        // ThumbnailCallback method is invoked on timeout.
        mainHandler.postDelayed(timeoutRunnable, 3000);

        this.extractor.generate(thumbnails);
    }

    private synchronized void onTimeout() {
        mainHandler.removeCallbacks(timeoutRunnable);
        extractor.stopGenerating();
    }

    public void setListener(ThumbnailListener listener) {
        this.listener = listener;
        extractor.setStatusListener(new ThumbnailGenerator2.StatusListener() {
        });
    }

    public void setCallback(ThumbnailCallback callback) {
        this.callback = callback;
    }

    public interface ThumbnailCallback {
        void onThumbnailsReady(List<ThumbnailInfo> thumbnails);

        void onThumbnailError();
    }

    public interface ThumbnailListener {

    }
}

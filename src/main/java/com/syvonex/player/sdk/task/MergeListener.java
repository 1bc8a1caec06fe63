/*
 * Callbacks through which ClipMerger reports cancellation, errors, progress, completion with an
 * output path, and finish.
 */
package com.syvonex.player.sdk.task;

public interface MergeListener {
    void onCancelled();

    void onError(Exception e);

    void onProgress(final int progress);

    void onComplete(String outputPath);

    void onFinished();
}

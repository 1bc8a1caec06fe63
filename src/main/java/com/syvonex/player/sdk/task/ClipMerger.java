/*
 * Runs a Concatenator on an AsyncTask background thread to join the given input paths into one
 * output file, and reports the outcome to a MergeListener. doInBackground hands the paths to
 * concatenate, which builds the Concatenator, wires its callbacks and starts it. Progress travels
 * through publishProgress, onProgressUpdate and onProgress. The final result arrives through
 * onPostExecute and onSuccess unless the task was cancelled, in which case onCancelled also
 * cancels the Concatenator.
 */
package com.syvonex.player.sdk.task;

import android.os.AsyncTask;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ClipMerger extends AsyncTask<String, Integer, String> {
    public static final String TAG = "b";

    private final String outputPath;
    private MergeListener listener;
    private Concatenator concatenator;

    public ClipMerger(MergeListener listener, String output) {
        this.listener = listener;
        this.outputPath = output;
    }

    @Override
    protected void onPreExecute() {
    }

    protected String concatenate(String... rawFiles) {
        // A null or empty argument list reports an IllegalArgumentException to the listener and
        // returns null as the task result, without building a Concatenator.
        if (rawFiles == null || rawFiles.length < 1) {
            if (listener != null) {
                listener.onError(new IllegalArgumentException("Please provide at least 1 file paths. "));
            }
            return null;
        }
        List<String> sourceFiles = new ArrayList<>(Arrays.asList(rawFiles));
        try {
            concatenator = new Concatenator(sourceFiles, new File(outputPath), 1);
            concatenator.setListener(new Concatenator.ConcatenatorListener() {
                @Override
                public void onProgress(int progress) {
                    // publishProgress passes the value to onProgressUpdate on the main thread,
                    // whatever thread the Concatenator reports from.
                    publishProgress(progress);
                }

                @Override
                public void onFinished() {
                    // This is forwarded directly rather than through publishProgress, so it runs
                    // on the thread the Concatenator calls it from.
                    if (listener != null) {
                        listener.onFinished();
                    }
                }
            });
            concatenator.start();
        } catch (Exception e) {
            e.printStackTrace();
            // Once the task is cancelled, errors are still printed but no longer reported to the
            // listener.
            if (listener != null && !isCancelled()) {
                listener.onError(e);
            }
        }
        return outputPath;
    }

    @Override
    protected String doInBackground(String... params) {
        return concatenate(params);
    }

    @Override
    protected void onCancelled() {
        if (concatenator != null) {
            concatenator.cancel();
        }
        if (listener != null) {
            listener.onCancelled();
        }
    }

    @Override
    protected void onPostExecute(String path) {
        onSuccess(path);
    }

    protected void onSuccess(String path) {
        if (listener != null && !isCancelled()) {
            listener.onComplete(path);
        }
    }

    @Override
    protected void onProgressUpdate(Integer... progress) {
        onProgress(progress);
    }

    protected void onProgress(Integer... progress) {
        if (listener != null) {
            listener.onProgress(progress[0]);
        }
    }
}

/*
 * Owns a MuxerEncoder on a dedicated Looper thread and serialises work on it through a Handler.
 * The constructor starts the thread and blocks until run() has created the handler, so requests
 * sent afterwards have a target. sendPosition posts a message that makes the thread drain the
 * encoder up to that position. requestStop posts a message that does a final drain, releases the
 * encoder and quits the looper, after which run() clears its state.
 */
package com.syvonex.player.sdk;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import java.lang.ref.WeakReference;

/**
 * Forwards drain and stop requests for a {@link MuxerEncoder} to a dedicated looper thread.
 */
public class MovieEncoder implements Runnable {
    private static final String TAG = MovieEncoder.class.getSimpleName();
    private boolean running;
    /**
     * Guards running, ready and handler, and is the monitor the constructor waits on.
     */
    private Object lock = new Object();
    private boolean ready;

    private MuxerEncoder output;
    private volatile EncoderHandler handler;

    public MovieEncoder(MuxerEncoder output) {
        Log.d(TAG, "Encoder: startRecording()");

        this.output = output;

        synchronized (lock) {
            if (running) {
                Log.w(TAG, "Encoder thread already running");
                return;
            }
            running = true;
            new Thread(this, "TextureMovieEncoder").start();
            // ready is rechecked after each wakeup, so the constructor never returns before the
            // handler exists; interrupts are ignored.
            while (!ready) {
                try {
                    lock.wait();
                } catch (InterruptedException ie) {
                    // ignore
                }
            }
        }
    }

    /**
     * Sends the current position to the encoder thread.
     */
    public void sendPosition(long position) {
        EncoderHandler h;
        // Before the thread is ready or after it exits, the position is dropped; the message
        // itself is sent outside the lock.
        synchronized (lock) {
            if (!ready) {
                return;
            }
            h = handler;
        }
        Message m = h.obtainMessage(EncoderHandler.MSG_POSITION);
        Bundle data = new Bundle();
        data.putLong("POSITION", position);
        m.setData(data);

        h.sendMessage(m);
    }

    @Override
    public void run() {
        // Establish a Looper for this thread, and define a Handler for it.
        Looper.prepare();
        // Created after Looper.prepare so it binds to this thread's looper.
        synchronized (lock) {
            handler = new EncoderHandler(this);
            ready = true;
            lock.notify();
        }
        Looper.loop();

        Log.d(TAG, "Encoder thread exiting");
        // Cleared under the lock so a later sendPosition sees ready false and returns.
        synchronized (lock) {
            running = false;
            ready = false;
            handler = null;
        }
    }

    /**
     * Asks the encoder thread to finish recording and quit its Looper.
     */
    public void requestStop() {
        handler.sendMessage(handler.obtainMessage(EncoderHandler.MSG_STOP_RECORDING));
    }

    /**
     * Handles encoder state change requests.  The handler is created on the encoder thread.
     */
    private static class EncoderHandler extends Handler {
        private static final int MSG_STOP_RECORDING = 1;
        private static final int MSG_POSITION = 2;

        /**
         * Weak so queued messages do not keep the MovieEncoder alive; once it is collected,
         * messages are logged and dropped.
         */
        private WeakReference<MovieEncoder> encoderRef;

        public EncoderHandler(MovieEncoder encoder) {
            encoderRef = new WeakReference<MovieEncoder>(encoder);
        }

        @Override  // runs on encoder thread
        public void handleMessage(Message inputMessage) {
            int what = inputMessage.what;
            Object obj = inputMessage.obj;

            MovieEncoder encoder = encoderRef.get();
            if (encoder == null) {
                Log.w(TAG, "EncoderHandler.handleMessage: encoder is null");
                return;
            }

            switch (what) {
                case MSG_POSITION:
                    encoder.handlePosition(inputMessage.getData().getLong("POSITION"));
                    break;
                case MSG_STOP_RECORDING:
                    encoder.handleStopRecording();
                    // Runs after the final drain and release; quit discards any messages still
                    // queued, and run() then resets its state.
                    Looper.myLooper().quit();
                    break;
                default:
                    throw new RuntimeException("Unhandled msg what=" + what);
            }
        }
    }

    /**
     * Drains pending encoder output up to the given position.
     */
    private void handlePosition(long position) {

        output.drainEncoder(position, false);
    }

    private void handleStopRecording() {
        Log.d(TAG, "handleStopRecording");
        output.drainEncoder(-1, true);
        output.release();
    }
}

/*
 * Measures playback time for one StreamType at a time using repeating Handler ticks. start zeroes
 * every stream and schedules a tick that adds one interval to the current stream and reports its
 * whole seconds to the listener. stop adds the time since the last tick and cancels the tick.
 */
package com.syvonex.player.sdk;

import android.os.Handler;
import android.util.Log;

import java.util.HashMap;
import java.util.concurrent.TimeUnit;

public class PlaybackTimer {

    public static final String TAG = PlaybackTimer.class.getSimpleName();

    public interface ProgressListener {
        void onTick(StreamType stream, long elapsedSeconds);
    }

    /**
     * Every StreamType is pre-filled with 0, so unboxing get calls for enum keys never hit null.
     */
    private HashMap<StreamType, Long> accumulatedMillis = new HashMap<>();
    /**
     * 0 means no tick since start or the last stop.
     */
    private HashMap<StreamType, Long> lastTickMillis = new HashMap<>();

    private StreamType currentMode;
    private final long intervalMillis;
    /**
     * Binds to the constructing thread's Looper; ticks and listener calls run there.
     */
    private final Handler handler = new Handler();
    private ProgressListener listener;
    private boolean running;

    public PlaybackTimer(long intervalSeconds) {
        this.intervalMillis = TimeUnit.SECONDS.toMillis(intervalSeconds);
        for (StreamType value : StreamType.values()) {
            accumulatedMillis.put(value, 0L);
            lastTickMillis.put(value, 0L);
        }
    }

    public void setListener(ProgressListener listener) {
        this.listener = listener;
    }

    /**
     * Truncates, so 12,500 ms gives 12; a key not in the map, such as null, gives -1.
     */
    public long getSeconds(StreamType mode) {
        if (accumulatedMillis.containsKey(mode)) {
            return TimeUnit.MILLISECONDS.toSeconds(accumulatedMillis.get(mode));
        }
        return -1;
    }

    public void reset() {
        stop();
        for (StreamType value : StreamType.values()) {
            accumulatedMillis.put(value, 0L);
        }
    }

    /**
     * A running session is folded in by stop, but the loop below then zeroes all totals, so each
     * start counts from zero.
     */
    public void start(StreamType mode) {
        if (running) {
            stop();
        }
        running = true;
        long currentTime = System.currentTimeMillis();
        Log.d(TAG, "start:" + mode + ". startTime:" + currentTime );
        for (StreamType value : StreamType.values()) {
            accumulatedMillis.put(value, 0L);
            lastTickMillis.put(value, 0L);
        }
        currentMode = mode;
        handler.postDelayed(tickTask, intervalMillis);
    }

    public void stop() {
        if (running) {
            long lastTime = lastTickMillis.get(currentMode);
            long currentTime = System.currentTimeMillis();
            Log.d(TAG, "stop: lastTime:" + lastTime + ". currentTime:" + currentTime);
            // Partial time counts only after a tick. With a 5 s interval, ticks at 5 s and 10 s
            // give 10,000 ms and a stop at 12 s adds 2,000; a stop at 3 s adds nothing.
            if (lastTime > 0) {
                long delta = currentTime - lastTime;
                lastTickMillis.put(currentMode, 0L);
                long value = accumulatedMillis.get(currentMode) + delta;
                Log.d(TAG, "SDK: stop: delta:" + delta + ". value:" + value);
                accumulatedMillis.put(currentMode, value);
            }
            handler.removeCallbacks(tickTask);
            running = false;
        }
    }

    private Runnable tickTask = new Runnable() {
        @Override
        public void run() {
            if (!running) {
                return;
            }
            long value = accumulatedMillis.get(currentMode);
            accumulatedMillis.put(currentMode, value + intervalMillis);
            lastTickMillis.put(currentMode, System.currentTimeMillis());
            if (listener != null) {
                listener.onTick(currentMode, getSeconds(currentMode));
            }
            handler.postDelayed(this, intervalMillis);
        }
    };
}

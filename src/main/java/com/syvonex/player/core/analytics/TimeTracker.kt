/*
 * Measures how long playback stays in each stream type. start picks the current mode and schedules
 * a repeating tick on the handler. Each tick adds one whole interval to that mode, restarts its
 * segment and reports the total seconds to the listener. stop adds the partial segment since the
 * last tick and cancels the tick, and reset also zeroes all totals. start, stop and reset are
 * synchronized on the tracker, and the tick locks the same monitor.
 */
package com.syvonex.player.core.analytics

import android.os.Handler
import android.util.Log
import com.syvonex.player.sdk.StreamType
import java.util.concurrent.TimeUnit

/**
 * Tracks the time spent in the current mode, notifying the listener
 * after each fixed interval.
 * When it stops, it adds the elapsed time of the current segment to the mode
 * if the segment was started.
 */
class TimeTracker @JvmOverloads constructor(intervalSeconds: Long,
                  private val handler: Handler = Handler()) {

    /**
     * Example: intervalSeconds 10 gives 10000. Starting at 0 ms, the tick at 10000 ms makes the
     * total 10000, and stopping at 13500 ms adds 3500, so getSeconds returns 13.
     */
    private val intervalMillis: Long = TimeUnit.SECONDS.toMillis(intervalSeconds)
    private val segmentStartTimes = HashMap<StreamType, Long>()
    private val accumulatedTimes = HashMap<StreamType, Long>()
    private var currentMode: StreamType? = null
    private var listener: TimeChangedListener? = null

    @Volatile
    private var running: Boolean = false

    private val tickRunnable = object : Runnable {
        override fun run() {
            synchronized(this@TimeTracker) {
                // A tick that was waiting on the lock while stop ran exits here without adding
                // time or rescheduling.
                if (!running) return@run

                // add one interval to the current mode
                accumulatedTimes[currentMode!!]?.let {
                    accumulatedTimes[currentMode!!] = it + intervalMillis
                }
                // start a new segment
                segmentStartTimes[currentMode!!] = System.currentTimeMillis()
                listener?.onTimeChanged(currentMode!!, getSeconds(currentMode!!))
                handler.postDelayed(this, intervalMillis)
            }
        }
    }

    init {
        StreamType.values().forEach {
            accumulatedTimes[it] = 0L
            segmentStartTimes[it] = 0L
        }
    }

    fun getSeconds(mode: StreamType): Long = TimeUnit.MILLISECONDS.toSeconds(getMillis(mode))

    fun getMillis(mode: StreamType): Long = accumulatedTimes[mode] ?: -1

    @Synchronized
    fun reset() {
        // stop runs first so the open segment is added before the totals are cleared and no tick
        // remains scheduled.
        stop()
        StreamType.values().forEach {
            accumulatedTimes[it] = 0L
        }
    }

    fun setTimeChangedListener(timeChangedListener: TimeChangedListener) {
        this.listener = timeChangedListener
    }

    /**
     * Starts tracking [mode], stopping any running tracking first.
     */
    @Synchronized
    fun start(mode: StreamType) {
        if (running) {
            stop()
        }
        running = true
        val startTime = System.currentTimeMillis()
        Log.d("TimeTracker", "start:$mode. startTime:$startTime")
        // Every mode's segment start is set, though only the current mode's is read by stop and
        // the tick.
        StreamType.values().forEach {
            segmentStartTimes[it] = startTime
        }
        currentMode = mode
        handler.postDelayed(tickRunnable, intervalMillis)
    }

    @Synchronized
    fun stop() {
        if (!running) return
        val lastTime = segmentStartTimes[currentMode!!]
        lastTime?.let {
            val currentTime = System.currentTimeMillis()
            Log.d("TimeTracker", "stop: lastTime:$lastTime. currentTime:$currentTime")
            if (lastTime > 0) {
                val delta = currentTime - lastTime
                segmentStartTimes[currentMode!!] = 0L // mark the segment of the current mode as closed
                var value = accumulatedTimes[currentMode!!]
                value = if (value != null) value + delta else delta
                Log.d("TimeTracker", "stop: delta:$delta. value:$value")
                accumulatedTimes[currentMode!!] = value
            }
        }
        handler.removeCallbacks(tickRunnable)
        running = false
    }

    interface TimeChangedListener {
        fun onTimeChanged(mode: StreamType, seconds: Long)
    }

    companion object {
    }
}

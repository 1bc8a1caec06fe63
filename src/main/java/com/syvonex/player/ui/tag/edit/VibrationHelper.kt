/*
 * Plays a short vibration, on API 26+ a 30 ms one-shot with amplitude 50, otherwise the deprecated
 * 30 ms call, skipping devices without a vibrator and any call within 100 ms of the previous one.
 */
package com.syvonex.player.ui.tag.edit

import android.content.Context
import android.os.Build
import android.os.VibrationEffect
import android.os.Vibrator

class VibrationHelper(context: Context) {
    private val vibrator = context.getSystemService(Context.VIBRATOR_SERVICE) as Vibrator?

    private val effect by lazy {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            VibrationEffect.createOneShot(30, 50)
        } else {
            null
        }
    }
    /**
     * Starts at construction time, so calls in the first 100 ms are skipped too.
     */
    private var lastVibrationMillis = System.currentTimeMillis()

    fun vibrate() {
        val v = vibrator ?: return

        if (!v.hasVibrator()) {
            return
        }

        if (System.currentTimeMillis() < lastVibrationMillis + 100) {
            return
        }

        v.cancel()
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            v.vibrate(effect)
        } else {
            @Suppress("DEPRECATION")
            v.vibrate(30)
        }

        lastVibrationMillis = System.currentTimeMillis()
    }

    companion object
}

/*
 * Turns accelerometer readings into counted shake gestures for one listener. start registers this
 * object with the SensorManager at the fastest rate, and stop unregisters it. Between those calls,
 * each reading's total acceleration in units of Earth gravity is compared with the threshold.
 * Readings above it advance a shake count, which is reset after a pause or whenever the listener
 * asks.
 */
package com.syvonex.player.sdk.vr;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

class HeadTracker implements SensorEventListener {
    private HeadTrackerListener listener;
    private Sensor sensor;
    private float threshold = 1.2f; // gForce

    private long lastShakeTime;
    private int shakeCount;
    private SensorManager sensorManager;

    public void setListener(HeadTrackerListener listener) {
        this.listener = listener;
    }

    public void setThreshold(float threshold) {
        this.threshold = threshold;
    }

    public boolean start(SensorManager sensorManager) {
        this.sensorManager = sensorManager;
        // If a sensor is already registered, the existing registration is kept and success is
        // reported without registering twice.
        if (sensor != null) return true;
        sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        if (sensor != null) {
            this.sensorManager = sensorManager;
            sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_FASTEST);
        }
        // Returns false when the device has no accelerometer; nothing is registered in that case.
        return sensor != null;
    }

    public void stop() {
        if (sensorManager != null) {
            sensorManager.unregisterListener(this);
        }
        // Clearing the sensor lets a later start call register again.
        sensor = null;
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        if (listener == null) {
            return;
        }

        float x = event.values[0];
        float y = event.values[1];
        float z = event.values[2];

        // Dividing by GRAVITY_EARTH puts each axis in g units; with the default 1.2 threshold, a
        // reading of (0, 0, 12.0) m/s² gives about 1.22 g and counts as a shake.
        float gX = x / SensorManager.GRAVITY_EARTH;
        float gY = y / SensorManager.GRAVITY_EARTH;
        float gZ = z / SensorManager.GRAVITY_EARTH;

        // gForce will be close to 1 when there is no movement.
        // Calculate the current g-force.
        float gForce = (float) Math.sqrt(gX * gX + gY * gY + gZ * gZ);

        if (gForce > this.threshold) {
            final long now = System.currentTimeMillis();
            // Ignore shake events too close to each other
            if (lastShakeTime + 100 > now) {
                return;
            }

            // Reset the shake count after 1000 ms
            // Set the current shake time.
            if (lastShakeTime + 1000 < now) {
                shakeCount = 0;
            }
            lastShakeTime = now;

            // Increase the shake count
            shakeCount++;

            // The listener receives the count including this shake and returns true to start
            // counting over.
            boolean reset = listener.onShake(shakeCount);
            // Reset the shake count when listener returns true.
            if (reset) {
                shakeCount = 0;
            }
        }
    }

    public interface HeadTrackerListener {
        boolean onShake(int shakeCount);
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}

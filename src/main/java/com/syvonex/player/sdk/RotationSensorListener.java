/*
 * Listens to the game rotation vector sensor at the fastest rate and skips early samples until the
 * reading first changes, then skips five more. After that, each sample becomes a 3x3 rotation
 * matrix that is passed as doubles to the RotationListener. Call start to register the listener
 * and stop to unregister it; pause drops events without unregistering. The first matrix after
 * start, pause or resume is sent with reset=true.
 */
package com.syvonex.player.sdk;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.util.Log;

import java.util.List;

/**
 * Listens for rotation matrix from the sensor
 */
class RotationSensorListener implements SensorEventListener {
	private static final String TAG = "n";
	/**
	 * Holds the four rotation vector components last seen before a change was detected, for
	 * comparison with the next event.
	 */
	private final float[] lastValues = new float[4];
	private float[] angles = new float[3];
	private SensorManager sensorManager;
	private Sensor sensor;
	private Context context;
	private RotationListener listener;

	private boolean changeDetected = false;
	/**
	 * Counts samples up while waiting for a change, then is set to five and counted down as the
	 * settling wait.
	 */
	private int sampleCount = 0;
	private boolean paused = false;
	/**
	 * Held per instance. A pause, resume or start on this instance makes its next dispatch carry
	 * reset=true.
	 */
	private boolean firstUpdate = true;
	private boolean started = false;

	interface RotationListener {
		void onRotationChanged(double[] rotation, boolean reset);
	}

	public RotationSensorListener(Context context, RotationListener listener) {
		this.context = context;
		this.listener = listener;
		sensorManager = (SensorManager)context.getSystemService(Context.SENSOR_SERVICE);

		Log.w(TAG, "New Instance - NavigationSensor created");
	}

	public boolean isPaused() {
		synchronized(this) {
			return paused;
		}
	}
	public boolean isStarted() {
		return this.started;
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		if (paused) return;
		if (event.sensor.getType() != Sensor.TYPE_GAME_ROTATION_VECTOR) {
			return;
		}

		// 2nd filter, to avoid calibration mode
		if (!filterEvent(event)) {
			return;
		}

		// A nine-element array makes getRotationMatrixFromVector write a 3x3 matrix rather than a
		// 4x4 one.
		float[] rotMatr = new float[9];
		// Get rotation matrix
		SensorManager.getRotationMatrixFromVector(rotMatr, event.values);
		dispatchRotation(rotMatr, firstUpdate);
	}

	public void pause() {
		synchronized(this) {
			paused = true;
			firstUpdate = true;
		}
	}

	public void resume() {
		synchronized(this) {
			paused = false;
			firstUpdate = true;
		}
	}

	/**
	 * Returns false if the listener is already started or the device has no
	 * TYPE_GAME_ROTATION_VECTOR sensor. On success it also clears changeDetected, so the skip
	 * filter runs again from the start.
	 */
	public synchronized boolean start() {
		if (this.started) {
			Log.e(TAG," Critical error!!!. Cant start two sensor instances. Close previous first");
			return false; // Reentrant protection. To avoid two listeners coexists
		}
		if (hasSensor(Sensor.TYPE_GAME_ROTATION_VECTOR)) {
			Log.d(TAG," Sensor is started ");
            this.started = true;
			firstUpdate = true;
			changeDetected = false;
			sensor = sensorManager.getDefaultSensor(Sensor.TYPE_GAME_ROTATION_VECTOR);
			sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_FASTEST);
			return true;
		}

		return false;
	}

	public void stop() {
        // Clears started so start can register again later; paused is left as it was.
        if (sensorManager != null) {//Guard against NPE
            Log.d(TAG, "Sensor is stopped sensorManager=" + sensorManager.hashCode());
            this.started = false;
            sensorManager.unregisterListener(this);
        }
	}

	/**
	 *  Watches for altering values before go for rotation decomposition
	 */
	private boolean filterEvent(SensorEvent event) {
		// Wait for something changed
		if (!changeDetected) {
			// The first five samples (count 0 to 4) are only stored. From the sixth on, any
			// component that differs from the stored values sets changeDetected and starts a
			// five-sample countdown; those five samples are then dropped without being compared.
			if (sampleCount++ > 4) {
				if (event.values[0] != lastValues[0] | event.values[1] != lastValues[1] |
						event.values[2] != lastValues[2] | event.values[3] != lastValues[3]) {
					changeDetected = true;
					sampleCount = 5;
					return false;
				}
			}
            lastValues[0] = event.values[0];
            lastValues[1] = event.values[1];
            lastValues[2] = event.values[2];
            lastValues[3] = event.values[3];
            return false;
		} else if (changeDetected && sampleCount > 0) {
			sampleCount--; // wait for 5 samples stable
			return false;
		}

		return true;
	}

	private boolean hasSensor(int type) {
		List<Sensor> sensors = sensorManager.getSensorList(Sensor.TYPE_ALL);
		for(Sensor sensor : sensors) {
			if (sensor.getType() == type)
				return true;
		}
		return false;
	}

	private void dispatchRotation(float[] event, boolean reset) {
		double[] matrix = new double[event.length];
		for(int i=0;i<event.length;i++) {
			matrix[i] = event[i];
		}

		listener.onRotationChanged(matrix, reset);
		// Cleared after the call, so only the first dispatched matrix after start, pause or resume
		// carries reset=true.
		firstUpdate = false;
	}
}

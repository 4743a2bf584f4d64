/*
 * Combines accelerometer and magnetometer readings into a compass azimuth in degrees and passes it
 * to an OrientationCallback whenever it moves more than 5 degrees from the last reported value. A
 * caller constructs the listener with a context, sets a callback and calls registerSensors, after
 * which the sensor manager delivers readings to onSensorChanged.
 */
package com.quavevan.ihere;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import com.talreza.generalutil.Logger;

/**
 * 监听方向传感器，方位角变化超过5度时回调
 * 
 */
public class OrientationListener implements SensorEventListener {

	private OrientationCallback callback;
	private SensorManager sensorManager;
	private Context context;

	float[] accelValues = new float[3];
	float[] magnetValues = new float[3];

	/**
	 * Starts at 0, so the first report happens only once the azimuth differs from 0 by more than 5
	 * degrees.
	 */
	private float lastAzimuth;

	public OrientationListener(Context context) {
		this.context = context;
	}

	public void registerSensors() {
		sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
		Sensor accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		Sensor magnetic = sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
		// Registers only when both sensors exist; otherwise it logs an error and onSensorChanged
		// is never called.
		if (sensorManager != null && accelerometer != null && magnetic != null) {

			sensorManager.registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_GAME);

			sensorManager.registerListener(this, magnetic, SensorManager.SENSOR_DELAY_GAME);
		} else {
			Logger.error(null, "获取不到需要的传感器");
		}
	}

	public void setCallback(OrientationCallback callback) {
		this.callback = callback;
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
			// Copied because the framework may reuse the event's values array for later events.
			accelValues = event.values.clone();
		} else if (event.sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD) {
			magnetValues = event.values.clone();
		}
		float[] R = new float[9];
		float[] values = new float[3];
		SensorManager.getRotationMatrix(R, null, accelValues, magnetValues);
		SensorManager.getOrientation(R, values);

		// values[0] is the azimuth in radians, so this lies in -180..180; going from 170 to -175
		// gives a difference of 345 and is reported, although the heading turned only 15 degrees.
		float azimuth = (float) Math.toDegrees(values[0]);
		if (Math.abs(azimuth - lastAzimuth) > 5) {
			if (callback != null) {
				callback.onOrientationChanged(azimuth);
			}
			// Updated only when a report is made, so small changes add up: two steps of 3 degrees
			// add up to a 6-degree change and trigger a report.
			lastAzimuth = azimuth;
		}
	}

	public interface OrientationCallback {
		public void onOrientationChanged(float azimuth);
	}
}

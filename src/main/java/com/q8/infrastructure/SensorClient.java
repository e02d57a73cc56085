/*
 * Registers itself for rotation-vector updates between connect and disconnect, turns each update
 * into an azimuth in degrees, caches it for getLastBearing and posts it as a SensorChangedEvent.
 */
package com.q8.infrastructure;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import com.q8.events.SensorChangedEvent;

import org.greenrobot.eventbus.EventBus;

/**
 * Follows the device's orientation and posts its compass bearing, in degrees, on the event bus.
 */
public class SensorClient implements SensorEventListener {
	private SensorManager sensorManager;
	private EventBus eventBus;
	/**
	 * Zero until the first sensor event arrives.
	 */
	private float lastBearing;

	public SensorClient(Context context, EventBus eventBus) {
		this.sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
		this.eventBus = eventBus;
	}

	public void connect() {
		sensorManager.registerListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR), SensorManager.SENSOR_DELAY_UI);
	}

	public void disconnect() {
		sensorManager.unregisterListener(this);
	}

	public float getLastBearing() {
		return lastBearing;
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		// New arrays on each event; the 9-element matrix is the 3x3 form that getOrientation
		// accepts.
		float[] rotation = new float[9];
		float[] orientation = new float[3];
		SensorManager.getRotationMatrixFromVector(rotation, event.values);
		SensorManager.getOrientation(rotation, orientation);
		// orientation[0] is the azimuth in radians from -pi to pi, so the bearing runs from -180
		// to 180 degrees, e.g. -pi/2 gives -90.
		lastBearing = (float) Math.toDegrees(orientation[0]);
		eventBus.post(new SensorChangedEvent(lastBearing));
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}
}

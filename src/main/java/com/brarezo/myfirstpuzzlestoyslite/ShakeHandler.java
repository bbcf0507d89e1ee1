/*
 * Turns accelerometer readings into calls to a subclass's onShake. resume registers this listener
 * and throws when the device has no accelerometer; pause unregisters it. Each reading's magnitude
 * is compared with a threshold, and each rise over it is a jolt. The third jolt within one second
 * of the first calls onShake once.
 */
package com.brarezo.myfirstpuzzlestoyslite;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.SystemClock;

/**
 * Listens to the accelerometer and tells of a shake: a few strong jolts within a short time
 *
 */
public abstract class ShakeHandler implements SensorEventListener {

	/** The acceleration of a jolt, well over gravity */
	private static final float JOLT_ACCELERATION = 2 * SensorManager.GRAVITY_EARTH;
	/** How many jolts make a shake */
	private static final int SHAKE_JOLTS = 3;
	/** The time the jolts of a shake fall within */
	private static final long SHAKE_DURATION = 1000;

	/** The jolts counted since the first one */
	private int m_jolts;
	/** The time of the first jolt */
	private long m_firstJoltTime;
	/** Is the device in a jolt? */
	private boolean m_isJolting;

	/**
	 * This gets called once per shake
	 */
	protected abstract void onShake();

	/**
	 * Start listening to the accelerometer
	 * @param context The context to get the sensors from
	 * @throws UnsupportedOperationException if the device has no accelerometer
	 */
	public void resume(Context context) {
		SensorManager sensors = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
		Sensor accelerometer = sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		if (accelerometer == null) {
			// Callers that can run without shaking must catch this.
			throw new UnsupportedOperationException("No accelerometer");
		}
		sensors.registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_GAME);
	}

	/**
	 * Stop listening to the accelerometer
	 * @param context The context to get the sensors from
	 */
	public void pause(Context context) {
		((SensorManager) context.getSystemService(Context.SENSOR_SERVICE)).unregisterListener(this);
	}

	/* (non-Javadoc)
	 * @see android.hardware.SensorEventListener#onSensorChanged(android.hardware.SensorEvent)
	 */
	@Override
	public void onSensorChanged(SensorEvent event) {
		float x = event.values[0];
		float y = event.values[1];
		float z = event.values[2];
		// Squares on both sides avoid a root: a reading of 30,0,9.8 gives about 996, over 2g
		// squared (about 385), while 3,2,9.8 gives about 109.
		boolean jolting = x * x + y * y + z * z > JOLT_ACCELERATION * JOLT_ACCELERATION;

		// A jolt counts when the acceleration rises over the limit.
		if (jolting && !m_isJolting) {
			long now = SystemClock.uptimeMillis();
			// A jolt more than a second after the first starts a new count, so jolts 600 ms apart
			// reach only two before the count restarts.
			if (m_jolts == 0 || now - m_firstJoltTime > SHAKE_DURATION) {
				m_jolts = 0;
				m_firstJoltTime = now;
			}
			m_jolts++;
			// The test is equality, not "at least", so a fourth quick jolt does not call onShake
			// again.
			if (m_jolts == SHAKE_JOLTS) {
				onShake();
			}
		}
		// Remembering the last state makes a reading held over the limit count as one jolt.
		m_isJolting = jolting;
	}

	/* (non-Javadoc)
	 * @see android.hardware.SensorEventListener#onAccuracyChanged(android.hardware.Sensor, int)
	 */
	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}
}

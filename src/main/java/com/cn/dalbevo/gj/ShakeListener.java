/*
 * Turns accelerometer readings into shake callbacks. The constructor registers this object with
 * the SensorManager. Each onSensorChanged compares the new reading with the last accepted one, and
 * a large enough change per millisecond calls the OnShakeListener given to setOnShakeListener. The
 * last reading and its time stay in fields between events.
 */
package com.cn.dalbevo.gj;

import android.app.Activity;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/** 摇一摇监听：创建时即注册加速度传感器，创建它的界面关闭后注销 */
public class ShakeListener implements SensorEventListener {
	// 速度阈值，超过即为摇晃
	private static final int SPEED_THRESHOLD = 1500;
	// 两次检测的最短间隔（毫秒）
	private static final int UPDATE_INTERVAL_TIME = 70;
	private OnShakeListener onShakeListener;
	private float lastX, lastY, lastZ;
	/**
	 * Milliseconds on the sensor event clock; it stays 0 until the first reading is accepted.
	 */
	private long lastUpdateTime;
	private Context context;
	private SensorManager sensorManager;

	public ShakeListener(Context context) {
		this.context = context;
		sensorManager = (SensorManager) context
				.getSystemService(Context.SENSOR_SERVICE);
		Sensor sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		// A device without an accelerometer gets no registration, so no callbacks ever arrive.
		if (sensor != null) {
			// 事件在主线程回调
			sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_GAME);
		}
	}

	public interface OnShakeListener {
		public void onShake();
	}

	public void setOnShakeListener(OnShakeListener listener) {
		onShakeListener = listener;
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		// Unregistering happens only here, on an event that arrives after the activity starts to
		// go; a context that is not an Activity is never checked.
		if (context instanceof Activity && (((Activity) context).isFinishing()
				|| ((Activity) context).isDestroyed())) {
			sensorManager.unregisterListener(this);
			return;
		}
		// event.timestamp 为纳秒
		long currentUpdateTime = event.timestamp / 1000000;
		long timeInterval = currentUpdateTime - lastUpdateTime;
		// An early reading returns before the last values are stored, so the baseline stays put
		// and each delta spans at least 70 ms.
		if (timeInterval < UPDATE_INTERVAL_TIME) {
			return;
		}
		float x = event.values[0];
		float y = event.values[1];
		float z = event.values[2];
		// On the first accepted reading the deltas are measured from zero, so this flag keeps that
		// reading from firing.
		boolean first = lastUpdateTime == 0;
		float deltaX = x - lastX;
		float deltaY = y - lastY;
		float deltaZ = z - lastZ;
		lastUpdateTime = currentUpdateTime;
		lastX = x;
		lastY = y;
		lastZ = z;
		// Change per millisecond times 10000: a change of length 12 over 80 ms gives 12 / 80 *
		// 10000 = 1500, which reaches the threshold.
		double speed = Math.sqrt(deltaX * deltaX + deltaY * deltaY + deltaZ * deltaZ)
				/ timeInterval * 10000;
		if (!first && speed >= SPEED_THRESHOLD && onShakeListener != null) {
			onShakeListener.onShake();
		}
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}
}

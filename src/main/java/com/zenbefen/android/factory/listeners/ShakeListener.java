/*
 * Turns accelerometer readings into shake start and end events. start registers for the default
 * accelerometer at game rate, and each reading is checked against THRESHOLD. A change of state
 * calls onShake or onShakeOver once. stop unregisters and resets the state.
 */
package com.zenbefen.android.factory.listeners;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 * Tells when the phone is shaken: an acceleration past the threshold on any axis starts a shake,
 * calm readings end it.
 */
public class ShakeListener implements SensorEventListener {

    /**
     * In m/s². Gravity alone is about 9.8, so a phone at rest stays below this and only a hard
     * movement passes it.
     */
    private static final float THRESHOLD = 19f;

    private SensorManager sensorManager;
    private OnShakeListener onShakeListener;
    private boolean shaking;

    public interface OnShakeListener {
        void onShake();

        void onShakeOver();
    }

    public ShakeListener(Context context) {
        sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
    }

    public void setOnShakeListener(OnShakeListener listener) {
        onShakeListener = listener;
    }

    public void start() {
        Sensor sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        // Without an accelerometer nothing is registered and no event ever comes.
        if (sensor != null) {
            sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_GAME);
        }
    }

    public void stop() {
        sensorManager.unregisterListener(this);
        shaking = false;
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        boolean strong = false;
        for (int i = 0; i < 3; i++) {
            strong |= Math.abs(event.values[i]) > THRESHOLD;
        }
        // Only transitions call back, so a run of strong readings gives one onShake. The state
        // advances only while a listener is set.
        if (strong != shaking && onShakeListener != null) {
            shaking = strong;
            if (strong) {
                onShakeListener.onShake();
            } else {
                onShakeListener.onShakeOver();
            }
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}

/*
 * One shared instance: register attaches it to the default light sensor, each reading overwrites
 * lightLevel, and getLightLevel returns the last reading. After unregister the level keeps its
 * last reading rather than going back to 0.
 */
package com.common.android.camera.helper;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 * The ambient light level (lux) from the light sensor while the camera screen is shown. Before any
 * reading, or without a sensor, the level is 0 (dark).
 */
public class LightSensor implements SensorEventListener {
    private static LightSensor instance;
    private SensorManager sensorManager;
    private float lightLevel;

    public static synchronized LightSensor getInstance() {
        if (instance == null) {
            instance = new LightSensor();
        }
        return instance;
    }

    public void register(Context context) {
        // Detaching first means repeated register calls never leave more than one listener
        // attached.
        unregister();
        sensorManager = (SensorManager) context.getApplicationContext().getSystemService(Context.SENSOR_SERVICE);
        Sensor light = sensorManager.getDefaultSensor(Sensor.TYPE_LIGHT);
        // Without a light sensor nothing is attached and the level keeps its last value, which is
        // 0 on a fresh instance; unregister still works because sensorManager is set.
        if (light != null) {
            sensorManager.registerListener(this, light, SensorManager.SENSOR_DELAY_NORMAL);
        }
    }

    public void unregister() {
        if (sensorManager != null) {
            sensorManager.unregisterListener(this);
            sensorManager = null;
        }
    }

    public float getLightLevel() {
        return lightLevel;
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        // For light sensor events, values[0] holds the ambient light in lux.
        lightLevel = event.values[0];
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}

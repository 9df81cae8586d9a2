/*
 * Turns light-sensor readings into dark or bright notifications for the scan screen's torch
 * button. start registers this object with the system light sensor and stop unregisters it.
 * Between those calls, onSensorChanged compares each lux reading with two thresholds and calls the
 * listener only when the state flips. The gap between the thresholds means readings that hover
 * near one value do not make the listener fire back and forth.
 */
package lorravan.com.componentlibrary.zxing;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 * Watches the light sensor and says when it becomes too dark (or bright enough) to scan without
 * the torch.
 */
public class AmbientLightManager implements SensorEventListener {

    /**
     * Readings at or below this count as dark; readings strictly between this and
     * BRIGHT_ENOUGH_LUX leave the last state unchanged.
     */
    private static final float TOO_DARK_LUX = 45.0f;
    private static final float BRIGHT_ENOUGH_LUX = 450.0f;

    /** Told when it gets dark or bright. */
    public interface OnLightChangedListener {
        void onLightChanged(boolean dark);
    }

    private final SensorManager sensorManager;
    private final OnLightChangedListener listener;
    /**
     * Null until the first reading that crosses a threshold, so that first reading always
     * notifies; e.g. readings of 100 and then 30 give a single call with true.
     */
    private Boolean dark;

    public AmbientLightManager(Context context, OnLightChangedListener listener) {
        this.sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        this.listener = listener;
    }

    public void start() {
        // Without a light sensor nothing is registered, and the listener is never called.
        Sensor light = sensorManager == null ? null : sensorManager.getDefaultSensor(Sensor.TYPE_LIGHT);
        if (light != null) {
            sensorManager.registerListener(this, light, SensorManager.SENSOR_DELAY_NORMAL);
        }
    }

    public void stop() {
        if (sensorManager != null) {
            sensorManager.unregisterListener(this);
        }
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        float lux = event.values[0];
        if (lux <= TOO_DARK_LUX && !Boolean.TRUE.equals(dark)) {
            dark = true;
            listener.onLightChanged(true);
        } else if (lux >= BRIGHT_ENOUGH_LUX && !Boolean.FALSE.equals(dark)) {
            dark = false;
            listener.onLightChanged(false);
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}

/*
 * The listener and the latest angles are static, so one registration serves the whole app. start
 * and the constructor both fetch the SensorManager into the shared field, and stop uses whichever
 * was fetched last. Sensor callbacks write euler and getEuler reads it, both under the array's
 * lock.
 */
package com.player.panoplayer.utils;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 * 陀螺仪: the phone's attitude from the rotation-vector sensor, as Euler angles in radians. One
 * listener for the whole app; start and stop switch it.
 */
public class SensorHelper {
    private static SensorManager sensorManager;
    private static final float[] euler = new float[3];
    private static final SensorEventListener listener = new SensorEventListener() {
        @Override
        public void onSensorChanged(SensorEvent event) {
            // Fresh arrays for each event, so only euler is shared between callbacks.
            float[] rotation = new float[9];
            float[] remapped = new float[9];
            float[] orientation = new float[3];
            SensorManager.getRotationMatrixFromVector(rotation, event.values);
            // The phone is held upright, looking through the screen.
            SensorManager.remapCoordinateSystem(rotation, SensorManager.AXIS_X, SensorManager.AXIS_Z, remapped);
            SensorManager.getOrientation(remapped, orientation);
            // The lock makes a reader see the three angles of one event, never a mix of two.
            synchronized (euler) {
                // orientation is azimuth, pitch, roll
                euler[0] = orientation[2];
                euler[1] = orientation[1];
                euler[2] = orientation[0];
            }
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
        }
    };

    /**
     * Only fetches the manager; nothing is registered until start.
     */
    public SensorHelper(Context context) {
        sensorManager = (SensorManager) context.getApplicationContext().getSystemService(Context.SENSOR_SERVICE);
    }

    /**
     * Does nothing on a device without a rotation-vector sensor; the angles then stay 0.
     */
    public static void start(Context context) {
        sensorManager = (SensorManager) context.getApplicationContext().getSystemService(Context.SENSOR_SERVICE);
        Sensor sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR);
        if (sensor != null) {
            // SENSOR_DELAY_GAME asks for updates at the game rate, faster than the UI default.
            sensorManager.registerListener(listener, sensor, SensorManager.SENSOR_DELAY_GAME);
        }
    }

    /**
     * Keeps the last angles.
     */
    public static void stop() {
        // Null until the constructor or start has run, so a stop before either does nothing.
        if (sensorManager != null) {
            sensorManager.unregisterListener(listener);
        }
    }

    /**
     * A copy of {roll, pitch, yaw}.
     */
    public static float[] getEuler() {
        synchronized (euler) {
            // A copy, so callers can't write into the shared angles.
            return euler.clone();
        }
    }
}

/*
 * Drives the health plugin's step-counting service under Robolectric: installing the plugin and
 * opening the app grid starts the service, and each test then feeds it sensor readings or a stored
 * count. A shadow step-counter sensor is registered before each test so it is present when the
 * service starts, and one test swaps it for a step detector plus an accelerometer. Today's count
 * lives in the shared preferences as "day,steps"; the service writes it from readings and posts it
 * to the server's step list. The plugin and the stored step rows are removed after each test so
 * the shared backend starts empty.
 */
package com.welbefen.kit.health.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;

import com.alibaba.fastjson.JSONObject;
import com.welbefen.kit.health.utils.DateUtils;
import com.welbefen.kit.ui.appcenter.StoreApps;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

import java.time.LocalDate;

import backend.Store;
import testsupport.AppHost;
import testsupport.Backend;

/** The step counter that the health app's plugin starts when it is installed on the app grid. */
@RunWith(RobolectricTestRunner.class)
public class SensorServiceTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final AppHost host = new AppHost();
    private final Store store = Backend.server().store();
    /**
     * Built per test instance; arrange registers it and the accelerometer test removes it again.
     */
    private final Sensor counter = ShadowSensor.newInstance(Sensor.TYPE_STEP_COUNTER);
    private JSONObject plugin;

    @Before
    public void arrange() {
        // Registered before the grid opens, so the sensor is already listed by the time the
        // service is started.
        shadowOf((SensorManager) app.getSystemService(Context.SENSOR_SERVICE)).addSensor(counter);
        plugin = StoreApps.plugin("health", "健康", "native", "com.welbefen.kit.plugin.android.health.Health", null);
    }

    @After
    public void cleanUp() {
        StoreApps.remove(plugin);
        store.list("kitHealthSteps").clear();
    }

    private SensorService start() {
        StoreApps.openGrid(host);
        // Polls for up to 10000 ms until the host reports a running SensorService, then hands back
        // that instance.
        host.until(() -> host.service(SensorService.class) != null, 10000, "the step counter");
        return host.service(SensorService.class);
    }

    /** The counter's rise since its first reading is added to today's steps. */
    @Test
    public void countsTheStepsOfTheStepCounter() {
        SensorService service = start();
        SensorManager sensors = (SensorManager) service.getSystemService(Context.SENSOR_SERVICE);
        // The first reading sets the baseline, so the readings 5000, 5040 and 5100 give a rise of
        // 5100 - 5000 = 100 steps.
        for (float reading : new float[]{5000, 5040, 5100}) {
            shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(counter)
                    .setValues(new float[]{reading}).setTimestamp(System.nanoTime()).build());
        }
        // The stored value is the current day, a comma, and the count, kept under a key that ends
        // with the user id.
        assertEquals(DateUtils.getcurrentDay() + ",100",
                app.getSharedPreferences("mx_health_sp", Context.MODE_PRIVATE).getString("health_sp_today_step1001", null));
    }

    /** A device with a step detector but no step counter counts its steps with the accelerometer. */
    @Test
    public void countsWithTheAccelerometerWhenThereIsNoStepCounter() {
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        // With the counter gone and only a step detector present, the service is expected to
        // listen to the accelerometer instead.
        shadowOf(sensors).removeSensor(counter);
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_STEP_DETECTOR));
        shadowOf(sensors).addSensor(accelerometer);
        SensorService service = start();
        assertTrue(shadowOf((SensorManager) service.getSystemService(Context.SENSOR_SERVICE)).hasListener(service, accelerometer));
    }

    /** On start the service posts today's counted steps to the server. */
    @Test
    public void postsTodaysStepsToTheServer() {
        // Seeded before the service starts, so the post it makes on start carries a known count.
        app.getSharedPreferences("mx_health_sp", Context.MODE_PRIVATE).edit()
                .putString("health_sp_today_step1001", DateUtils.getcurrentDay() + ",1234").commit();
        start();
        // Server rows are keyed by user id, "@", and today's ISO date.
        String key = "1001@" + LocalDate.now();
        host.until(() -> store.find("kitHealthSteps", "key", key) != null, 10000, "the steps posted");
        assertEquals(1234, store.find("kitHealthSteps", "key", key).getIntValue("steps"));
    }
}

/*
 * Shows the current user's stored step count for today. Buttons start or stop accelerometer
 * sampling, or overwrite the stored value by hand. Raw accelerometer readings go to the shared
 * HandleALMTData instance, which reports step counts back through a StepListener that updates the
 * count label. The stored value is kept through SpUtils as "day,count" text, under a key made of a
 * fixed prefix and the user id.
 */
package com.welbefen.kit.plugin.android.pedometer;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.welbefen.kit.R;
import com.welbefen.kit.api.MXAPI;
import com.welbefen.kit.api.bean.MXCurrentUser;
import com.welbefen.kit.health.sensor.HandleALMTData;
import com.welbefen.kit.health.utils.DateUtils;
import com.welbefen.kit.health.utils.SpUtils;
import com.welbefen.kit.health.utils.StringUtils;
import com.welbefen.kit.internal.BaseActivity;

public class PedometerActivity extends BaseActivity implements SensorEventListener {

    private TextView   mx_pedometer_count;
    private Button     register;
    private Button     unRegister;
    private SensorManager sensorManager;

    private EditText edit_view;
    private Button confirm;

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mx_pedometer_layout);
        mx_pedometer_count = (TextView) findViewById(R.id.mx_pedometer_count);
        register = (Button) findViewById(R.id.register);
        unRegister = (Button) findViewById(R.id.unRegister);
        edit_view = (EditText) findViewById(R.id.edit_view);
        confirm = (Button) findViewById(R.id.confirm);

        final MXCurrentUser currentUser = MXAPI.getInstance(this).currentUser();
        // With no current user the id falls back to 0, so reads and writes use the prefix followed
        // by 0.
        final int userId = currentUser != null ? currentUser.getId() : 0;
        final SpUtils sp = new SpUtils(this);

        String s = sp.getString("health_sp_today_step" + userId, "哈哈哈,获取失败");
        String[] strings = StringUtils.handleSpValue(s);

        // The second element of the parsed stored value is shown as the count.
        mx_pedometer_count.setText(strings[1]);
        register.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                registerSensor();
                // The label is reset to 0 right after registering; later values arrive only
                // through the step listener.
                mx_pedometer_count.setText(String.valueOf(0));
            }
        });
        unRegister.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                unRegisterSensor();
            }
        });
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {

                String input = edit_view.getText().toString().trim();
                if (TextUtils.isEmpty(input)) {
                    input = "0";
                }
                // The current day, a comma and the input are saved, and an empty input is stored
                // as 0. The label is not updated here.
                sp.saveString("health_sp_today_step" + userId,
                        DateUtils.getcurrentDay() + "," + input);
            }
        });
    }

    private void registerSensor() {
        // sensorManager is assigned only here, which is why unRegisterSensor returns early until
        // register has been tapped.
        sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
        Sensor stepSum = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        sensorManager.registerListener(PedometerActivity.this, stepSum, SensorManager.SENSOR_DELAY_UI);
        // Each tap replaces the listener held by the shared HandleALMTData instance with one bound
        // to this activity's label.
        HandleALMTData.getInstance().setListener(new StepListener() {
            @Override public void stepChange(int stepCount) {
                mx_pedometer_count.setText(String.valueOf(stepCount));

            }
        });
    }

    private void unRegisterSensor() {
        // Nothing to unregister before the sensor was registered
        if (sensorManager == null) {
            return;
        }
        sensorManager.unregisterListener(this);
    }

    @Override public void onSensorChanged(SensorEvent event) {
        float[] values = event.values;
        // Each accelerometer event passes its raw values and this activity to judgeStep, where
        // step detection is done.
        HandleALMTData.getInstance().judgeStep(values, PedometerActivity.this);
    }

    @Override public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }

    /**
     * Callback through which step counts reach the UI; registerSensor supplies the implementation.
     */
    public interface StepListener {

        void stepChange(int stepCount);
    }
}

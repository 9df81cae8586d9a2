/*
 * Builds a settings screen in code with three switches, for new-message alerts, sound and
 * vibration, stacked in a vertical layout. Each switch starts from the value saved for the current
 * login name. Whenever the user flips a switch, it writes back through PreferenceUtils, so each
 * account keeps its own settings.
 */
package lorravan.com.componentlibrary.client.activity;

import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.Switch;

import lorravan.com.componentlibrary.base.BaseFragmentActivity;
import lorravan.com.componentlibrary.unit.PreferenceUtils;

/**
 * 消息提醒设置：新消息通知、声音、振动，按登录名分别保存
 */
public class SystemSettingMessageNotificationActivity extends BaseFragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read once and captured by all three listeners, so every write while this screen is open
        // goes to the account read here.
        final String loginName = PreferenceUtils.getLoginName(this);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);

        Switch notification = new Switch(this);
        notification.setText("新消息通知");
        // The saved state is set before the listener is attached, so filling in the switch does
        // not write the same value back.
        notification.setChecked(PreferenceUtils.isMessageNotification(this, loginName));
        notification.setOnCheckedChangeListener((view, checked) -> {
            if (checked) {
                PreferenceUtils.enableMessageNotification(this, loginName);
            } else {
                PreferenceUtils.disableMessageNotification(this, loginName);
            }
        });
        root.addView(notification);

        Switch sound = new Switch(this);
        sound.setText("声音");
        sound.setChecked(PreferenceUtils.isNotificationSound(this, loginName));
        sound.setOnCheckedChangeListener((view, checked) -> {
            if (checked) {
                PreferenceUtils.enableNotificationSound(this, loginName);
            } else {
                PreferenceUtils.disableNotificationSound(this, loginName);
            }
        });
        root.addView(sound);

        Switch shake = new Switch(this);
        shake.setText("振动");
        shake.setChecked(PreferenceUtils.isNotificationShake(this, loginName));
        shake.setOnCheckedChangeListener((view, checked) -> {
            if (checked) {
                PreferenceUtils.enableNotificationShake(this, loginName);
            } else {
                PreferenceUtils.disableNotificationShake(this, loginName);
            }
        });
        root.addView(shake);
        setContentView(root);
    }
}

/*
 * Builds one row per device bound to the account, showing the device name, the bind state name and
 * the model. A row whose item has isExtra set also shows the actions allowed for its current bind
 * state. Tapping an action rewrites applyType, bindStatus and needAudit on that item and opens
 * DeviceVerifyPasswordActivity. bindNum and the safety config are forwarded to that screen
 * unchanged.
 */
package lorravan.com.componentlibrary.proxy.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import lorravan.com.componentlibrary.entity.DeviceSafeConfigResult;
import lorravan.com.componentlibrary.entity.DeviceUserListResultItem;
import lorravan.com.componentlibrary.proxy.activity.DeviceVerifyPasswordActivity;
import lorravan.com.componentlibrary.proxy.myenum.DeviceStateEnum;

import java.util.ArrayList;
import java.util.List;

/**
 * 账号绑定过的设备：每行设备名、型号和绑定状态；展开的行给出可做的操作，
 * 选中后到 DeviceVerifyPasswordActivity 验证身份再提交
 */
public class DeviceUserAdapter extends BaseAdapter {
    private final Context context;
    private final ArrayList<DeviceUserListResultItem> dataList;
    /**
     * Not used for display; only forwarded to the verification screen.
     */
    private final int bindNum;
    /**
     * May be null, in which case no action requires review.
     */
    private final DeviceSafeConfigResult deviceSafeConfig;

    public DeviceUserAdapter(Context context, ArrayList<DeviceUserListResultItem> dataList, View rootView, int bindNum,
                             DeviceSafeConfigResult deviceSafeConfig) {
        this.context = context;
        this.dataList = dataList;
        this.bindNum = bindNum;
        this.deviceSafeConfig = deviceSafeConfig;
    }

    @Override
    public int getCount() {
        return dataList.size();
    }

    @Override
    public DeviceUserListResultItem getItem(int position) {
        return dataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        DeviceUserListResultItem item = dataList.get(position);
        // 12 dp converted to pixels for the current screen density.
        int padding = (int) (12 * context.getResources().getDisplayMetrics().density);
        // A new row is built on every call and convertView is not reused, so each row always
        // reflects the item's current fields.
        LinearLayout row = new LinearLayout(context);
        row.setOrientation(LinearLayout.VERTICAL);
        row.setPadding(padding, padding, padding, padding);
        TextView name = new TextView(context);
        name.setTextSize(16);
        // A null device name is shown as empty, followed by the state name from DeviceStateEnum.
        name.setText((item.deviceName == null ? "" : item.deviceName) + "  " + DeviceStateEnum.getBindName(item.bindStatus));
        row.addView(name);
        TextView model = new TextView(context);
        model.setText(item.deviceModel);
        row.addView(model);
        // The action strip appears only on items flagged isExtra.
        if (item.isExtra) {
            LinearLayout actions = new LinearLayout(context);
            actions.setGravity(Gravity.END);
            for (DeviceStateEnum operation : operations(item.bindStatus)) {
                TextView action = new TextView(context);
                // UNBIND gets the fixed label "解绑"; other actions use their typeName.
                action.setText(operation == DeviceStateEnum.UNBIND ? "解绑" : operation.typeName);
                action.setTextColor(Color.parseColor("#297BFB"));
                action.setPadding(padding, padding / 2, 0, 0);
                // The lambda captures this row's item and action, so each action link acts on its
                // own device.
                action.setOnClickListener(v -> operate(item, operation));
                actions.addView(action);
            }
            row.addView(actions);
        }
        return row;
    }

    /**
     * 按当前绑定状态可做的操作
     */
    private List<DeviceStateEnum> operations(int bindStatus) {
        // Bound devices can be unbound, reported lost or blacklisted. Blacklisted and lost devices
        // can only have that state lifted. Any other status offers only binding.
        List<DeviceStateEnum> list = new ArrayList<>();
        if (bindStatus == DeviceStateEnum.BIND.bindState) {
            list.add(DeviceStateEnum.UNBIND);
            list.add(DeviceStateEnum.LOSS);
            list.add(DeviceStateEnum.PULLBLACK);
        } else if (bindStatus == DeviceStateEnum.PULLBLACK.bindState) {
            list.add(DeviceStateEnum.UNPULLBLACK);
        } else if (bindStatus == DeviceStateEnum.LOSS.bindState) {
            list.add(DeviceStateEnum.UNLOSS);
        } else {
            list.add(DeviceStateEnum.BIND);
        }
        return list;
    }

    private void operate(DeviceUserListResultItem item, DeviceStateEnum operation) {
        // The item object in dataList is changed in place, so the row keeps these values even if
        // the user backs out.
        item.applyType = String.valueOf(operation.appplyType);
        // The bind state is derived from the action's applyType through
        // DeviceStateEnum.getBindState.
        item.bindStatus = DeviceStateEnum.getBindState(operation.appplyType);
        item.needAudit = needAudit(operation) ? "1" : "0";
        Intent intent = new Intent(context, DeviceVerifyPasswordActivity.class);
        // app_id is copied from the hosting screen's intent, so the context must be an Activity
        // for this cast to succeed.
        intent.putExtra("app_id", ((Activity) context).getIntent().getStringExtra("app_id"));
        intent.putExtra("deviceSafeConfig", deviceSafeConfig);
        intent.putExtra("bindNum", bindNum);
        intent.putExtra("deviceUserListResultItem", item);
        context.startActivity(intent);
    }

    /**
     * 安全配置要求审核的操作：绑定、挂失、拉黑、解绑
     */
    private boolean needAudit(DeviceStateEnum operation) {
        if (deviceSafeConfig == null) {
            return false;
        }
        // UNLOSS, UNPULLBLACK and any other action never require review.
        switch (operation) {
            case BIND:
                return deviceSafeConfig.auditAddBinging == 1;
            case LOSS:
                return deviceSafeConfig.auditLossReport == 1;
            case PULLBLACK:
                return deviceSafeConfig.auditPullBlack == 1;
            case UNBIND:
                return deviceSafeConfig.auditRemoveBinding == 1;
            default:
                return false;
        }
    }
}

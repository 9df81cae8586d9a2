/*
 * Shows the review progress of a device-use request. onCreate inflates the layout, binds the title
 * bar and three progress views, and then calls initData. initData reads the item passed in the
 * launching Intent and, when its audit status is "1", turns the icon, text and connecting line to
 * the finished blue style. The title bar's left button closes the screen.
 */
package lorravan.com.componentlibrary.proxy.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import lorravan.com.componentlibrary.R;
import lorravan.com.componentlibrary.base.BaseFragmentActivity;
import lorravan.com.componentlibrary.entity.DeviceUserListResultItem;

/**
 * 设备使用申请审核流程
 */
public class DeviceAuditProgressActivity extends BaseFragmentActivity implements View.OnClickListener{
    private ImageView ivAudit;
    private ImageView auditLine;
    private TextView tvAudit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_audit_progress);
        ImageButton leftButton = (ImageButton) findViewById(R.id.title_left_button);
        TextView titleName = (TextView) findViewById(R.id.title_name);
        ivAudit = (ImageView) findViewById(R.id.iv_audit);
        auditLine = (ImageView) findViewById(R.id.audit_line);
        tvAudit = (TextView) findViewById(R.id.tv_audit);
        titleName.setText("审核进度");
        leftButton.setOnClickListener(this);
        // Must run after the views above are bound, since initData writes to them.
        initData();
    }

    private void initData() {
        DeviceUserListResultItem deviceUserListResultItem = (DeviceUserListResultItem) getIntent().getSerializableExtra("deviceUserListResultItem");
        // With no extra or any status other than "1", the layout's own default look stays.
        if (deviceUserListResultItem!=null&&deviceUserListResultItem.auditStatus.equals("1")){
            ivAudit.setImageResource(R.drawable.icon_finished);
            tvAudit.setTextColor(Color.parseColor("#297BFB"));
            auditLine.setBackgroundColor(Color.parseColor("#297BFB"));
        }
    }

    @Override
    public void onClick(View v) {
        // Only the title bar's left button is registered with this listener.
        if (v.getId() == R.id.title_left_button) {
            finish();
        }
    }
}

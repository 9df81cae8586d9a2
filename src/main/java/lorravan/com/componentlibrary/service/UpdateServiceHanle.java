/*
 * Builds and shows an upgrade prompt from the given upgrade info, with the version in the title
 * and the description as the message. The upgrade button opens DialogActivity in a new task and
 * then starts SmartUpgradeHelper on the same context.
 */
package lorravan.com.componentlibrary.service;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.welbefen.kit.internal.common.bean.AppUpgradeInfo;

import lorravan.com.componentlibrary.client.upgrade.SmartUpgradeHelper;
import lorravan.com.componentlibrary.unit.DialogActivity;
import lorravan.com.componentlibrary.widget.AlertDialog;

/**
 * 发现新版本时询问用户，确认后下载升级
 */
public class UpdateServiceHanle {
    private final Context context;

    public UpdateServiceHanle(Context context) {
        this.context = context;
    }

    /**
     * 强制升级时不给"以后再说"
     */
    public void showDialog(final AppUpgradeInfo info) {
        // A null description becomes an empty message.
        AlertDialog dialog = new AlertDialog(context).builder()
                .setTitle("发现新版本 " + info.getVersion())
                .setMsg(info.getDescription() == null ? "" : info.getDescription())
                .setPositiveButton("立即升级", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // FLAG_ACTIVITY_NEW_TASK is required when the context is not an Activity;
                        // starting an activity from such a context without it throws.
                        context.startActivity(new Intent(context, DialogActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                        new SmartUpgradeHelper(context, info).startUpdate(context);
                    }
                });
        // For a mandatory upgrade only the upgrade button is added.
        if (!info.isMandatoryUpgrade()) {
            // The negative button does nothing beyond the dialog's own handling of the click.
            dialog.setNegativeButton("以后再说", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });
        }
        dialog.show();
    }
}

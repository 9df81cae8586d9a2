/*
 * Starts an app update by passing the download link and version details from an upgrade record to
 * UpdateService.
 */
package lorravan.com.componentlibrary.client.upgrade;

import android.content.Context;
import android.content.Intent;

import com.welbefen.kit.internal.common.bean.AppUpgradeInfo;

import lorravan.com.componentlibrary.service.UpdateService;

/**
 * 按升级信息下载并安装新版本客户端
 */
public class SmartUpgradeHelper {
    private final AppUpgradeInfo info;

    public SmartUpgradeHelper(Context context, AppUpgradeInfo info) {
        this.info = info;
    }

    /**
     * 交给 UpdateService 下载；强制升级时安装前清理本地数据
     */
    public void startUpdate(Context context) {
        Intent intent = new Intent(context, UpdateService.class);
        intent.putExtra("app_name", info.getApp_name());
        intent.putExtra("url", info.getUpgrade_url());
        intent.putExtra("versionNo", info.getVersion_code());
        // Mandatory upgrades send 1 and all others send 2, under the key resetClient.
        intent.putExtra("resetClient", info.isMandatoryUpgrade() ? 1 : 2);
        context.startService(intent);
    }
}

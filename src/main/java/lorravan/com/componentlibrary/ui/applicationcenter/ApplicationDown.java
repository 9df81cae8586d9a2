/*
 * Downloads the installer for an app's latest version into an apk folder under the cache
 * directory, then hands the finished file to the installer. initView does the whole job, while the
 * constructor only keeps the context and app info. The outcome arrives later through callbacks,
 * and a failure shows a toast with the error text.
 */
package lorravan.com.componentlibrary.ui.applicationcenter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.zhy.http.okhttp.callback.FileCallBack;

import lorravan.com.componentlibrary.common.CommonSettings;
import lorravan.com.componentlibrary.entity.AppInfo;
import lorravan.com.componentlibrary.entity.AppVersion;
import lorravan.com.componentlibrary.unit.AppIntentUtil;
import lorravan.com.componentlibrary.unit.NetRequestUtil;
import lorravan.com.componentlibrary.unit.ToastUtil;

import java.io.File;

import okhttp3.Call;

/**
 * 下载应用最新版本的安装包，下载完成后打开安装
 */
public class ApplicationDown {
    private final Context context;
    private final AppInfo appInfo;

    /**
     * @param view     点击的应用项
     * @param position 应用项在列表中的位置
     */
    public ApplicationDown(Context context, View view, AppInfo appInfo, int position) {
        this.context = context;
        this.appInfo = appInfo;
    }

    public void initView() {
        AppVersion version = appInfo.getmAppVersion();
        // With no version or an empty file location there is nothing to fetch, so the user is told
        // and no request starts.
        if (version == null || TextUtils.isEmpty(version.getFile_location())) {
            ToastUtil.showShort(context, "没有可下载的安装包");
            return;
        }
        File dir = new File(CommonSettings.DEFAULT_CACHE_FOLDER, "apk");
        // Creates any missing folders; its result is ignored, which also covers a folder that
        // already exists.
        dir.mkdirs();
        // The name joins app code and version number; for example, code "oa" with version "2.1"
        // gives oa_2.1.apk, so different versions get different files.
        String fileName = appInfo.getApp_code() + "_" + version.getVersion_number() + ".apk";
        NetRequestUtil.download(version.getFile_location(), dir.getAbsolutePath(), fileName,
                new FileCallBack(dir.getAbsolutePath(), fileName) {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        ToastUtil.showShort(context, "下载失败：" + e.getMessage());
                    }

                    @Override
                    public void onResponse(File file, int id) {
                        AppIntentUtil.openApk(context, file);
                    }
                });
    }
}

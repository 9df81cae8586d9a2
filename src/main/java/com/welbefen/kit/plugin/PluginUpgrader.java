/*
 * Installs and refreshes bundled web-app plugins, then updates required apps from the server.
 * upgrade can first move an old SD-card appstore folder into the app store home. It then copies
 * each bundled plugin from the APK assets when that app is not installed or its bundled
 * version_code is higher. Once the app launcher tasks complete, it asks the app center for newer
 * versions of the apps in mx_necessary_apps and installs them one at a time, reporting to the
 * caller's listener. The assetManager field is set only in upgrade, so the copy helpers depend on
 * it having run.
 */
package com.welbefen.kit.plugin;

import android.content.Context;
import android.content.res.AssetManager;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.welbefen.kit.MXKit;
import com.welbefen.kit.R;
import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.internal.common.bean.AppUpgradeInfo;
import com.welbefen.kit.internal.common.util.FileUtils;
import com.welbefen.kit.internal.core.service.WBViewCallBack;
import com.welbefen.kit.internal.startup.MXAppLauncher;
import com.welbefen.kit.internal.upgrade.SmartWebUpgradeHelper;
import com.welbefen.kit.ui.appcenter.AppCenterManager;
import com.welbefen.kit.ui.appcenter.internal.AppCenterController;
import com.welbefen.kit.ui.appcenter.internal.AppcenterUtils;
import com.welbefen.kit.utils.ResourceUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

public class PluginUpgrader {
  public static PluginUpgrader instance;
  /**
   * Assigned from the context at the start of each upgrade and read by copyPreInstallApp and
   * isAppCopyNeeded; it is null before the first upgrade.
   */
  private AssetManager assetManager = null;

  /**
   * Creates the single instance on first call and returns that same object afterwards.
   */
  public static PluginUpgrader getInstance() {
    if (instance == null) {
      instance = new PluginUpgrader();
    }
    return instance;
  }

  /**
   * Exceptions from the folder and asset-copy phase are printed and do not stop the launcher phase
   * below.
   */
  public void upgrade(boolean isFtt, final Context context,
      final MXKit.MXKitPluginUpgradeListener listener) {
    try {
      assetManager = context.getAssets();
      boolean enableStrategy = ResourceUtil.getConfBoolean(context, "mx_appcenter_storage_external",
          false);
      String appstorePath = MXKit.getInstance().getKitConfiguration().getAppStoreHome() + "appstore";
      File appstoreFolder = new File(appstorePath);
      // The move from the old SD-card folder runs only when isFtt is false and the
      // mx_appcenter_storage_external flag is off. It also requires that the old folder exists and
      // the new one does not, so an existing new folder is never overwritten.
      if (!isFtt && !enableStrategy) {
        String old_appstore_path = MXKit.getInstance().getKitConfiguration().getSdCardFolder()
            + File.separator + "appstore";
        File oldAppstoreFolder = new File(old_appstore_path);
        if (oldAppstoreFolder.exists() && !appstoreFolder.exists()) {
          appstoreFolder.mkdir();
          FileUtils.copyFileOrDir(oldAppstoreFolder, appstoreFolder);
          // The old folder is removed after copying, so later calls no longer find it and do not
          // repeat the move.
          Runtime.getRuntime().exec("rm -rf " + old_appstore_path);
          FileUtils.deleteFileOrDirectory(oldAppstoreFolder);
        }
      }

      if (!appstoreFolder.exists()) {
        appstoreFolder.mkdir();
      }
      // With isFtt set, the existing appstore folder is deleted before copyPreInstallApp runs.
      // Without it, the existing install is kept and only apps selected by isAppCopyNeeded are
      // replaced.
      if (isFtt || !appstoreFolder.exists()) {
        if (appstoreFolder.exists()) {
          Process process = Runtime.getRuntime().exec("rm -rf " + appstorePath);
          Log.i("PluginUpgrader", "process:" + process);
          FileUtils.deleteFileOrDirectory(appstoreFolder);
        }
        copyPreInstallApp(context, listener);
      } else {
        copyPreInstallApp(context, listener);
      }
    } catch (Exception e) {
      e.printStackTrace();
    }

    try {
      // The required-app check starts only from the launcher's onComplete; a launcher failure goes
      // straight to listener.onFail.
      MXAppLauncher.getInstance().execute(context, new MXAppLauncher.MXTaskExecuteListener() {
        @Override
        public void onComplete() {
          upgradeNoauthApps(context, listener);
        }

        public void onFail(MXError mxError) {
          listener.onFail(mxError);
        }
      });
    } catch (Exception e) {
    }
  }

  /**
   * Each subfolder name under appstore/plugin/apps in the assets is used as an app id.
   * listener.onProcessing is sent once, and only if at least one app needs copying.
   */
  private void copyPreInstallApp(Context context, MXKit.MXKitPluginUpgradeListener listener) {
    String path = "appstore" + File.separator + "plugin" + File.separator + "apps";
    Log.e("PluginUpgrader", "path:" + path);
    try {
      String[] assets = assetManager.list(path);
      Log.e("PluginUpgrader", "assets:" + assets);
      if (assets != null) {
        Log.e("PluginUpgrader", "assets.length:" + assets.length);
        int len = assets.length;
        for (int i = 0; i < len; i++) {
          Log.e("PluginUpgrader", "as:" + assets[i]);
        }
      }
      ArrayList<String> needUpdateApps = getUpdateApps(context, assets);
      if (needUpdateApps != null && !needUpdateApps.isEmpty()) {
        listener.onProcessing("");
      }
      for (String s : needUpdateApps) {
        Log.e("PluginUpgrader", "needUpdateApps app:" + s);
        File app = new File(MXKit.getInstance().getKitConfiguration().getAppStoreHome() + "appstore"
            + File.separator + "plugin" + File.separator + "apps" + File.separator + s);
        // The installed copy must be deleted first, because copyWebAppResource copies nothing when
        // the target path already exists.
        FileUtils.deleteFileOrDirectory(app);
        copyWebAppResource(context,
            "appstore" + File.separator + "plugin" + File.separator + "apps" + File.separator + s);
      }
    } catch (IOException e1) {
      e1.printStackTrace();
    }

  }

  /**
   * Keeps the asset order; an empty asset array gives an empty list.
   */
  private ArrayList<String> getUpdateApps(Context context, String[] assets) throws IOException {
    ArrayList<String> needUpdateApps = new ArrayList<String>();
    for (String asset : assets) {
      boolean needCopy = isAppCopyNeeded(context, asset);
      if (needCopy) {
        needUpdateApps.add(asset);
      }
    }
    return needUpdateApps;
  }

  /**
   * Reads plugin.properties inside the bundled app folder and strips semicolons before parsing.
   * For example, a bundled "12;" becomes 12, which is copied over installed 11 but not over 12 or
   * 13. An installed code of 0 always needs a copy. A missing version_code counts as 0, so the app
   * is then copied only when nothing is installed. Apps whose assets_app is true are never copied.
   */
  private boolean isAppCopyNeeded(Context context, String asset) throws IOException {
    String version;
    boolean needCopy;
    boolean assets_app = false;
    InputStream s = assetManager.open("appstore" + File.separator + "plugin" + File.separator
        + "apps" + File.separator + asset + "/plugin.properties");
    Properties p = new Properties();

    p.load(s);

    version = (String) p.get("version_code");
    int versionCode = 0;
    if (!TextUtils.isEmpty(version)) {
      // A non-numeric value makes parseInt throw NumberFormatException, which reaches the catch in
      // upgrade.
      versionCode = Integer.parseInt(version.replace(";", ""));
    }
    int appVersionCode = AppcenterUtils.getAPPVsrsionCode(context, asset);
    needCopy = appVersionCode == 0 || versionCode > appVersionCode;

    String sv = (String) p.get("assets_app");

    if (!TextUtils.isEmpty(sv)) {
      assets_app = Boolean.valueOf(sv.replace(";", ""));
    }

    s.close();
    return needCopy && !assets_app;
  }

  /**
   * Copies the asset path into the app store home under the same relative path, but only when that
   * path does not already exist there.
   */
  public static void copyWebAppResource(Context ctx, String resourceName) {
    String appStoreHome = MXKit.getInstance().getKitConfiguration().getAppStoreHome();
    File appFile = new File(appStoreHome + "/" + resourceName);
    if (!appFile.exists()) {
      PluginUpgrader.copyAssets(ctx, resourceName, appStoreHome);
    }
  }

  /**
   * Flattens assetDir into its leaf files and copies each one to dir/ plus its full asset path.
   */
  public static void copyAssets(Context context, String assetDir, String dir) {
    List<String> files = new ArrayList<String>();

    files = getAssetList(context, assetDir);
    for (String f : files) {
      copyFile(context, f, dir);
    }
  }

  /**
   * Walks the asset tree depth first. A path whose listing is empty counts as a file, which
   * includes an empty folder. A listing error is printed, and the subtree contributes nothing.
   */
  private static List<String> getAssetList(Context context, String dir) {
    AssetManager assetManager = context.getAssets();
    List<String> assetList = new ArrayList<String>();
    try {
      String[] files = assetManager.list(dir);
      if (files.length == 0) {// 如果是文件
        assetList.add(dir);
      } else {// 如果是目录
        for (int i = 0; i < files.length; i++) {
          assetList.addAll(getAssetList(context, dir + "/" + files[i]));
        }
      }
    } catch (IOException e) {
      e.printStackTrace();
    }
    return assetList;
  }

  /**
   * The existing file is replaced: parents are created, then the old file is deleted and a new one
   * created. If either step fails, it logs and returns without copying. All exceptions are only
   * logged, and both streams are closed in finally.
   */
  private static void copyFile(Context context, String filename, String dir) {
    InputStream inputStream = null;
    OutputStream outputStream = null;

    try {

      AssetManager assetManager = context.getAssets();
      String dstPath = dir + "/" + filename;
      inputStream = assetManager.open(filename);
      File file = new File(dstPath);

      File parentFile = file.getParentFile();
      if (parentFile != null) {
        parentFile.mkdirs();
      }

      if (file.exists()) {
        if (!file.delete()) {
          Log.e("copyAssets", "[copyFile]Can't delete existing file");
          return;
        }
      }
      if (!file.createNewFile()) {
        Log.e("copyAssets", "Can't create file: " + file.getName());
        return;
      } else {
        Log.i("copyAssets", "Create file: " + dstPath);
      }
      outputStream = new FileOutputStream(file);

      // Copies in 1 KB chunks and writes only the bytes actually read, so the last partial chunk
      // adds no padding.
      byte[] buffer = new byte[1024];
      int length;

      while ((length = inputStream.read(buffer)) != -1) {
        outputStream.write(buffer, 0, length);
      }

      outputStream.flush();

    } catch (Exception e) {
      Log.e("copyAssets", e.getMessage());
    } finally {
      if (inputStream != null)
        try {
          inputStream.close();
        } catch (IOException ex) {
          Log.e("copyAssets", ex.getMessage());
        }
      if (outputStream != null)
        try {
          outputStream.close();
        } catch (IOException ex) {
          Log.e("copyAssets", ex.getMessage());
        }
    }
  }

  /**
   * Builds a JSON array of objects, one per id in mx_necessary_apps, each holding the app id and
   * its local version code. An empty resource array completes at once without a request.
   */
  private void upgradeNoauthApps(final Context context,
      final MXKit.MXKitPluginUpgradeListener listener) {
    String[] apps = context.getResources().getStringArray(R.array.mx_necessary_apps);

    if (apps == null || apps.length == 0) {
      listener.onComplete();
      return;
    }

    JSONArray apps_req = new JSONArray();

    for (String appId : apps) {
      int localAppVersion = AppcenterUtils.getAPPVsrsionCode(context, appId);
      JSONObject obj = new JSONObject();
      obj.put("app_id", appId);
      obj.put("version_code", localAppVersion);
      apps_req.add(obj);
    }
    AppCenterController.getInstance().getNoauthAppUpdateInfos(apps_req.toJSONString(),
        new WBViewCallBack(context) {
          @Override
          public void success(Object o) {
            super.success(o);
            // The response is treated as a list of AppUpgradeInfo. The local version is looked up
            // by app id, and by app name when the id gives 0. An app is queued only if the server
            // version is higher and it has an upgrade URL or a smart URL.
            for (AppUpgradeInfo upgradeInfo : (List<AppUpgradeInfo>) o) {
              // 比较版本号，判断是否需要升级
              int localAppVersion = AppcenterUtils.getAPPVsrsionCode(context,
                  upgradeInfo.getApp_id());
              if (localAppVersion == 0) {
                localAppVersion = AppcenterUtils.getAPPVsrsionCode(context,
                    upgradeInfo.getApp_name());
              }
              if (upgradeInfo.getVersion_code() > localAppVersion
                  && (!TextUtils.isEmpty(upgradeInfo.getUpgrade_url())
                      || !TextUtils.isEmpty(upgradeInfo.getSmart_url()))) {
                needNoauthUpgradelist.add(upgradeInfo);
              }
            }

            // When nothing qualifies, the listener completes without onProcessing.
            if (needNoauthUpgradelist.isEmpty()) {
              listener.onComplete();
              return;
            }

            listener.onProcessing("");
            // Upgrades run one after another. onInstallComplete removes the head, then either
            // starts the next app with this same listener or calls onComplete when the queue is
            // empty. onUpdateFail reports onFail and starts no further app, so one failure ends
            // the chain.
            AppCenterManager.OnAPPUpgradeListener updateListener = new AppCenterManager.OnAPPUpgradeListener() {
              @Override
              public void onStart(String appId) {

              }

              @Override
              public void onProgressUpdate(int progress, String appId) {

              }

              @Override
              public void onGetUpdateInfoSuccess(AppUpgradeInfo gpgAppUpgradeInfo) {
                Log.i("needNoauthUpgrade", "[onGetUpdateInfoSuccess]");
              }

              @Override
              public void onUpdateFail(String appId, MXError error) {
                Log.i("needNoauthUpgrade", "[onUpdateFail]");
                // 失败的应用在待升级列表中时，标记错误码
                for (AppUpgradeInfo info : needNoauthUpgradelist) {
                  if (appId.equals(info.getApp_id())) {
                    error.setErrorCode(1001);
                  }
                }
                listener.onFail(error);

              }

              @Override
              public void onDownloadComplete(String appId) {
                Log.i("needNoauthUpgrade", "[onDownloadComplete]");
              }

              @Override
              public void onStartInstall(String appId) {
                Log.i("needNoauthUpgrade", "[onStartInstall]");
              }

              @Override
              public void onInstallComplete(String appId) {
                Log.i("needNoauthUpgrade", "[onInstallComplete]");
                // Removing index 0 matches the finished app because only the head of the queue is
                // ever being upgraded.
                needNoauthUpgradelist.remove(0);
                if (needNoauthUpgradelist.isEmpty()) {
                  listener.onComplete();
                } else {
                  upgradeSingleApp(context, needNoauthUpgradelist.get(0), this);
                }

              }
            };
            upgradeSingleApp(context, needNoauthUpgradelist.get(0), updateListener);

          }

          @Override
          public void failure(MXError error) {
            super.failure(error);
            listener.onFail(error);
          }
        });
  }

  /**
   * Shared between the server callback, which fills it, and the update listener, which drains it
   * from the front.
   */
  List<AppUpgradeInfo> needNoauthUpgradelist = new ArrayList<AppUpgradeInfo>();

  /**
   * The download target is named after the currently installed version code, so local version 5
   * gives <app path>/5.zip. The listener receives every download and install event for this app.
   */
  final void upgradeSingleApp(Context context, AppUpgradeInfo upgradeInfo,
      AppCenterManager.OnAPPUpgradeListener listener) {
    String appId = upgradeInfo.getApp_id();
    int local_version = AppcenterUtils.getAPPVsrsionCode(context, appId);
    String path = AppcenterUtils.getAppPath(appId) + File.separator + local_version + ".zip";
    SmartWebUpgradeHelper helper = new SmartWebUpgradeHelper(context, upgradeInfo, path);
    helper.startDownload(false, listener);
  }
}

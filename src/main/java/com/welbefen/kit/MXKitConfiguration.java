/*
 * Holds the kit's settings: server and push hosts, storage paths, timeouts and feature switches,
 * built by the nested Builder and then read through getters. Builder setters only record values.
 * build() fills every unset path from the storage root and reads the JVM-proxy switch from app
 * config, and then the private constructor copies the fields across. After construction most
 * values stay as built, but the HTTP, push and VPN hosts, the VPN switch and the upload chunk size
 * also live in MXPreferenceEngine, and their Context-taking getters prefer the stored value.
 */
package com.welbefen.kit;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import com.welbefen.kit.api.bean.MXLogBean;
import com.welbefen.kit.internal.common.preference.cipher.MXPreferenceEngine;
import com.welbefen.kit.internal.core.proxy.WebViewProxy;
import com.welbefen.kit.utils.ResourceUtil;

import java.io.File;
import java.util.List;

public class MXKitConfiguration {

    /**
     * Starting value of the builder's connTimeout; setConnTimeout or configConnTimeout replaces it
     * before build().
     */
    private static final int defaultConnTimeout = 30000;

    /**
     * Fixed at true for every instance; isSupportredirect returns it and nothing can change it.
     */
    private static final boolean supportRedirect = true;

    private static final int defaultSoTimeout = 30000;

    /**
     * Path segment returned by getMailattservlet, the same for every instance.
     */
    private static final String mailAttServlet = "/minyou/mails/attachments/";

    private static final int buffSize = 8192;

    /**
     * Computed once when the class is initialised: the public DCIM directory followed by a CAMERA
     * folder. Every instance shares it through getCameraroot.
     */
    private static final String cameraRoot = Environment.getExternalStoragePublicDirectory(
            Environment.DIRECTORY_DCIM).getAbsolutePath()
            + File.separator
            + "CAMERA";

    /**
     * External storage root, also computed at class initialisation; the builder prefixes
     * sdCardFolder with it, so every default path built in build() starts here.
     */
    private static final String sdCardRoot = Environment.getExternalStorageDirectory()
            .getAbsolutePath();

    private String serverHost = null;

    private String pushHost = null;

    private String grantType = null;

    /**
     * The builder has no setter for this and leaves it null, so getAppRomCache returns null until
     * initAPPDataDir fills it.
     */
    private String appRomCache = null;

    private String cacheRoot = null;

    private String imageEnginePath = null;

    private String downloadFileRoot = null;

    private String downloadApkRoot = null;

    private String mailDownloadRoot = null;

    private String crashLogRoot = null;

    private String appcenterRoot = null;

    /**
     * Copied from the builder, which starts at defaultConnTimeout (30000) unless a timeout setter
     * changed it.
     */
    private int connTimeout;

    private int soTimeout;

    private String sdCardFolder = null;

    private boolean contactOcu = true;

    private boolean contactCompany = true;

    private boolean contactMultiChat = true;

    private boolean contactVip = true;

    /**
     * This initial value is always replaced in the constructor by the builder's appClientId, which
     * is also "2" unless appClientId() set another.
     */
    private String appClientId = "2";

    private boolean appForceRefresh = false;

    private String encryptCellphone = null;

    private boolean waterMarkEnable = true;

    private boolean fileDownloadForbidden = false;

    private boolean appCenterAddButton = false;

    private boolean syncPersonalContactAll = false;

    private boolean circleShowAllLikePerson = false;

    private boolean videoWidgetIconDisplay = false;

    private boolean bannerShow;

    private boolean chatSettingsShowContactVip = true;

    // 是否开启安全键盘
    private boolean safeKeyboardEnabled = false;

    // 是否使用默认通话页面
    private boolean callShowDefalut = false;

    private boolean hiddenPhoneState = false;

    private boolean saveCameraPictureEnable = true;

    /**
     * Filled from the builder's int setter, so it only holds whole numbers; 0.0 when the setter
     * was never called.
     */
    private float galleryImageCompress = 0.0f;

    /**
     * The same list object that was passed to setLogConfig, or null if it was never called.
     */
    private List<MXLogBean> mxLogBeanList;

    private long appCenterAutoDownMaxSize;

    /**
     * Fallback VPN host from the builder; getVpnServerHost returns it only when no non-empty VPN
     * host is stored in preferences.
     */
    private String vpnServerHost = "";

    /**
     * Stays mutable after build: getUploadChunkSize may overwrite it from app config, and
     * setUploadChunkSize replaces it directly.
     */
    private int uploadChunkSize;

    /**
     * Taken from app config in build(), never from a builder setter; it decides whether
     * setVpnEnable also changes the WebView proxy.
     */
    private boolean useJVMProxy = false;

    /**
     * safeKeyboardEnabled is copied here from the builder, like the other settings.
     */
    private MXKitConfiguration(final Builder builder) {
        serverHost = builder.serverHost;
        pushHost = builder.pushHost;
        grantType = builder.grantType;
        appRomCache = builder.appRomCache;
        cacheRoot = builder.cacheRoot;
        imageEnginePath = builder.imageEnginePath;
        downloadFileRoot = builder.downloadFileRoot;
        downloadApkRoot = builder.downloadApkRoot;
        mailDownloadRoot = builder.mailDownloadRoot;
        crashLogRoot = builder.crashLogRoot;
        contactOcu = builder.contactOcu;
        contactCompany = builder.contactCompany;
        contactMultiChat = builder.contactMultiChat;
        contactVip = builder.contactVip;
        encryptCellphone = builder.encryptCellphone;
        appcenterRoot = builder.appcenterRoot;
        sdCardFolder = builder.sdCardFolder;
        appForceRefresh = builder.appForceRefresh;
        appClientId = builder.appClientId;
        waterMarkEnable = builder.waterMarkEnable;
        fileDownloadForbidden = builder.fileDownloadForbidden;
        callShowDefalut = builder.callShowDefalut;
        appCenterAddButton = builder.appCenterAddButton;
        syncPersonalContactAll = builder.syncPersonalContactAll;
        videoWidgetIconDisplay = builder.videoWidgetIconDisplay;
        circleShowAllLikePerson = builder.circleShowAllLikePerson;
        mxLogBeanList = builder.mxLogBeanList;
        connTimeout = builder.connTimeout;
        soTimeout = builder.soTimeout;
        hiddenPhoneState = builder.isPhoneHidden;
        bannerShow = builder.bannerShow;
        appCenterAutoDownMaxSize = builder.appCenterAutoDownMaxSize;
        galleryImageCompress = builder.galleryImageCompress;
        saveCameraPictureEnable = builder.saveCameraPicture;
        vpnServerHost = builder.vpnServerHost;
        chatSettingsShowContactVip = builder.chatSettingsShowContactVip;
        uploadChunkSize = builder.uploadChunkSize;
        useJVMProxy = builder.useJVMProxy;
        safeKeyboardEnabled = builder.safeKeyboardEnabled;

    }

    public boolean isAppCenterAddButton() {
        return appCenterAddButton;
    }

    public boolean isShowAllSyncPersonalContact() {
        return syncPersonalContactAll;
    }

    public boolean isCircleShowAllLikePerson() {
        return circleShowAllLikePerson;
    }

    public boolean isVideoWidgetIconDisplay() {
        return videoWidgetIconDisplay;
    }

    /**
     * 设置后台服务配置，需要注意的是push的host不会切换
     *
     * @param context      上下文
     * @param serverConfig 配置信息
     */
    public void switchHttpServerConfig(Context context, String serverConfig) {
        //切换后台Http地址
        serverHost = serverConfig;
        //保存新配置信息
        MXPreferenceEngine.getInstance(context).saveHttpServerConfig(serverConfig);
    }

    /**
     * Returns the host held in memory, either the built one or the last one passed to
     * switchHttpServerConfig; getServerUrl prefers the stored value instead.
     */
    public String getServerHost() {
        return serverHost;
    }

    /**
     * Updates both the in-memory push host and the stored one, so getPushHost and getPushServerUrl
     * agree afterwards.
     */
    public void switchPushServerConfig(Context context, String serverConfig) {
        pushHost = serverConfig;
        MXPreferenceEngine.getInstance(context).savePushServerConfig(serverConfig);
    }

    /**
     * A stored push host wins. Only when it is null or empty does this fall back to the pushHost
     * of the configuration reached through the MXKit singleton, not to this object's own field.
     */
    public String getPushServerUrl(Context context) {
        String url = MXPreferenceEngine.getInstance(context).getPushServerConfig();
        if (TextUtils.isEmpty(url)) {
            return MXKit.getInstance().getKitConfiguration().getPushHost();
        }
        return url;
    }

    /**
     * Same lookup as getPushServerUrl for the HTTP host: the stored value first, then the server
     * host of the configuration held by the MXKit singleton when the stored one is null or empty.
     */
    public String getServerUrl(Context context) {
        String url = MXPreferenceEngine.getInstance(context).getHttpServerConfig();
        if (TextUtils.isEmpty(url)) {
            return MXKit.getInstance().getKitConfiguration().getServerHost();
        }
        return url;
    }

    public String getPushHost() {
        return pushHost;
    }

    public String getGrantType() {
        return grantType;
    }

    public String getAppRomCache() {
        return appRomCache;
    }

    public String getSdCardFolder() {
        return sdCardFolder;
    }

    public String getCacheRoot() {
        return cacheRoot;
    }

    public String getImageEnginePath() {
        return imageEnginePath;
    }

    public String getDownloadFileRoot() {
        return downloadFileRoot;
    }

    public String getDownloadApkRoot() {
        return downloadApkRoot;
    }

    public String getMailDownloadRoot() {
        return mailDownloadRoot;
    }

    public String getCrashLogRoot() {
        return crashLogRoot;
    }

    /**
     * Every instance returns the same path, since cameraRoot is static.
     */
    public String getCameraroot() {
        return cameraRoot;
    }

    public int getBuffsize() {
        return buffSize;
    }

    public String getMailattservlet() {
        return mailAttServlet;
    }

    public boolean isSupportredirect() {
        return supportRedirect;
    }

    public int getConntimeout() {
        return connTimeout;
    }

    public int getSotimeout() {
        return soTimeout;
    }

    public boolean isContactOcu() {
        return contactOcu;
    }

    public boolean isContactCompany() {
        return contactCompany;
    }

    public boolean isContactMultiChat() {
        return contactMultiChat;

    }

    public boolean isContactVip() {
        return contactVip;
    }

    public boolean isAppForceRefresh() {
        return appForceRefresh;
    }

    public String getEncryptCellphone() {
        return encryptCellphone;
    }

    public String getAppStoreHome() {
        return appcenterRoot;
    }

    public String getAppClientId() {
        return appClientId;
    }

    public boolean isWaterMarkEnable() {
        return waterMarkEnable;
    }

    public boolean isSaveCameraPictureEnable() {
        return saveCameraPictureEnable;
    }

    public boolean isFileDownloadForbidden() {
        return fileDownloadForbidden;
    }

    public boolean isCallShowDefalut() {
        return callShowDefalut;
    }

    public boolean isHiddenPhoneState() {
        return hiddenPhoneState;
    }

    public List<MXLogBean> getMXLogBean() {
        return mxLogBeanList;
    }

    public boolean isBannerShow() {
        return bannerShow;
    }

    public float getGalleryImageCompress() {
        return galleryImageCompress;
    }

    public long getAppCenterAutoDownMaxSize() {
        return appCenterAutoDownMaxSize;
    }

    /**
     * Example: with nothing stored and builder host H, this returns H. After
     * switchVpnServerHost(ctx, V) with a non-empty V, it returns V. An empty stored value falls
     * back to H again.
     */
    public String getVpnServerHost(Context context) {
        String url = MXPreferenceEngine.getInstance(context).getVpnServerConfig();
        if (TextUtils.isEmpty(url)) {
            return vpnServerHost;
        }
        return url;
    }

    /**
     * Writes only to preferences and leaves the vpnServerHost field unchanged; the new host
     * becomes visible through getVpnServerHost(Context), which reads the stored value first.
     */
    public void switchVpnServerHost(Context context, String vpnServerHost) {
        MXPreferenceEngine.getInstance(context).saveVpnServerConfig(vpnServerHost);
    }

    /**
     * Read from preferences on every call, so a value saved by setVpnEnable is seen at once.
     */
    public boolean isVpnEnable(Context context) {
        return MXPreferenceEngine.getInstance(context).getVpnEnable();
    }

    /**
     * Always stores the flag first; the WebView proxy is changed only when useJVMProxy was true at
     * build time.
     */
    public void setVpnEnable(Context context, boolean vpnEnable) {
        MXPreferenceEngine.getInstance(context).setVpnEnable(vpnEnable);

        if (useJVMProxy) {
            // Disabling reverts the WebView proxy. Enabling points it at the loopback address on
            // the kit's proxy port, but only when that port is non-zero, so enabling before a port
            // exists stores the flag without setting a proxy.
            if (!vpnEnable) {
                WebViewProxy.revertProxyKKPlus(context);
            } else if (MXKit.getInstance().getProxyPort() != 0) {
                WebViewProxy.setProxyKitKat(context, "127.0.0.1", MXKit.getInstance().getProxyPort());
            }
        }

    }

    public boolean isChatSettingsShowContactVip() {
        return chatSettingsShowContactVip;
    }

    /**
     * Chooses the chunk size on each call and caches it in the field. With the VPN on it always
     * rereads the tunnel key, replacing any builder or setter value. With the VPN off, a non-zero
     * field is returned as is, and only a zero field is loaded from the ordinary key, with 0
     * passed as the fallback. Example: field 0, VPN off and no config value gives 0, and the next
     * call reads config again.
     */
    public int getUploadChunkSize(Context context) {

        if (isVpnEnable(context)) {
            uploadChunkSize = ResourceUtil.getConfInt(context, "mx_file_tunnel_upload_chunk_size", 0);
        } else if (uploadChunkSize == 0) {
            uploadChunkSize = ResourceUtil.getConfInt(context, "mx_file_upload_chunk_size", 0);
        }
        return uploadChunkSize;
    }

    public void setUploadChunkSize(int uploadChunkSize) {
        this.uploadChunkSize = uploadChunkSize;
    }

    public boolean isUseJVMProxy() {
        return useJVMProxy;
    }

    public boolean isSafeKeyboardEnabled() {
        return safeKeyboardEnabled;
    }

    /**
     * Fills appRomCache only while it is null, so only the first call's context takes effect.
     */
    public void initAPPDataDir(Context context) {
        if (appRomCache == null)
            appRomCache = context.getApplicationInfo().dataDir;
    }

    /**
     * Collects settings through chainable setters. build() must be the last step, because it fills
     * defaults and creates the image engine directory. The context given to the constructor is
     * used in build() to read app config and the files directory.
     */
    public static class Builder {

        private Context context;

        private String serverHost = null;

        private String pushHost = null;

        private String grantType = null;

        private int connTimeout = defaultConnTimeout;

        private int soTimeout = defaultSoTimeout;

        private String appRomCache = null;

        private String sdCardFolder = null;

        private String cacheRoot = null;

        private String imageEnginePath = null;

        private String downloadFileRoot = null;

        private String downloadApkRoot = null;

        private String mailDownloadRoot = null;

        private String crashLogRoot = null;

        private String appcenterRoot = null;

        private String encryptCellphone = null;

        private boolean contactOcu = true;

        private boolean contactCompany = true;

        private boolean contactMultiChat = true;

        private boolean contactVip = true;

        private boolean appForceRefresh = false;

        private String appClientId = "2";

        private boolean waterMarkEnable = true;

        private boolean fileDownloadForbidden = false;

        private boolean appCenterAddButton = false;

        private boolean syncPersonalContactAll = false;

        private boolean isPhoneHidden = false;

        private boolean circleShowAllLikePerson = false;

        private boolean bannerShow = false;

        private float galleryImageCompress = 0.0f;

        private boolean saveCameraPicture = true;

        private List<MXLogBean> mxLogBeanList;

        private boolean callShowDefalut = false;

        private boolean videoWidgetIconDisplay = false;

        // 是否开启安全键盘
        private boolean safeKeyboardEnabled = false;

        private boolean chatSettingsShowContactVip = true;

        /**
         * Default is 100 * 1024 = 102400, kept unless setAppCenterAutoDownMaxSize is called.
         */
        private long appCenterAutoDownMaxSize = 100 * 1024;

        private String vpnServerHost = "";

        /**
         * Defaults to 0, which lets getUploadChunkSize load a value from app config later.
         */
        private int uploadChunkSize;

        /**
         * No setter writes this; build() always overwrites it from app config.
         */
        private boolean useJVMProxy = false;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder hostOptions(String serverHost, String pushHost) {
            this.serverHost = serverHost;
            this.pushHost = pushHost;

            return this;
        }

        public Builder grantType(String grantType) {
            this.grantType = grantType;
            return this;
        }

        /**
         * Appends homepath to the storage root with no separator, so it should start with one:
         * "/app" gives R/app for root R. build() then derives every unset default path from this
         * folder.
         */
        public Builder sdCardCacheFolder(String homepath) {
            this.sdCardFolder = sdCardRoot + homepath;
            return this;
        }

        public Builder contactVip(boolean isEnable) {
            contactVip = isEnable;
            return this;
        }

        public Builder contactMultiChat(boolean isEnable) {
            contactMultiChat = isEnable;
            return this;
        }

        public Builder contactOcu(boolean isEnable) {
            contactOcu = isEnable;
            return this;
        }

        public Builder contactCompany(boolean isEnable) {
            contactCompany = isEnable;
            return this;
        }

        public Builder encryptCellphone(String encrypt) {
            this.encryptCellphone = encrypt;
            return this;
        }

        public Builder appForceRefresh(boolean isEnable) {
            appForceRefresh = isEnable;
            return this;
        }

        public Builder appClientId(String appClientId) {
            this.appClientId = appClientId;
            return this;
        }

        public Builder waterMarkEnable(boolean enable) {
            this.waterMarkEnable = enable;
            return this;
        }

        public Builder fileDownloadForbidden(boolean fileDownloadForbidden) {
            this.fileDownloadForbidden = fileDownloadForbidden;
            return this;
        }

        public Builder hiddenPhoneNumber(boolean hidderPhone) {
            this.isPhoneHidden = hidderPhone;
            return this;
        }

        /**
         * Defaults are written into this builder itself, so a second build() finds those fields
         * already set and produces the same paths.
         */
        public MXKitConfiguration build() {
            initEmptyFieldsWithDefaultValues();
            return new MXKitConfiguration(this);
        }

        /**
         * 设置点到对方电话时默认的通话界面
         */
        public Builder callShowDefalut(boolean callShowDefalut) {
            this.callShowDefalut = callShowDefalut;
            return this;
        }

        /**
         * 设置应用中心是否显示添加按钮
         */
        public Builder appCenterAddButton(boolean appCenterAddButton) {
            this.appCenterAddButton = appCenterAddButton;
            return this;
        }

        /**
         * 设置同步个人通讯录时是否全量拉取
         */
        public Builder syncPersonalContactAll(boolean isShowAllPersonalContact) {
            this.syncPersonalContactAll = isShowAllPersonalContact;
            return this;
        }

        /**
         * 设置view页面在视频通话过程中是否显示视频图标，默认为false
         */
        public Builder videoWidgetIconDisplay(boolean isVideoWidgetIconDisplay) {
            this.videoWidgetIconDisplay = isVideoWidgetIconDisplay;
            return this;
        }

        /**
         * 设置是否使用安全键盘的接口，默认不开启安全键盘
         */
        public Builder safeKeyboardEnabled(boolean safeKeyboardEnabled) {
            this.safeKeyboardEnabled = safeKeyboardEnabled;
            return this;
        }

        /**
         * 设置是否显示所有关注人的圈子动态
         */
        public Builder circleShowAllLikePerson(boolean showAllPerson) {
            this.circleShowAllLikePerson = showAllPerson;
            return this;
        }

        /**
         * Same effect as configConnTimeout; whichever of the two runs last sets the value.
         */
        public Builder setConnTimeout(int connTimeout) {
            this.connTimeout = connTimeout;
            return this;
        }

        public Builder setSoTimeout(int soTimeout) {
            this.soTimeout = soTimeout;
            return this;
        }

        /**
         * Stores the caller's list reference; the built configuration shares that same list.
         */
        public Builder setLogConfig(List<MXLogBean> mxLogBeans) {
            this.mxLogBeanList = mxLogBeans;
            return this;
        }

        /**
         * Same effect as setConnTimeout; whichever of the two runs last sets the value.
         */
        public Builder configConnTimeout(int connTimeout) {
            this.connTimeout = connTimeout;
            return this;
        }

        public Builder setBannerShow(boolean bannerShow) {
            this.bannerShow = bannerShow;
            return this;
        }

        public Builder setAppCenterAutoDownMaxSize(long appCenterAutoDownMaxSize) {
            this.appCenterAutoDownMaxSize = appCenterAutoDownMaxSize;
            return this;
        }

        /**
         * The int is widened to float, so no fractional value can be passed here.
         */
        public Builder setGalleryImageCompress(int num) {
            this.galleryImageCompress = num;
            return this;
        }

        public Builder saveCameraPictureEnable(boolean isEnable) {
            this.saveCameraPicture = isEnable;
            return this;
        }

        public Builder setVpnServerHost(String vpnServerHost) {
            this.vpnServerHost = vpnServerHost;
            return this;
        }

        public Builder chatSettingsShowContactVip(boolean showContactVip) {
            this.chatSettingsShowContactVip = showContactVip;
            return this;
        }

        public Builder setUploadChunkSize(int uploadChunkSize) {
            this.uploadChunkSize = uploadChunkSize;
            return this;
        }

        /**
         * Order matters: sdCardFolder must be defaulted before cacheRoot and the download roots,
         * and cacheRoot before imageEnginePath, because each one is built from the one before. For
         * example, a storage root R with no folder set gives R/welbefen/cache/image_engine. Only
         * null fields are filled, so a value the caller set is never replaced.
         */
        private void initEmptyFieldsWithDefaultValues() {
            // When grantType() was not called, the value "password" is used.
            if (grantType == null) {
                grantType = "password";
            }

            if (sdCardFolder == null) {
                sdCardFolder = sdCardRoot + "/welbefen";
            }

            if (cacheRoot == null) {
                cacheRoot = sdCardFolder + "/cache";
            }

            if (imageEnginePath == null) {
                imageEnginePath = cacheRoot + "/image_engine";
            }

            // The download, install, mail and crash roots end with a slash, unlike cacheRoot and
            // imageEnginePath. Example: folder F gives F/download/ and F/crash_log/.
            if (downloadFileRoot == null) {
                downloadFileRoot = sdCardFolder + "/download/";
            }

            if (downloadApkRoot == null) {
                downloadApkRoot = sdCardFolder + "/install/";
            }

            if (mailDownloadRoot == null) {
                mailDownloadRoot = sdCardFolder + "/mail_download/";
            }

            if (crashLogRoot == null) {
                crashLogRoot = sdCardFolder + "/crash_log/";
            }

            if (appcenterRoot == null) {
                // A config switch picks the app-center root: by default it is the parent of the
                // files directory, which is the app's own data directory; with the switch on it is
                // sdCardFolder instead. Both forms end with a separator.
                if (!ResourceUtil.getConfBoolean(context, "mx_appcenter_storage_external", false)) {
                    appcenterRoot = context.getFilesDir().getParentFile().getAbsolutePath()
                            + File.separator;

                } else {
                    appcenterRoot = sdCardFolder + File.separator;
                }

            }

            // Creates the image engine directory ahead of use. If creation throws, the error is
            // logged and build() still returns a configuration.
            try {
                File dir = new File(imageEnginePath);
                if (!dir.exists() || !dir.isDirectory()) {
                    dir.mkdirs();
                }
            } catch (Exception e) {
                e.printStackTrace();
                Log.e("MXKit", e.getMessage());
            }

            // Read through ContextProvider rather than the builder's context, and assigned with no
            // null check, so this value always comes from config.
            useJVMProxy = ResourceUtil.getConfBoolean(ContextProvider.getContext(), "mx_app_tunnel_proxy_use_jvm_level", false);

        }

    }

}

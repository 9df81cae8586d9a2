/*
 * Holds the configuration that the contacts screens read, such as quick-button switches, option
 * order values, custom options, listeners and selection data, and wraps several contacts
 * operations around it. Those operations are composing mail, checking for and installing a
 * server-built contacts database, reading per-account client settings, passing department, person
 * and search queries to ContactsDataHelper, and syncing official-account owner records. A database
 * install runs in this order: check the stored version with the server, warn on a non-Wi-Fi
 * connection if asked to, download into the SD-card databases folder, verify the MD5, then copy
 * the file over the live database and record the version. The registered contacts activity is
 * shared state: it is set and cleared from inside the package, and addContacts prefers it over the
 * activity passed in.
 */
package com.welbefen.kit.ui.contacts;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.view.View;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.welbefen.kit.MXKit;
import com.welbefen.kit.MXUIEngine;
import com.welbefen.kit.R;
import com.welbefen.kit.api.bean.CustomContactOption;
import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.api.callback.MXCommonCallBack;
import com.welbefen.kit.api.callback.MXDownLoaderCallback;
import com.welbefen.kit.internal.common.bean.ClientSettings;
import com.welbefen.kit.internal.common.bean.ContactsDataUpdateInfo;
import com.welbefen.kit.internal.common.bean.FilePO;
import com.welbefen.kit.internal.common.bean.UserAccount;
import com.welbefen.kit.internal.common.bean.cache.CachePerson;
import com.welbefen.kit.internal.common.bean.contact.ContactPeople;
import com.welbefen.kit.internal.common.bean.contact.ContactsParams;
import com.welbefen.kit.internal.common.bean.im.Conversation;
import com.welbefen.kit.internal.common.bean.im.ConversationCatalog;
import com.welbefen.kit.internal.common.bean.im.ConversationOCUOwner;
import com.welbefen.kit.internal.common.bean.im.ConversationOcuInfo;
import com.welbefen.kit.internal.common.cache.MXCacheManager;
import com.welbefen.kit.internal.common.cache.cipher.MXCacheEngine;
import com.welbefen.kit.internal.common.db.LocalContactStoreHelper;
import com.welbefen.kit.internal.common.db.cipher.DBStoreHelper;
import com.welbefen.kit.internal.common.parser.ConversationParser;
import com.welbefen.kit.internal.common.preference.cipher.MXPreferenceEngine;
import com.welbefen.kit.internal.common.util.MD5Util;
import com.welbefen.kit.internal.common.util.WBSysUtils;
import com.welbefen.kit.internal.contact.AddPersonalContactActivity;
import com.welbefen.kit.internal.contact.ContactPublicGridActivity;
import com.welbefen.kit.internal.contact.ContactQueryByStarActivity;
import com.welbefen.kit.internal.contact.service.ContactsDataHelper;
import com.welbefen.kit.internal.core.MXContext;
import com.welbefen.kit.internal.core.MXFeatureEngine;
import com.welbefen.kit.internal.core.downloader.DownloaderListener;
import com.welbefen.kit.internal.core.downloader.DownloaderManager;
import com.welbefen.kit.internal.core.service.ContactService;
import com.welbefen.kit.internal.core.service.WBViewCallBack;
import com.welbefen.kit.mail.MXMail;
import com.welbefen.kit.mail.k9.activity.MessageCompose;
import com.welbefen.kit.ui.chat.internal.ChatController;
import com.welbefen.kit.ui.widget.MXDialog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;

/**
 * Plain mutable fields with no synchronization, so each setter's value is what later readers of
 * the getters see.
 */
public class ContactManager {
    /**
     * Defaults: search input, chat and call quick buttons are on; mail and SMS quick buttons are
     * off until enabled.
     */
    private boolean inputSearchEnable = true;
    private boolean quickBtnMail = false;
    private boolean quickBtnSMS = false;
    private boolean quickBtnChat = true;
    private boolean quickBtnCall = true;
    /**
     * The four option order values default to multi-chat 1, ocu 2, vip 3, company 4; this class
     * only stores and returns them, and how they rank options is decided by their readers.
     */
    private int companyOptionOrder = 4;
    private int ocuOptionOrder = 2;
    private int multiChatOptionOrder = 1;
    private int vipOptionOrder = 3;
    private boolean isShowSelectedName = true;
    private ContactDialListener dialListener;
    private HomeScreenBackListener backListener;
    private CustomOptionClickListener onCustomOptionClickListener;
    private MXUIEngine.NetworkSwitchListener networkSwitchListener;
    private ConfigurationContactListener configurationContactListener;
    private ContactAdapterListener contactAdapterListener;
    /**
     * Receives only options with a non-empty unique key through addCustomContactOption; duplicate
     * keys are not checked, so two options with the same key are both kept.
     */
    private List<CustomContactOption> customOptions = new ArrayList<CustomContactOption>();
    /**
     * An org.json array, unlike the fastjson arrays used by the query methods further down.
     */
    private JSONArray originalSelectedUsers;
    private View headerView;
    private String launchUrl;
    /**
     * Set by setContactsActivity and reset to null by clearContactsActivity; while set,
     * addContacts launches from it instead of from the caller's activity.
     */
    private MXContactsActivity mContactsActivity;
    private OnSearchClickListener searchClickListener;

    public ContactDialListener getDialListener() {
        return dialListener;
    }

    public void setDialListener(ContactDialListener dialListener) {
        this.dialListener = dialListener;
    }

    public CustomOptionClickListener getCustomOptionClickListener() {
        return onCustomOptionClickListener;
    }

    public void setCustomOptionClickListener(CustomOptionClickListener onCustomOptionClickListener) {
        this.onCustomOptionClickListener = onCustomOptionClickListener;
    }

    public HomeScreenBackListener getBackListener() {
        return backListener;
    }

    public void setBackListener(HomeScreenBackListener backListener) {
        this.backListener = backListener;
    }

    /**
     * Package-private; until a listener is set, switchNetwork does nothing.
     */
    void setNetworkSwitchListener(MXUIEngine.NetworkSwitchListener networkSwitchListener) {
        this.networkSwitchListener = networkSwitchListener;
    }

    public View getHeaderView() {
        return headerView;
    }

    public void setHeaderView(View headerView) {
        this.headerView = headerView;
    }

    public MXContactsActivity getContactActivity() {
        return this.mContactsActivity;

    }

    /**
     * Pairs with clearContactsActivity; a stale reference would keep addContacts starting screens
     * from an activity that has gone away.
     */
    void setContactsActivity(MXContactsActivity contactsActivity) {
        this.mContactsActivity = contactsActivity;
    }

    void clearContactsActivity() {
        this.mContactsActivity = null;
    }

    /**
     * The argument is only used when no contacts activity is registered, so it may be null only
     * while one is registered.
     */
    public void addContacts(Activity activity) {
        if (mContactsActivity != null) {
            activity = mContactsActivity;
        }
        Intent intent = new Intent(activity, AddPersonalContactActivity.class);
        activity.startActivity(intent);
    }

    /**
     * A network id sent with no listener registered is dropped without any signal to the caller.
     */
    public void switchNetwork(int networkID) {
        if (networkSwitchListener != null) {
            networkSwitchListener.switchNetwork(networkID);
        }
    }

    public boolean isQuickBtnMailEnable() {
        return quickBtnMail;
    }

    public void setQuickBtnMailEnable(boolean quickBtnMail) {
        this.quickBtnMail = quickBtnMail;
    }

    public boolean isQuickBtnSMSEnable() {
        return quickBtnSMS;
    }

    public void setQuickBtnSmsEnable(boolean quickBtnSMS) {
        this.quickBtnSMS = quickBtnSMS;
    }

    public boolean isQuickBtnChatEnable() {
        return quickBtnChat;
    }

    public void setQuickBtnChatEnable(boolean quickBtnChat) {
        this.quickBtnChat = quickBtnChat;
    }

    public boolean isQuickBtnCallEnable() {
        return quickBtnCall;
    }

    public void setQuickBtnCallEnable(boolean quickBtnCall) {
        this.quickBtnCall = quickBtnCall;
    }

    public boolean isInputSearchEnable() {
        return inputSearchEnable;
    }

    public void setInputSearchEnable(boolean inputSearchEnable) {
        this.inputSearchEnable = inputSearchEnable;
    }

    /**
     * 打开指定公众号分类的查询页面
     */
    public void addOcu(Context context, int category) {
        // The category travels under the grid activity's OCU_CATEGORY_ID key but is read by
        // ContactQueryByStarActivity; no new-task flag is added, so the context must be able to
        // start activities on its own.
        Intent intent = new Intent(context, ContactQueryByStarActivity.class);
        intent.putExtra(ContactPublicGridActivity.OCU_CATEGORY_ID, category);
        context.startActivity(intent);
    }

    /**
     * 添加自定义的选项，uniqueKey为空的选项会被忽略
     */
    public void addCustomContactOption(CustomContactOption customOption) {

        // Rejects a null option, a null key and an empty key; a key of only spaces is still
        // accepted.
        if (customOption == null || customOption.getUniqueKey() == null || "".equals(customOption.getUniqueKey())) {
            return;
        }
        customOptions.add(customOption);
    }

    /**
     * Returns the live list, so a caller that adds or removes entries changes what every later
     * reader sees, bypassing the key check above.
     */
    public List<CustomContactOption> getCustomOptions() {
        return customOptions;
    }

    public int getCompanyOptionOrder() {
        return companyOptionOrder;
    }

    public void setCompanyOptionOrder(int companyOptionOrder) {
        this.companyOptionOrder = companyOptionOrder;
    }

    public int getOcuOptionOrder() {
        return ocuOptionOrder;
    }

    public void setOcuOptionOrder(int ocuOptionOrder) {
        this.ocuOptionOrder = ocuOptionOrder;
    }

    public int getMultiChatOptionOrder() {
        return multiChatOptionOrder;
    }

    public void setMultiChatOptionOrder(int multiChatOptionOrder) {
        this.multiChatOptionOrder = multiChatOptionOrder;
    }

    public int getVipOptionOrder() {
        return vipOptionOrder;
    }

    public void setVipOptionOrder(int vipOptionOrder) {
        this.vipOptionOrder = vipOptionOrder;
    }

    public void setIsShowSelectedName(boolean isShowSelectedName) {
        this.isShowSelectedName = isShowSelectedName;
    }

    /**
     * Returns the flag stored by setIsShowSelectedName, which defaults to true.
     */
    public boolean isIsShowSelectedName() {
        return isShowSelectedName;
    }

    /**
     * Concatenates the address into a mailto URI, so a null address becomes the text "null" in the
     * recipient.
     */
    public void sendEmail(Context context, String emailAddress) {
        Uri uri = Uri.parse("mailto:" + emailAddress);
        final PackageManager pm = context.getPackageManager();
        Intent emailIntent = new Intent(Intent.ACTION_SENDTO, uri);
        emailIntent.putExtra("com.android.browser.application_id", context.getPackageName());
        // resolveActivity with flags 0 asks whether any installed app handles the mailto SENDTO
        // intent; if none does, the user gets a toast and the built-in composer below is not tried
        // either.
        ResolveInfo ri = pm.resolveActivity(emailIntent, 0);
        if ((null == ri)) {
            WBSysUtils.toast(context, context.getString(R.string.mx_toast_please_install_mail_app), Toast.LENGTH_SHORT);

            return;
        }

        // If the kit's mail feature or the built-in mail app is off, the implicit intent goes to
        // whichever system app handles it; otherwise the same intent, still carrying the mailto
        // data, is pointed explicitly at MessageCompose.
        if (!MXFeatureEngine.getInstance(context).isMailEnable() || !MXMail.isMailAppEnable(context)) {
            context.startActivity(emailIntent);

            return;
        }

        emailIntent.setClass(context, MessageCompose.class);
        context.startActivity(emailIntent);
    }

    /**
     * Compares the version stored for userId with the server. needUpdate is true only when the
     * reply has a file URL and a non-zero size; a URL with size 0 gives false. A null success
     * result calls neither callback method.
     */
    public void checkContactUpdateOut(Context context, int userId, final MXUpdateCallBack callback) {
        String current_contact_data_version = MXPreferenceEngine.getInstance(context).getContactsDataVersion(userId);
        ContactService service = new ContactService();
        service.checkContactsUpdate(current_contact_data_version, new WBViewCallBack(context) {
            @Override
            public void success(Object o) {
                super.success(o);
                if (o == null) return;
                ContactsDataUpdateInfo updateInfo = (ContactsDataUpdateInfo) o;

                if (updateInfo.getFile_url() == null || updateInfo.getFile_size() == 0) {
                    // 没有数据更新
                    callback.success(false);
                } else {
                    // 有数据更新
                    callback.success(true);
                }
            }

            @Override
            public void failure(MXError wbError) {
                super.failure(wbError);
                callback.fail(wbError);
            }
        });
    }

    /**
     * Package-private variant that hands the raw update info to the given callback;
     * downLoadContact uses it to get the URL, size, version and MD5.
     */
    void checkContactUpdate(Context context, int userId, WBViewCallBack callback) {
        String current_contact_data_version = MXPreferenceEngine.getInstance(context).getContactsDataVersion(userId);
        ContactService service = new ContactService();
        service.checkContactsUpdate(current_contact_data_version, callback);
    }

    /**
     * 下载联系人
     *
     * @param context
     * @param currentUserId
     * @param needToast
     */
    public void downLoadContact(final Context context, final int currentUserId, final boolean needToast, final MXDownLoaderCallback callback) {
        // Same as the five-argument form with noWifiRemind set to true, so a mobile-data download
        // always asks first.
        downLoadContact(context, currentUserId, needToast, true, callback);
    }

    /**
     * 下载联系人
     *
     * @param context
     * @param currentUserId
     * @param needToast
     */
    public void downLoadContact(final Context context, final int currentUserId, final boolean needToast, boolean noWifiRemind, final MXDownLoaderCallback callback) {
        // Starts with the version check. Only a reply with a file URL and a non-zero size leads to
        // a download; any other success returns without calling the downloader callback at all,
        // not even onStart.
        checkContactUpdate(context, currentUserId, new WBViewCallBack(context) {
            @Override
            public void success(Object o) {
                super.success(o);
                if (o == null) return;
                final ContactsDataUpdateInfo updateInfo = (ContactsDataUpdateInfo) o;

                if (updateInfo.getFile_url() == null || updateInfo.getFile_size() == 0) {

                    return;
                } else {
                    // 有数据更新，非WiFi网络下先提示用户
                    ConnectivityManager connectionManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                    NetworkInfo wifi = connectionManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
                    boolean isConnected = WBSysUtils.isNetworkConnected(context);
                    boolean isWifiConnected = wifi.isAvailable()
                            && (wifi.getDetailedState() == NetworkInfo.DetailedState.CONNECTED);
                    // Asks only when some network is up, Wi-Fi is not, and reminders are on. With
                    // mobile data, Wi-Fi off and noWifiRemind true, the dialog shows, and
                    // cancelling it ends the flow with no callback. With no network at all, the
                    // download is attempted directly.
                    if (isConnected && !isWifiConnected && noWifiRemind) {
                        showWaringDialog(context, new DialogPositiveListener() {

                            @Override
                            public void positive() {
                                downloadContacts(context, currentUserId, updateInfo, needToast, callback);
                            }
                        });
                    } else {
                        downloadContacts(context, currentUserId, updateInfo, needToast, callback);
                    }

                }
            }

            @Override
            public void failure(MXError wbError) {
                super.failure(wbError);
                // Server check failures reach the downloader callback as onError with just the
                // error's message text.
                callback.onError(wbError.getMessage());
            }
        });
    }

    /**
     * Non-cancelable, so only the two buttons close it; OK dismisses and then runs the listener,
     * Cancel only dismisses. Any exception while building or showing is printed and swallowed, and
     * the listener never runs.
     */
    final void showWaringDialog(Context context, final DialogPositiveListener listener) {
        try {
            MXDialog.Builder builder = new MXDialog.Builder(context);

            builder.setTitle(R.string.mx_system_tip);
            builder.setMessage(R.string.mx_ask_update_contacts_warning);
            builder.setPositiveButton(R.string.mx_ok,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            listener.positive();

                        }
                    });

            builder.setNegativeButton(R.string.mx_cancel,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });

            Dialog dialog = builder.create();
            dialog.setCancelable(false);
            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    void downloadContacts(final Context context, final int currentUserId, final ContactsDataUpdateInfo updateInfo, final boolean needToast,
                          final MXDownLoaderCallback callback) {
        // The live database keeps a stable per-user name and the download appends the version to
        // it. For user 42 and version 7 the live name is LOCALCONTACT_42.db and the download is
        // LOCALCONTACT_42.db7, so the live file is never the download target.
        final String normalDbName = "LOCALCONTACT" + "_" + currentUserId + ".db";
        final String dbName = normalDbName + updateInfo.getVersion();
        // Creates the SD-card databases folder if needed; the mkdirs result is not checked, and a
        // failure shows up later as a download error or a missing file.
        File folder = new File(MXKit.getInstance().getKitConfiguration().getSdCardFolder() + "/databases");
        if (!folder.isDirectory()) {
            folder.mkdirs();
        }
        FilePO po = new FilePO();
        po.setDownload_url(updateInfo.getFile_url());
        po.setName(dbName);
        po.setListener(new DownloaderListener() {

            @Override
            public void start() {
                callback.onStart();

            }

            @Override
            public void completed() {
                // Source and destination roots differ: the download sits on the SD-card folder,
                // while the live database lives under the app ROM cache databases folder.
                File file = new File(MXKit.getInstance().getKitConfiguration().getSdCardFolder() + "/databases/", dbName);
                File destFile = new File(MXKit.getInstance().getKitConfiguration().getAppRomCache() + "/databases/", normalDbName);
                // A missing download file returns before onCompelte, so the caller gets neither
                // completion nor error.
                if (!file.exists()) {

                    return;
                }
                // The downloaded file replaces the live database only if its MD5 matches the value
                // the server reported.
                if (md5Avaliable(file, updateInfo)) {
                    // Closes the local contact store before the old file is deleted and
                    // overwritten, so no open handle still points at the replaced database.
                    LocalContactStoreHelper.getInstance(context).close();
                    if (destFile.exists()) {
                        destFile.delete();
                    }
                    try {
                        InputStream in = new FileInputStream(file);
                        File path = new File(MXKit.getInstance().getKitConfiguration().getAppRomCache() + "/databases");
                        if (!path.isDirectory()) {
                            path.mkdirs();
                        }
                        OutputStream out = new FileOutputStream(new File(path, normalDbName));

                        // Copies in 1024-byte chunks; read returns -1 at end of stream, which ends
                        // the loop.
                        byte byteBuffer[] = new byte[1024];

                        int length = 0;

                        while ((length = in.read(byteBuffer)) > 0) {

                            out.write(byteBuffer, 0, length);

                        }

                        out.flush();

                        out.close();

                        in.close();
                        // Deletes the temporary download and then saves the new version, so later
                        // update checks compare against the installed data. The install date
                        // (formatted with the localized pattern resource) and the file size are
                        // saved with it.
                        file.delete();
                        MXPreferenceEngine.getInstance(context).saveContactsDataVersion(updateInfo.getVersion(), currentUserId);
                        SimpleDateFormat format = new SimpleDateFormat(context.getResources().getString(R.string.mx_date_format_y_m_d));
                        String current_date = format.format(new Date());
                        MXPreferenceEngine.getInstance(context).saveContactsDataDate(current_date, currentUserId);
                        MXPreferenceEngine.getInstance(context).saveContactsDataSize(updateInfo.getFile_size(), currentUserId);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    // On an MD5 mismatch the download is discarded and the live database stays as
                    // it was; the caller still gets onCompelte, not onError.
                    if (file.exists()) {
                        file.delete();
                    }

                }
                // Reached after a verified install, a failed copy or an MD5 mismatch alike, so
                // onCompelte alone does not mean the new data was installed.
                callback.onCompelte();

            }

            @Override
            public void error(String errorMessage) {
                callback.onError(errorMessage);

            }

            @Override
            public void progress(long total, long current) {
                callback.onProgress(total, current);
            }
        });
        // The folder passed here must be the same one completed() reads from, or the existence
        // check there fails; needToast is passed through to the downloader.
        DownloaderManager.getInstance(context).startDownload(po, MXKit.getInstance().getKitConfiguration().getSdCardFolder() + "/databases/", true, false, needToast);
    }

    /**
     * Uses String.equals, so the check is case-sensitive against the server's MD5 text. A null
     * digest or an IOException while hashing counts as a mismatch.
     */
    private boolean md5Avaliable(File filePath, ContactsDataUpdateInfo updateInfo) {
        try {
            String actualMd5 = MD5Util.getFileMD5String(filePath);
            if (actualMd5 != null && actualMd5.equals(updateInfo.getMd5())) {
                return true;
            } else {
                return false;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * This and the next three checks share one pattern: they need a current user with a current
     * identity and cached client settings for that account id, and return false if any of these is
     * missing.
     */
    public boolean isDisableUserContactAddActionEnabled() {
        UserAccount myAccount = MXCacheManager.getInstance().getCurrentUser();
        if (myAccount == null || myAccount.getCurrentIdentity() == null) {
            return false;
        }
        int current_user_id = myAccount.getAccount_id();
        ClientSettings settings = MXCacheManager.getInstance().getClientSettings(current_user_id);
        if (settings == null) {
            return false;
        }
        return settings.isDisable_user_contact_add_action();
    }

    /**
     * The context argument is not used; the result is the cached friends_system setting.
     */
    public boolean isAddNewFriendEnabled(Context context) {
        UserAccount myAccount = MXCacheManager.getInstance().getCurrentUser();
        if (myAccount == null || myAccount.getCurrentIdentity() == null) {
            return false;
        }
        int current_user_id = myAccount.getAccount_id();
        ClientSettings settings = MXCacheManager.getInstance().getClientSettings(current_user_id);
        if (settings == null) {
            return false;
        }
        return settings.isFriends_system();
    }

    public boolean isDisableUserContactDeleteActionEnabled() {
        UserAccount myAccount = MXCacheManager.getInstance().getCurrentUser();
        if (myAccount == null || myAccount.getCurrentIdentity() == null) {
            return false;
        }
        int current_user_id = myAccount.getAccount_id();
        ClientSettings settings = MXCacheManager.getInstance().getClientSettings(current_user_id);
        if (settings == null) {
            return false;
        }
        return settings.isDisable_user_contact_delete_action();
    }

    /**
     * False whenever no user is signed in or no settings are cached yet, so the contacts view
     * stays hidden until settings arrive.
     */
    public boolean isShowContactsEnabled() {
        UserAccount myAccount = MXCacheManager.getInstance().getCurrentUser();
        if (myAccount == null || myAccount.getCurrentIdentity() == null) {
            return false;
        }
        int current_user_id = myAccount.getAccount_id();
        ClientSettings settings = MXCacheManager.getInstance().getClientSettings(current_user_id);
        if (settings == null) {
            return false;
        }
        return settings.isShow_contacts();
    }

    /**
     * 根据部门获取通讯录数据
     *
     * @param context
     * @param last_dept_id
     * @param last_user_id
     * @param deptId
     * @param isAllDept
     * @param isOnlyDept
     * @param limit
     * @param callBack
     */
    public void getContactInfoByDeptId(Context context, int last_dept_id, int last_user_id, int deptId, boolean isAllDept, boolean isOnlyDept, String limit, final MXCommonCallBack callBack) {
        // Passes every argument through unchanged, adds a fixed true flag, and hands the raw
        // result object to the caller.
        ContactsDataHelper.getInstance().getServerDepartData(last_dept_id, last_user_id, deptId, isAllDept, isOnlyDept, limit, true, new WBViewCallBack(context) {
            @Override
            public void success(Object o) {
                super.success(o);
                callBack.onSuccess(o);

            }

            @Override
            public void failure(MXError wbError) {
                super.failure(wbError);
                callBack.mxError(wbError);
            }
        });
    }

    /**
     * 得到所有部门信息
     *
     * @param context
     */
    public void getContactAllDept(Context context, final MXCommonCallBack callBack) {
        // Expects loadAllDept to deliver a fastjson JSONArray and passes it on as JSON text; a
        // result of another type would fail the cast inside success.
        ContactsDataHelper.getInstance().loadAllDept(new WBViewCallBack(context) {
            @Override
            public void success(Object o) {
                super.success(o);
                callBack.onSuccess(((com.alibaba.fastjson.JSONArray) o).toString());

            }

            @Override
            public void failure(MXError wbError) {
                super.failure(wbError);
                callBack.mxError(wbError);
            }
        });
    }

    /**
     *
     * 根据部门获取人员
     *
     * @param context
     * @param deptId
     * @param include_subdivision
     * @param include_detail
     * @param noParse
     * @param callBack
     */
    public void getPersonInfoByDeptID(Context context, int deptId, boolean include_subdivision, boolean include_detail, boolean noParse, final MXCommonCallBack callBack) {
        // Thin pass-through; the result object reaches the caller unchanged, in whatever parsed or
        // raw form noParse asks for.
        ContactsDataHelper.getInstance().loadPersonInfoByDeptID(deptId, include_subdivision, include_detail, noParse, new WBViewCallBack(context) {
            @Override
            public void success(Object o) {
                super.success(o);
                callBack.onSuccess(o);

            }

            @Override
            public void failure(MXError wbError) {
                super.failure(wbError);
                callBack.mxError(wbError);
            }
        });
    }

    /**
     * Search contact.
     *
     * @param   context
     * @param   condition
     * @param   parent_id
     * @param   noParse
     * @param   include_departments
     * @param   callBack
     */
    public void searchContact(Context context, String condition, int parent_id, boolean noParse, boolean include_departments, final MXCommonCallBack callBack) {
        // Same pass-through pattern as the department queries: base callback handling runs first,
        // then the caller's callback.
        ContactsDataHelper.getInstance().searchContact(condition, parent_id, noParse, include_departments, new WBViewCallBack(context) {
            @Override
            public void success(Object o) {
                super.success(o);
                callBack.onSuccess(o);

            }

            @Override
            public void failure(MXError wbError) {
                super.failure(wbError);
                callBack.mxError(wbError);
            }
        });
    }

    /**
     * Treats every selected-map key starting with "user" as a person and casts its value to
     * ContactPeople; other keys are skipped. The order follows the map's iteration order.
     */
    public List<ContactPeople> getHasSelectedPersons() {
        List<ContactPeople> persons = new ArrayList<ContactPeople>();
        Map m = ContactsDataHelper.getInstance().getSelectedContactsMap();
        for (String pid : (Set<String>) m.keySet()) {
            if (pid.startsWith("user")) {
                persons.add((ContactPeople) m.get(pid));
            }
        }
        return persons;
    }

    /**
     * Keeps only local owners whose public person id equals the OCU user id of some cached info
     * flagged as a service account; the break stops one owner from being added twice when several
     * infos match.
     */
    public List<ConversationOCUOwner> getServiceOcuList(Context context, int currentUserId) {

        List<ConversationOCUOwner> allOcuList = DBStoreHelper.getInstance(context).queryConversationOCUOwnerList(currentUserId);
        HashMap<String, ConversationOcuInfo> cachedOcuinfos = MXCacheManager.getInstance().cachedOcuinfos();
        List<ConversationOCUOwner> result = new ArrayList<ConversationOCUOwner>();
        for (ConversationOCUOwner ocuOwner : allOcuList) {
            for (ConversationOcuInfo info : cachedOcuinfos.values()) {
                if (info.isService_ocu() && info.getOcuUserID() == ocuOwner.getPublic_person_id()) {
                    result.add(ocuOwner);
                    break;
                }
            }
        }
        return result;
    }

    public void handleOcu(Context context, int currentUserId, String response) {
        // Builds the same service-account owner list as getServiceOcuList; here it serves as the
        // set of local entries that may need removal.
        List<ConversationOCUOwner> allOcuList = DBStoreHelper.getInstance(context).queryConversationOCUOwnerList(currentUserId);
        HashMap<String, ConversationOcuInfo> cachedOcuinfos = MXCacheManager.getInstance().cachedOcuinfos();
        List<ConversationOCUOwner> result = new ArrayList<ConversationOCUOwner>();
        for (ConversationOCUOwner ocuOwner : allOcuList) {
            for (ConversationOcuInfo info : cachedOcuinfos.values()) {
                if (info.isService_ocu() && info.getOcuUserID() == ocuOwner.getPublic_person_id()) {
                    result.add(ocuOwner);
                    break;
                }
            }
        }

        // Expects a JSON object with an "items" array of objects, each carrying at least an
        // integer "id".
        JSONObject response_body = JSONObject.parseObject(response);
        com.alibaba.fastjson.JSONArray items = response_body.getJSONArray("items");
        List<JSONObject> tempItems = new ArrayList<JSONObject>();
        List<ConversationOCUOwner> ocuList = new ArrayList<ConversationOCUOwner>();
        List<ConversationOcuInfo> allinfos = new ArrayList<ConversationOcuInfo>();
        for (int i = 0; i < items.size(); i++) {
            JSONObject o = (JSONObject) items.get(i);
            int ocuId = o.getIntValue("id");
            // 仍在服务端列表中的公众号不需要从本地移除
            if (!result.isEmpty()) {
                for (int j = 0; j < result.size(); j++) {
                    ConversationOCUOwner owner = result.get(j);
                    if (owner.getPublic_person_id() == ocuId) {
                        result.remove(owner);
                        break;
                    }
                }
            }
            // Every server item is kept for rebuilding, whether or not it matched a local entry.
            tempItems.add(o);
        }

        for (int i = 0; i < tempItems.size(); i++) {
            JSONObject o = tempItems.get(i);
            ConversationOCUOwner ocuOwner = new ConversationOCUOwner();
            ocuOwner.setRole_code(3);
            ocuOwner.setPublic_person_id(o.getIntValue("id"));
            ocuOwner.setAvatar_url(o.getString("avatar_url"));
            ocuOwner.setPerson_name(o.getString("name"));
            ocuOwner.setCurrent_user_id(currentUserId);
            ocuOwner.setTop_display_order(o.getIntValue("top_display_order"));
            JSONObject category = o.getJSONObject("category");
            ConversationCatalog catalog = null;
            // A catalog is parsed only for category ids above 0 other than 1. fastjson's
            // getIntValue gives 0 for a missing id, so id 0 or 1 leaves the owner without a
            // catalog id.
            if (category != null) {
                int id = category.getIntValue("id");
                if (id > 0 && id != 1) {
                    catalog = new ConversationParser().parseConversationCatalog(category);
                }

                if (catalog != null) {
                    // Cached so other readers can resolve the catalog by id; the owner copies its
                    // id and notify flag.
                    MXCacheManager.getInstance().cacheCatalog(catalog);
                    ocuOwner.setCatalog_id(catalog.getId());
                    ocuOwner.setCatalog_notify(catalog.isNotify());
                }

            }

            JSONObject ocuInfo = o.getJSONObject("ocu_info");
            ConversationOcuInfo info = new ConversationOcuInfo();
            // Without ocu_info the new info object is discarded, and the owner gets no OCU id or
            // type and adds nothing to the cached infos.
            if (ocuInfo != null) {
                info.construct(ocuInfo);
                info.setOcuUserID(ocuOwner.getPublic_person_id());
                ocuOwner.setOcuID(String.valueOf(info.getId()));
                ocuOwner.setOcuType(String.valueOf(info.getOcu_type()));
                allinfos.add(info);
            }
            ocuList.add(ocuOwner);
            // Each server item is also saved as a cached person parsed from the same JSON.
            CachePerson cpPerson = new CachePerson();
            cpPerson = cpPerson.parseJson(o);
            MXCacheEngine.getInstance(context).saveCachePerson(cpPerson);

        }

        if (!ocuList.isEmpty()) {

            // Owners are synced first, then each existing conversation for an owner is brought in
            // line with the new display order and catalog.
            DBStoreHelper.getInstance(context).syncConversationOCUOwnerList(ocuList);
            boolean isShouldRefreshCatalog = false;

            Iterator<ConversationOCUOwner> its = ocuList.iterator();
            while (its.hasNext()) {
                ConversationOCUOwner owner = its.next();
                Conversation conversation = DBStoreHelper.getInstance(context).queryConversationByOcuID(owner.getPublic_person_id(), owner.getCurrent_user_id());
                if (conversation != null) {
                    if (conversation.getDisplay_order() != owner.getTop_display_order()) {
                        conversation.setDisplay_order(owner.getTop_display_order());
                    }
                    // If the conversation already has a category, it follows the owner, and a
                    // catalog id of 0 clears it to null; if it has none, it only gains one when
                    // the owner's catalog id is positive. Category "5" with catalog 0 becomes
                    // null, and no category with catalog 8 becomes "8".
                    if (conversation.getCategory_id() != null && !"".equals(conversation.getCategory_id())) {
                        if (owner.getCatalog_id() > 0) {
                            conversation.setCategory_id(String.valueOf(owner.getCatalog_id()));
                        } else {
                            conversation.setCategory_id(null);
                        }
                    } else {
                        if (owner.getCatalog_id() > 0) {
                            conversation.setCategory_id(String.valueOf(owner.getCatalog_id()));
                        }
                    }

                    // Clears the image loader cache for the server host plus the avatar path, so
                    // an avatar changed on the server is fetched again.
                    WBSysUtils.clearImageloaderCache(MXKit.getInstance().getKitConfiguration().getServerHost() + conversation.getAvatar_url());
                    DBStoreHelper.getInstance(context).updateConversation(conversation, false, true);
                    DBStoreHelper.getInstance(context).updateConversationInterlocutorUserName(conversation);
                    // Set for any existing conversation, even if nothing changed, so the chat list
                    // refreshes whenever any official account already has a conversation.
                    isShouldRefreshCatalog = true;
                }

            }

            // Refreshes at most once after the loop: a refresh mark is saved, the chat list
            // reloads, and an unseen-count dispatch is sent.
            if (isShouldRefreshCatalog && context != null) {
                MXContext.getInstance().saveConversationRefreshMark();
                ChatController.getInstance().refreshChatList(context);
                WBSysUtils.sendDispatchUnseen(context, false);
            }

        }

        // The same info list goes into both per-user OCU caches.
        if (!allinfos.isEmpty()) {
            MXCacheManager cache = MXCacheManager.getInstance();
            cache.cacheOcuList(allinfos, currentUserId);
            cache.cacheOcuInfoList(allinfos, currentUserId);
        }

        // Runs last, so server-listed owners are synced before the service-account owners the
        // server dropped are removed.
        if (!result.isEmpty()) {
            DBStoreHelper.getInstance(context).removeConversationOCUOwnerList(result);
        }
    }

    public ConfigurationContactListener getConfigurationContactListener() {
        return configurationContactListener;
    }

    public void setConfigurationContactListener(ConfigurationContactListener configurationContactListener) {
        this.configurationContactListener = configurationContactListener;
    }

    public ContactAdapterListener getContactAdapterListener() {
        return contactAdapterListener;
    }

    public void setContactAdapterListener(ContactAdapterListener contactAdapterListener) {
        this.contactAdapterListener = contactAdapterListener;
    }

    public String getContactLauncher() {
        return launchUrl;
    }

    public void setContactLauncher(String launchUrl) {
        this.launchUrl = launchUrl;
    }

    public JSONArray getOriginalSelectedUsers() {
        return originalSelectedUsers;
    }

    public void setOriginalSelectedUsers(JSONArray originalSelectedUsers) {
        this.originalSelectedUsers = originalSelectedUsers;
    }

    public void setSearchClickListener(OnSearchClickListener listener){
        this.searchClickListener = listener;
    }

    public OnSearchClickListener getSearchClickListener(){
        return searchClickListener;
    }

    /**
     * Receives both the changed and the original number along with the contact id when a contact
     * is dialed.
     */
    public interface ContactDialListener {
        void onDial(Context context, String modifyNumber, String original_number, String contact_id);
    }

    /**
     * Used by checkContactUpdateOut: success carries whether the server offers a database with a
     * URL and a non-zero size.
     */
    public interface MXUpdateCallBack {

        void success(boolean needUpdate);

        void fail(MXError error);

    }

    public interface CustomOptionClickListener {

        /**
         * @param context
         * @param uniqueKey 在添加CustomOption时候设置的key值
         */
        void onClick(Context context, String uniqueKey);
    }

    public interface HomeScreenBackListener {
        /**
         * Callback for the home screen back event.
         *
         * @param context the home screen activity instance
         * @return true if the event was handled, otherwise false
         * @see #setBackListener(HomeScreenBackListener)
         */
        boolean onBack(Context context);
    }

    /**
     * Called by showWaringDialog only when the user confirms; cancelling never reaches it.
     */
    interface DialogPositiveListener {
        void positive();
    }

    /**
     * Stored and returned through setSearchClickListener and getSearchClickListener; this class
     * never calls it.
     */
    public interface OnSearchClickListener{
        void onSearchClick();
    }


    public interface ConfigurationContactListener {

        /**
         * 获取页面默认启动的url
         */
        String getDefaultContactLauncher(ContactsParams params);

        /**
         * 获取选人页面默认启动的url
         */
        String getSingleContactLauncher(ContactsParams params);

        /**
         * 获取群组选人页面启动default url
         */
        String getMultiContactLauncher(ContactsParams params);


    }

    /**
     * Supplies a ConfigurationContactListener indirectly, next to the one set directly on this
     * manager.
     */
    public interface ContactAdapterListener {

        /**
         * 获取页面adapter
         */
        ConfigurationContactListener getAdapter();

    }

}

/*
 * Runs a diagnostics screen for the kit. From it a user can upload zipped logs, check push
 * registration values, show manifest keys for the map and analytics services, start tunnel and
 * upload-chunk diagnoses, change the upload chunk size, and, after a hidden tap sequence on the
 * title bar, copy local database files into a "db" folder under the log path. onCreate looks up
 * the views, wires the buttons and decides which push rows are visible. onResume installs the sink
 * through which DiagnosisManager reports results back to this screen. The static tap counter and
 * the zip path field are shared between a click handler and its later callbacks or timers.
 */
package com.welbefen.kit.plugin.android.dignostic;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.welbefen.kit.MXKit;
import com.welbefen.kit.MXUIEngine;
import com.welbefen.kit.R;
import com.welbefen.kit.api.MXAPI;
import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.api.callback.MXRequestCallBack;
import com.welbefen.kit.internal.BaseActivity;
import com.welbefen.kit.internal.common.cache.MXCacheManager;
import com.welbefen.kit.internal.common.util.FileUtils;
import com.welbefen.kit.internal.common.util.SystemDateUtils;
import com.welbefen.kit.internal.common.util.WBSysUtils;
import com.welbefen.kit.internal.upload.HttpFileUploader;
import com.welbefen.kit.internal.upload.UploadFileWrapper;
import com.welbefen.kit.mail.MXMail;
import com.welbefen.kit.mail.k9.Account;
import com.welbefen.kit.mail.k9.Preferences;
import com.welbefen.kit.mail.k9.mail.store.LockableDatabase;
import com.welbefen.kit.mail.k9.mail.store.StorageManager;
import com.welbefen.kit.permission.rom.RomUtils;
import com.welbefen.kit.ui.widget.MXButton;
import com.welbefen.kit.ui.widget.MXVariableEditText;
import com.welbefen.kit.ui.widget.MXVariableTextView;
import com.welbefen.kit.utils.logutils.LogConfigurator;
import com.welbefen.kit.utils.logutils.LogUploader;
import com.welbefen.kit.utils.logutils.MXLog;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Screen state lives in view fields assigned in onCreate, so every helper that touches them must
 * run after onCreate has looked them up.
 */
public class DiagnosticActivity extends BaseActivity {
    public static final String TAG = "DiagnosticActivity";
    /**
     * Assigned only by addAppInfo, from the package info it writes into the report file.
     */
    private String packageName;
    private String loginName;
    /**
     * Built in uploadLog and read again in the upload's onComplete callback, which deletes the
     * archive at this path once the upload has finished.
     */
    private String zipFileFullPath = "";
    private String fileName = "";
    private MXButton uploadBtn, exportButton;
    private MXButton miPushBtn, pushBtn, umengBtn, mapBtn;
    private MXVariableTextView mx_mi_push_result, mx_push_result, mx_map_result, mx_umeng_result;

    private Button tunnelDiagnosisBtn, tusDiagnosisBtn;
    private TextView diagnosisResult;
    private RelativeLayout title_container;
    private MXVariableEditText mx_tus_chunk_size;
    private MXButton mx_btn_chunk_size;
    private RelativeLayout mx_push_rl, mx_mi_push_rl;

    /**
     * Static, so it is shared by every instance of this screen. It counts title taps within one
     * three-second window and is reset in onResume and by the delayed runnable in
     * initExportButtonEvent.
     */
    private static int CLICK_NUM = 0;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.mx_activity_diagnostic);

        uploadBtn = (MXButton) findViewById(R.id.mx_upload);
        uploadBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                uploadLog();
            }
        });

        miPushBtn = (MXButton) findViewById(R.id.mx_mi_push);
        miPushBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                testMIPush();
            }
        });

        mx_mi_push_result = (MXVariableTextView) findViewById(R.id.mx_mi_push_result);

        mx_push_result = (MXVariableTextView) findViewById(R.id.mx_push_result);
        mx_map_result = (MXVariableTextView) findViewById(R.id.mx_map_result);
        mx_umeng_result = (MXVariableTextView) findViewById(R.id.mx_umeng_result);

        tusDiagnosisBtn = (Button) findViewById(R.id.diagnosis_tus);
        tunnelDiagnosisBtn = (Button) findViewById(R.id.diagnosis_tunnel);
        diagnosisResult = (TextView) findViewById(R.id.diagnosis_result);

        // The tunnel diagnosis button is offered only when the kit configuration reports the VPN
        // as enabled for this context.
        if (MXKit.getInstance().getKitConfiguration().isVpnEnable(this)) {
            tunnelDiagnosisBtn.setVisibility(View.VISIBLE);
        } else {
            tunnelDiagnosisBtn.setVisibility(View.GONE);
        }

        pushBtn = (MXButton) findViewById(R.id.mx_push);
        pushBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                testDeviceToken();
            }
        });

        mapBtn = (MXButton) findViewById(R.id.mx_map);
        mapBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The map check is delegated to the chat manager's location map adapter, which
                // receives the saved state and reports back through TestMapResultCallBack. Each
                // branch colours the label green or red and appends the map key read from the
                // manifest meta-data.
                MXUIEngine.getInstance().getChatManager().getLocationMapAdapterLisener().getAdapter().getMapView(
                        DiagnosticActivity.this, savedInstanceState, new TestMapResultCallBack() {
                            @Override
                            public void success(String msg) {
                                mx_map_result.setTextColor(getResources().getColor(R.color.colorpicker_green));
                                mx_map_result.setText(msg + "key:" + getMapKey());
                            }

                            @Override
                            public void fail(String msg, String reason) {
                                mx_map_result.setTextColor(getResources().getColor(R.color.colorpicker_red));
                                mx_map_result.setText(msg + "key:" + getMapKey() + "," + reason);
                            }
                        });
            }
        });

        umengBtn = (MXButton) findViewById(R.id.mx_umeng);
        umengBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only displays the analytics key from the manifest meta-data; no request is made
                // to check it.
                mx_umeng_result.setText("key:" + getUmengKey());
            }
        });

        tabListener = MXKit.getInstance().getTabActivityStatusListener();
        // The tab listener receives lifecycle calls only while no user is logged in.
        // onActivityResult and onDestroy apply the same gate.
        if (MXAPI.getInstance(this).currentUser() == null) {
            if (tabListener != null) {
                tabListener.onCreate(this);
            }
        }

        mx_push_rl = (RelativeLayout) findViewById(R.id.mx_push_rl);
        mx_mi_push_rl = (RelativeLayout) findViewById(R.id.mx_mi_push_rl);
        // Without a tab listener the generic push row is hidden. The vendor row below may then
        // hide it again or leave it hidden.
        if (tabListener == null) {
            mx_push_rl.setVisibility(View.GONE);
        }

        // When the helper class is not on the classpath, Class.forName throws, and the catch
        // branch hides the vendor push row. When the class is present, the ROM check decides which
        // of the two push rows stays visible.
        try {
            if (Class.forName("com.welbefen.kit.push.assist.xiaomi.XiaomiPushHelper") == null) {
                mx_mi_push_rl.setVisibility(View.GONE);
            } else {
                if (RomUtils.checkIsMiuiRom()) {
                    // On the matching ROM the two rows swap: the generic push row is hidden and
                    // the vendor row is shown.
                    mx_push_rl.setVisibility(View.GONE);
                    mx_mi_push_rl.setVisibility(View.VISIBLE);
                } else {
                    mx_mi_push_rl.setVisibility(View.GONE);
                }
            }
        } catch (Exception e) {
            Log.d(TAG, e.toString());
            mx_mi_push_rl.setVisibility(View.GONE);
        }

        title_container = (RelativeLayout) findViewById(R.id.title_container);
        exportButton = (MXButton) findViewById(R.id.export_database);
        mx_tus_chunk_size = (MXVariableEditText) findViewById(R.id.mx_tus_chunk_size);
        mx_btn_chunk_size = (MXButton) findViewById(R.id.mx_btn_chunk_size);
        // Both init methods dereference the title, export and chunk-size views, so these calls
        // must come after the findViewById lookups above.
        initExportButtonEvent();
        initTusSetting();

        tunnelDiagnosisBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Messages sent through the sink installed in onResume are always posted to the
                // main looper. They therefore run after this clear, even if the diagnosis reports
                // a result at once.
                DiagnosisManager.startTunnelDiagnosis();
                diagnosisResult.setText("");
            }
        });

        tusDiagnosisBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DiagnosisManager.startTusDiagnosis(DiagnosticActivity.this);
                diagnosisResult.setText("");
            }
        });
    }

    private void initTusSetting() {
        // Seeds the field with the chunk size currently held by the kit configuration.
        mx_tus_chunk_size.setText("" + MXKit.getInstance().getKitConfiguration().getUploadChunkSize(this));
        mx_btn_chunk_size.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Parsing is the only check made here. Empty text, "abc" or "3000000000" makes
                    // Integer.valueOf throw NumberFormatException, which shows the failure toast.
                    // An exception thrown by setUploadChunkSize lands in the same catch.
                    Integer chunk_sizes = Integer.valueOf(String.valueOf(mx_tus_chunk_size.getText()));
                    MXKit.getInstance().getKitConfiguration().setUploadChunkSize(chunk_sizes);
                    WBSysUtils.toast(DiagnosticActivity.this, "修改成功", Toast.LENGTH_SHORT);
                } catch (Exception ex) {
                    WBSysUtils.toast(DiagnosticActivity.this, "修改失败，请检查输入是否合法", Toast.LENGTH_SHORT);
                }
            }
        });
    }

    /**
     * Builds the archive name as package name, underscore, login name and ".zip", placed in the
     * configured SD-card folder; for example "com.example.app_alice.zip". Any exception while
     * building it is logged and ends the method before the button is disabled.
     */
    protected void uploadLog() {
        String fileZipName;
        try {
            String tempLoginName = MXCacheManager.getInstance().getCurrentUser().getLogin_name();
            fileZipName =
                    WBSysUtils.getCurrentPackageInfo(getBaseContext()).packageName + "_" + tempLoginName + ".zip";
            zipFileFullPath =
                    MXKit.getInstance().getKitConfiguration().getSdCardFolder() + File.separator + fileZipName;
        } catch (Exception e) {
            MXLog.log("error", "[DiagnosticActivity][uploadLog]  upload fail error is {}", e);
            return;
        }
        // The button stays disabled until onFail or onComplete re-enables it. Both do so through
        // runOnUiThread, which keeps the view changes on the UI thread whatever thread the
        // callback arrives on.
        uploadBtn.setClickable(false);
        uploadBtn.setEnabled(false);
        // The second argument is passed as null. The uploader receives both the full path and the
        // bare file name.
        LogUploader.getInstance().uploadLog(getBaseContext(), null, zipFileFullPath, fileZipName,
                new HttpFileUploader.UploadCallback() {
                    @Override
                    public void onSingleComplete(UploadFileWrapper fileInfo, String result) {
                        Log.i(TAG, "[onSingleComplete]");
                    }

                    @Override
                    public void onReupload(UploadFileWrapper fileInfo) {
                        Log.i(TAG, "[onReupload]");
                    }

                    @Override
                    public void onProgress(UploadFileWrapper fileInfo) {
                        Log.i(TAG, "[onProgress]");
                    }

                    @Override
                    public void onFail(UploadFileWrapper fileInfo, MXError error) {
                        Log.i(TAG, "[onFail]");
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                uploadBtn.setEnabled(true);
                                uploadBtn.setClickable(true);
                                WBSysUtils.toast(DiagnosticActivity.this,
                                        getString(R.string.mx_log_file_upload_fail),
                                        Toast.LENGTH_SHORT);
                            }
                        });
                    }

                    @Override
                    public void onComplete(UploadFileWrapper fileInfo) {
                        Log.i(TAG, "[fileInfo]");
                        // Cleanup errors are only printed, so the button is still re-enabled and
                        // the success toast still appears even if deleting the zip or the log
                        // files fails.
                        try {
                            File file = new File(zipFileFullPath);
                            if (file.exists()) {
                                file.delete();
                            }
                            String logPath = LogConfigurator.getLogPath();
                            File logDir = new File(logPath);
                            if (logDir.exists()) {
                                // After a successful upload, removes the files under the log
                                // directory so that already-uploaded logs are not included in the
                                // next archive.
                                FileUtils.deleteSubFileOrDirectory(logDir, false);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                uploadBtn.setEnabled(true);
                                uploadBtn.setClickable(true);
                                WBSysUtils.toast(DiagnosticActivity.this, "上传成功！", Toast.LENGTH_SHORT);
                            }
                        });
                    }
                });
    }

    /**
     * Writes "appinfo.txt" into the log directory with the upload time, device brand and model,
     * SDK level, OS release, app package, label, version name and code, and the login name. An
     * IOException while writing is printed and not rethrown. Exceptions from creating the file, or
     * NameNotFoundException, propagate to the caller.
     */
    private void addAppInfo(Context context) throws IOException, PackageManager.NameNotFoundException {
        String logPath = LogConfigurator.getLogPath();
        String filePath = logPath + File.separator + "appinfo.txt";
        File file = new File(filePath);
        // The old file is deleted and a new one created so that the appending FileWriter starts
        // from an empty file instead of adding to the previous report.
        if (file.exists()) {
            file.delete();
        }
        file.createNewFile();
        try {
            BufferedWriter out = new BufferedWriter(new FileWriter(file, true));
            out.append("UPLOAD DATE: ").append(SystemDateUtils.getNowDateString());
            out.newLine();
            out.append("MOBILE BRAND: ").append(Build.BRAND);
            out.newLine();
            out.append("PRODUCT MODEL: ").append(Build.MODEL);
            out.newLine();
            // SDK_INT is an int, so it is concatenated with "" to pass a String to append.
            out.append("SDK VERSION: ").append(Build.VERSION.SDK_INT + "");
            out.newLine();
            out.append("OS VERSION: ").append(Build.VERSION.RELEASE);
            out.newLine();

            PackageInfo packageInfo = WBSysUtils.getCurrentPackageInfo(context);
            // The package name is cached in the field as a side effect of writing the report.
            packageName = packageInfo.packageName;
            out.append("APP PACKAGE NAME: ").append(packageName);
            out.newLine();
            out.append("APP  NAME: ").append(packageInfo.applicationInfo.loadLabel(getPackageManager()).toString());
            out.newLine();
            out.append("APP  VERSION NAME: ").append(packageInfo.versionName);
            out.newLine();
            out.append("APP  VERSION CODE: ").append(packageInfo.versionCode + "");
            out.newLine();
            out.append("LOGIN NAME: ").append(loginName);
            out.flush();
            out.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A fresh visit always starts the hidden export sequence from zero taps.
        CLICK_NUM = 0;

        // The sink is a static field on DiagnosisManager. Replacing it on each resume directs
        // diagnosis output to the text view of the screen that is currently in front.
        DiagnosisManager.iDiagnosisMsgPass = new IDiagnosisMsgPass() {
            @Override
            public void tusMsg(final String message) {
                new Handler(getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        diagnosisResult.setVisibility(View.VISIBLE);
                        String msg = diagnosisResult.getText().toString();
                        // Each message goes on a new line except the first. For example, "" plus
                        // "a" gives "a", and then "a" plus "b" gives "a\r\nb".
                        msg = TextUtils.isEmpty(msg) ? msg + message : msg + "\r\n" + message;
                        diagnosisResult.setText(msg);
                    }
                });
            }

            @Override
            public void tunnelMsg(final String message) {
                new Handler(getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        diagnosisResult.setVisibility(View.VISIBLE);
                        String msg = diagnosisResult.getText().toString();
                        // Tunnel messages are appended exactly like upload diagnosis messages, so
                        // both kinds share one running log in the same text view.
                        msg = TextUtils.isEmpty(msg) ? msg + message : msg + "\r\n" + message;
                        diagnosisResult.setText(msg);
                    }
                });
            }
        };
    }

    /**
     * Six title taps within three seconds reveal the export button. The first tap schedules a
     * reset 3000 ms later, taps one to five raise the counter to 5, and the sixth sees 5, so it
     * shows the button and attaches its listener. Later taps in the same window attach the
     * listener again.
     */
    private void initExportButtonEvent() {
        title_container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (CLICK_NUM == 0) {
                    // The no-argument Handler binds to the looper of the current thread. Click
                    // handlers run on the main thread, so the reset runs there too.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            CLICK_NUM = 0;
                        }
                    }, 3000);
                }
                if (CLICK_NUM < 5) {
                    CLICK_NUM++;
                } else {
                    exportButton.setVisibility(View.VISIBLE);
                    exportButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // File.delete removes a directory only when it is empty. Copies below
                            // are written with FileOutputStream, which truncates any file of the
                            // same name already in the folder.
                            File dbDir = new File(LogConfigurator.getLogPath() + File.separator + "db");
                            if (dbDir.exists()) {
                                dbDir.delete();
                            }
                            dbDir.mkdir();

                            // Each copy has its own try block so that a failure in one does not
                            // stop the others. The preference and local-cache copies share a
                            // block, so if the preference copy throws, the local-cache copy is
                            // skipped.
                            try {
                                copyConversationDataBase(DiagnosticActivity.this, dbDir);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            try {
                                copyPreferenceDataBase(DiagnosticActivity.this, dbDir);
                                copyLocalCacheDataBase(DiagnosticActivity.this, dbDir);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            try {
                                copyLocalMailDataBase(DiagnosticActivity.this, dbDir);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            // The toast is shown once all the try blocks have finished, whether or
                            // not any copy failed.
                            WBSysUtils.toast(DiagnosticActivity.this, "导出成功", 2000);
                        }
                    });
                }
            }
        });
    }

    /**
     * Copies the file byte for byte in 1 KB blocks from the app cache's databases folder into
     * dbDir under the same name. The loop ends when read returns -1 at end of file.
     */
    private static void copyConversationDataBase(Context context, File dbDir) throws IOException {
        File inputFile = new File(
                MXKit.getInstance().getKitConfiguration().getAppRomCache() + "/databases/CONVERSATION_CIPHERED.db");
        InputStream in = new FileInputStream(inputFile);
        File outputFile = new File(dbDir, "CONVERSATION_CIPHERED.db");
        OutputStream out = new FileOutputStream(outputFile);
        byte[] buf = new byte[1024];
        int len;
        while ((len = (in.read(buf))) > 0) {
            out.write(buf, 0, len);
        }
        out.flush();
        out.close();
        in.close();
    }

    /**
     * Same byte-for-byte copy as the conversation database, for the preference database file.
     */
    private static void copyPreferenceDataBase(Context context, File dbDir) throws IOException {
        File inputFile = new File(
                MXKit.getInstance().getKitConfiguration().getAppRomCache() + "/databases/PREFERENCE_CIPHERED.db");
        InputStream in = new FileInputStream(inputFile);
        File outputFile = new File(dbDir, "PREFERENCE_CIPHERED.db");
        OutputStream out = new FileOutputStream(outputFile);
        byte[] buf = new byte[1024];
        int len;
        while ((len = (in.read(buf))) > 0) {
            out.write(buf, 0, len);
        }
        out.flush();
        out.close();
        in.close();
    }

    /**
     * Same byte-for-byte copy, for the local-cache database file. It is called only after the
     * preference copy has succeeded.
     */
    private static void copyLocalCacheDataBase(Context context, File dbDir) throws IOException {
        File inputFile = new File(
                MXKit.getInstance().getKitConfiguration().getAppRomCache() + "/databases/LOCALCACHE_CIPHERED.db");
        InputStream in = new FileInputStream(inputFile);
        File outputFile = new File(dbDir, "LOCALCACHE_CIPHERED.db");
        OutputStream out = new FileOutputStream(outputFile);
        byte[] buf = new byte[1024];
        int len;
        while ((len = (in.read(buf))) > 0) {
            out.write(buf, 0, len);
        }
        out.flush();
        out.close();
        in.close();
    }

    /**
     * For each mail account, looks up the database file and the attachment directory through
     * StorageManager, using the account's UUID and the database's storage provider ID. It creates
     * a folder named after the account's email with an "attach" subfolder, copies the database in
     * 10 KB blocks as MX_MAIL.db, and then copies the attachments. One try block surrounds the
     * whole loop, so an exception for one account also skips every account after it.
     */
    private static void copyLocalMailDataBase(Context context, File dbDir) {
        try {
            Account[] accountArr = Preferences.getPreferences(context).getAccounts();
            for (int i = 0; i < accountArr.length; i++) {
                LockableDatabase database = accountArr[i].getLocalStore().getDatabase();
                StorageManager storageManager = StorageManager.getInstance(MXMail.app);
                File databaseFile = storageManager.getDatabase(accountArr[i].getUuid(), database.getStorageProviderId());

                File attachmentDirectory =
                        storageManager.getAttachmentDirectory(accountArr[i].getUuid(), database.getStorageProviderId());

                File outputDir = new File(dbDir + File.separator + accountArr[i].getEmail());
                if (!outputDir.exists()) {
                    outputDir.mkdir();
                }
                File attachDir = new File(outputDir + File.separator + "attach");
                if (!attachDir.exists()) {
                    attachDir.mkdir();
                }

                InputStream in = new FileInputStream(databaseFile);
                File outputFile = new File(outputDir, "MX_MAIL.db");
                OutputStream out = new FileOutputStream(outputFile);

                byte[] buf = new byte[1024 * 10];
                int len;
                while ((len = (in.read(buf))) > 0) {
                    out.write(buf, 0, len);
                }
                out.flush();
                out.close();
                in.close();
                FileUtils.copyFileOrDir(attachmentDirectory, new File(outputDir + File.separator + "attach"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads an integer from the application's manifest meta-data. Bundle.getInt yields 0 when the
     * key is absent, and 0 is also returned when the package is not found. testDeviceToken treats
     * any value of 0 or below as a failure.
     */
    private int getAppId() {
        int appId = 0;
        try {
            ApplicationInfo appInfo = getPackageManager()
                    .getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
            appId = appInfo.metaData.getInt("com.huawei.hms.client.appid");
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return appId;
    }

    /**
     * Bundle.getString yields null for a missing key, so the map label then reads "key:null",
     * because string concatenation turns null into "null".
     */
    private String getMapKey() {
        String key = "";
        try {
            ApplicationInfo appInfo = getPackageManager()
                    .getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
            key = appInfo.metaData.getString("com.amap.api.v2.apikey");
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return key;
    }

    /**
     * Reads the analytics key the same way as getMapKey, from the manifest meta-data of this
     * package.
     */
    private String getUmengKey() {
        String key = "";
        try {
            ApplicationInfo appInfo = getPackageManager()
                    .getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
            key = appInfo.metaData.getString("UMENG_APPKEY");
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return key;
    }

    /**
     * Checks only whether a registration ID is stored under "mi_push_id" and reports it. There is
     * no network call, so a non-null value counts as success.
     */
    private void testMIPush() {
        String regId = MXAPI.getInstance(this).getValue(this, "mi_push_id");

        if (regId != null) {
            mx_mi_push_result.setText("成功! RegId:" + regId);
            mx_mi_push_result.setTextColor(getResources().getColor(R.color.colorpicker_green));
        } else {
            mx_mi_push_result.setText("失败! RegId:" + regId);
            mx_mi_push_result.setTextColor(getResources().getColor(R.color.colorpicker_red));
        }
    }

    /**
     * Key under which the push device token is read through MXAPI.getValue in testDeviceToken.
     */
    public static final String MX_PUSH_ASSISTENT_PREFERENCE_TOKEN = "MX_PUSH_ASSISTENT_PREFERENCE_TOKEN";

    /**
     * Checks run in order: app ID, then token, then login state, and only then a server request.
     * The button is made unclickable first and made clickable again on each failure return and in
     * both request callbacks.
     */
    private void testDeviceToken() {
        pushBtn.setClickable(false);
        final int appId = getAppId();
        final String token = MXAPI.getInstance(this).getValue(this, MX_PUSH_ASSISTENT_PREFERENCE_TOKEN);
        Log.i(TAG, "[testDeviceToken] appId is " + appId + " and token is " + token);
        if (appId <= 0) {
            mx_push_result.setText("失败！appId=" + appId);
            mx_push_result.setTextColor(getResources().getColor(R.color.colorpicker_red));
            pushBtn.setClickable(true);
            return;
        }
        if (TextUtils.isEmpty(token)) {
            mx_push_result.setText("失败！token:" + token);
            mx_push_result.setTextColor(getResources().getColor(R.color.colorpicker_red));
            pushBtn.setClickable(true);
            return;
        }

        // The token is already known to be non-empty here. With no logged-in user, success is
        // reported from the local values alone, without contacting the server.
        if (MXAPI.getInstance(this).currentUser() == null && !TextUtils.isEmpty(token)) {
            mx_push_result.setText("成功! 设备推送token：" + token + ",appId：" + appId);
            mx_push_result.setTextColor(getResources().getColor(R.color.colorpicker_green));
            return;
        }

        // The POST to the push registry sends the token, the app ID as text and an "android_type"
        // of "2". An empty TreeMap and an empty list fill the remaining invokeRequest arguments.
        List<NameValuePair> postParameters = new ArrayList<NameValuePair>();
        TreeMap<String, String> stringHashMap = new TreeMap<>();
        ArrayList<String> allowedImageTypes = new ArrayList<>();
        postParameters.add(new BasicNameValuePair("device_token", token));
        postParameters.add(new BasicNameValuePair("push_app_id", String.valueOf(appId)));
        postParameters.add(new BasicNameValuePair("android_type", "2"));
        MXAPI.getInstance(this).invokeRequest("POST", "/api/v1/push/registry", postParameters, stringHashMap,
                allowedImageTypes, new MXRequestCallBack(this) {
                    // The success label shows the token that was sent, not the server's response;
                    // the response is only logged.
                    @Override
                    public void onSuccess(String result) {
                        pushBtn.setClickable(true);
                        Log.i(TAG, "testDeviceToken onSuccess result is " + result);
                        mx_push_result.setText("成功! 设备推送token是：" + token);
                        mx_push_result.setTextColor(getResources().getColor(R.color.colorpicker_green));
                    }

                    @Override
                    public void onFailure(MXError error) {
                        pushBtn.setClickable(true);
                        Log.i(TAG, "testDeviceToken onFailure error is " + error.getMessage());
                        mx_push_result.setText("失败！" + error.getMessage());
                        mx_push_result.setTextColor(getResources().getColor(R.color.colorpicker_red));
                    }
                });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwarded only while no user is logged in, matching the gate used in onCreate.
        if (MXAPI.getInstance(this).currentUser() == null) {
            if (tabListener != null) {
                tabListener.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // As in onCreate, the tab listener is told of destruction only when no user is logged in.
        if (MXAPI.getInstance(this).currentUser() == null) {
            if (tabListener != null) {
                tabListener.onDestroy(this);
            }
        }
    }

    /**
     * Fetched from MXKit in onCreate. It may be null, and that null also hides the generic push
     * row.
     */
    private MXKit.MXTabActivityStatusListener tabListener;

    /**
     * Passed to the map adapter's getMapView. The adapter calls success with a message, or fail
     * with a message and a reason, and each result is written to the map label.
     */
    public interface TestMapResultCallBack {
        void success(String msg);

        void fail(String msg, String reason);
    }

}

/*
 * Runs on a pool thread to unpack a keyed data package from the SD card path, load its first file
 * through ReadFile, and rebuild the shortcutkeys table. Progress text goes to ComponentInit's
 * success listener unless backGround is set. Results come back through mHandler: what 1 carries a
 * completion text to callbackMainUI, and what 2 carries an exception message to fail. As a result,
 * callbacks run on the thread that created the FileThread rather than on the worker. The database
 * handle is taken once from the DBCipherManager singleton at construction.
 */
package lorravan.com.componentlibrary.thread;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import lorravan.com.componentlibrary.api.ComponentInit;
import lorravan.com.componentlibrary.api.OAConText;
import lorravan.com.componentlibrary.client.util.Utils;
import lorravan.com.componentlibrary.commonx.base.cache.MD5FileNameGenerator;
import lorravan.com.componentlibrary.content.ComponentConstant;
import lorravan.com.componentlibrary.db.DBCipherManager;
import lorravan.com.componentlibrary.listener.ObserverCallBack;
import lorravan.com.componentlibrary.unit.CompressUtil;

import java.io.File;

import net.sqlcipher.database.SQLiteDatabase;

public class FileThread implements Runnable {
    private String zipName;
    private Context context;
    private boolean backGround;
    /**
     * Public handle taken from the DBCipherManager instance; updateShortCutKeys writes through it
     * on the worker thread.
     */
    public SQLiteDatabase db = null;
    public ObserverCallBack mObserverCallBack;
    /**
     * The no-argument Handler constructor binds to the Looper of the constructing thread, so
     * creating a FileThread on a thread without a Looper throws. Message codes other than 1 and 2
     * are ignored, and obj may be null when an exception carried no message.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(final Message msg) {
            String info = (String) msg.obj;
            switch (msg.what) {
                case 1:
                    mObserverCallBack.callbackMainUI(info);
                    break;
                case 2:
                    mObserverCallBack.fail(info);
                    break;
            }

        }

    };

    public FileThread(Context context, String zipName,
                      boolean backGround, ObserverCallBack mObserverCallBack) {
        this.zipName = zipName;
        this.mObserverCallBack = mObserverCallBack;
        this.context = context;
        this.backGround = backGround;
        db = DBCipherManager.getInstance(context).db;
    }

    @Override
    public void run() {
        Message msg = new Message();
        try {
            Log.e("YZJ", "开始解压 " + System.currentTimeMillis() + "-----" + Utils.getCurrentTime());
            // The progress UI is touched only for foreground runs, and only when a success
            // listener has been registered.
            if (!backGround && ComponentInit.getInstance().getSuccess() != null) {
                ComponentInit.getInstance().getSuccess().setProgressbar("正在解压文件...");
            }

            String zipPath = ComponentConstant.SDCARD_PATH;
            File zipFile = new File(zipPath + "/" + zipName);
            // For a missing package only the parent directory is created; the unzip below is still
            // attempted with that path.
            if (!zipFile.exists()) {
                zipFile.getParentFile().mkdirs();
            }

            try {
                //MD5根据用户名算出SECRETKEY
                MD5FileNameGenerator mFileNameGenerator = new MD5FileNameGenerator();
                // The unzip key is derived from the current login name, so a different login name
                // yields a different key.
                String SECRETKEY = mFileNameGenerator.generate(OAConText.getInstance(context.getApplicationContext()).login_name);
                File[] files = CompressUtil.unzip(zipFile, zipPath, SECRETKEY);
                ReadFile reader = new ReadFile(context);
                // Only the first extracted file is read. If it is null, the method returns with no
                // message sent, so neither callback fires. An empty array instead throws here and
                // reaches fail through the catch below.
                if (files[0] == null) {
                    return;
                }
                // The check pass runs before the full read of the same file, and the shortcut
                // rebuild follows both, so it sees whatever they stored.
                reader.readTxtFileFirstCheck(files[0], backGround);
                reader.readTxtFile(files[0], backGround);
                updateShortCutKeys();
                msg.what = 1;
                msg.obj = "同步数据完成";
                mHandler.sendMessage(msg);
                Log.d("YZJ", "文件解压成功！！"
                        + System.currentTimeMillis() + "-----" + Utils.getCurrentTime());
            } catch (Exception e) {
                msg.obj = e.getMessage();
                msg.what = 2;
                mHandler.sendMessage(msg);
                e.printStackTrace();
                Log.d("FiledThread", "文件解压失败！！");
            }
        } catch (final Exception err) {
            msg.obj = err.getMessage();
            msg.what = 2;
            mHandler.sendMessage(msg);
            err.printStackTrace();
            Log.d("FiledThread", "文件解压失败！！");
        }
    }

    /**
     * Rebuilds shortcutkeys in three ordered statements. First, every row is flagged -1 in both
     * status columns, so any row the next step does not rewrite keeps -1. Next, one row is
     * produced per portal_app entry whose app_info has a non-empty parent_app_id; a missing
     * app_info match gives NULL, which != '' rejects. Server fields come from portal_app and
     * app_info, while showinparent_flag, display_order and has_my_set are read from the existing
     * row, so user settings survive the replace.
     */
    private void updateShortCutKeys() {
        String updateShortcutkeysql = "update shortcutkeys set status_flag = -1, app_status_flag =-1;";
        db.execSQL(updateShortcutkeysql);
        String replaceShortcutkeysql = "REPLACE INTO shortcutkeys ( parent_app_id, app_id, status_flag, app_status_flag, showinparent_flag_inserver, default_showinparent_flag, showinparent_flag, display_order, has_my_set ) " +
                "SELECT\n" +
                "app_info.parent_app_id,\n" +
                "app_info.app_id,\n" +
                "portal_app.status_flag,\n" +
                "app_info.status_flag,\n" +
                "app_info.showinparent_flag,\n" +
                "app_info.default_showinparent_flag,\n" +
                "shortcutkeys.showinparent_flag,\n" +
                "shortcutkeys.display_order,\n" +
                "shortcutkeys.has_my_set \n" +
                "FROM\n" +
                "portal_app\n" +
                "LEFT JOIN app_info ON ( portal_app.app_id = app_info.app_id )\n" +
                "LEFT JOIN shortcutkeys ON shortcutkeys.app_id = portal_app.app_id \n" +
                "WHERE\n" +
                "app_info.parent_app_id != '';";
        db.execSQL(replaceShortcutkeysql);
        // Rows the user never configured (has_my_set NULL or '0') then take the server visibility,
        // and display_order is set from default_showinparent_flag; a row with has_my_set '1' keeps
        // its own values.
        String updateSetShortcutkeys = "update shortcutkeys set showinparent_flag=showinparent_flag_inserver,display_order=default_showinparent_flag " +
                "WHERE has_my_set is null or has_my_set='0';";
        db.execSQL(updateSetShortcutkeys);
    }

    private void updateShortCutKey() {
        db.execSQL("");
    }

}

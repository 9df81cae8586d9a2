package com.welbefen.kit.internal.common.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.CookieManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.cache.memory.impl.UsingFreqLimitedMemoryCache;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.nostra13.universalimageloader.utils.DiskCacheUtils;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;
import com.welbefen.kit.ContextProvider;
import com.welbefen.kit.MXConstants;
import com.welbefen.kit.MXKit;
import com.welbefen.kit.R;
import com.welbefen.kit.api.bean.MXAppInfo;
import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.internal.Constant;
import com.welbefen.kit.internal.circle.MessageOperator;
import com.welbefen.kit.internal.circle.MessageType;
import com.welbefen.kit.internal.circle.adapter.MessageAdapter;
import com.welbefen.kit.internal.circle.adapter.MessageChangeListener;
import com.welbefen.kit.internal.circle.plugin.ScheduleStatus;
import com.welbefen.kit.internal.common.WaitForCallActivity;
import com.welbefen.kit.internal.common.assist.FileDownloadHelper;
import com.welbefen.kit.internal.common.bean.FilePO;
import com.welbefen.kit.internal.common.bean.UserAccount;
import com.welbefen.kit.internal.common.bean.UserToken;
import com.welbefen.kit.internal.common.bean.appstore.AppInfo;
import com.welbefen.kit.internal.common.bean.cache.CachePerson;
import com.welbefen.kit.internal.common.bean.circle.MessageAttributePO;
import com.welbefen.kit.internal.common.bean.circle.MessagePO;
import com.welbefen.kit.internal.common.bean.circle.WBNormalMessageAttachmentPO;
import com.welbefen.kit.internal.common.bean.im.Conversation;
import com.welbefen.kit.internal.common.bean.im.ConversationMessage;
import com.welbefen.kit.internal.common.cache.MXCacheManager;
import com.welbefen.kit.internal.common.cache.MXPersonCacheHolder;
import com.welbefen.kit.internal.common.db.cipher.DBStoreHelper;
import com.welbefen.kit.internal.common.preference.cipher.MXPreferenceEngine;
import com.welbefen.kit.internal.contact.ContactDetailActivity;
import com.welbefen.kit.internal.contact.ContactDetailMeActivity;
import com.welbefen.kit.internal.contact.ContactDetailPublicActivity;
import com.welbefen.kit.internal.core.MXFeatureEngine;
import com.welbefen.kit.internal.core.service.WBMessageService;
import com.welbefen.kit.internal.core.service.WBViewCallBack;
import com.welbefen.kit.internal.im.ConversationMessageCameraActivity;
import com.welbefen.kit.plugin.web.MXWebActivity;
import com.welbefen.kit.ui.widget.MXDialog;
import com.welbefen.kit.utils.ResourceUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.net.HttpURLConnection;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.zip.CRC32;

/**
 * System helpers of the kit: messages and dialogs, the keyboard and screen, the object files and
 * databases, downloads, the image engine, and the circle and chat helpers the screens share.
 */
public class WBSysUtils {

    private static final String KIT_PREFERENCES = "com.welbefen.kit.system.preference";
    private static final String KEY_UNIQUE_IDENTIFIER = "unique_identifier";
    private static final String KEY_OFFICE_ENABLED = "office_enabled";
    private static final String OBJECT_FOLDER = "mx_objects";

    /** Request codes the circle composer hosts handle (NewMessageBottomBarActivity). */
    private static final int REQUEST_VIDEO = 4;
    private static final int REQUEST_AUDIO_RECORD = 6;
    private static final int REQUEST_AUDIO_PICK = 7;

    /** Headers that the image engine sends with every image request. */
    private static volatile Map<String, String> imageHeaders = new HashMap<String, String>();

    private static boolean headerEngine;

    // ---------------------------------------------------------------- messages and dialogs

    public static void toast(Context context, String text, int duration) {
        if (context == null || text == null) {
            return;
        }
        Toast.makeText(context, text, duration).show();
    }

    public static void toast(Context context, int resId, int duration) {
        if (context == null) {
            return;
        }
        toast(context, context.getString(resId), duration);
    }

    /**
     * With center, the message shows in the middle of the screen instead of at the bottom.
     */
    public static void toast(Context context, int resId, int duration, boolean center) {
        if (context == null) {
            return;
        }
        Toast toast = Toast.makeText(context, context.getString(resId), duration);
        if (center) {
            toast.setGravity(android.view.Gravity.CENTER, 0, 0);
        }
        toast.show();
    }

    /**
     * Shows a confirm dialog; a null listener just closes the dialog on that button.
     */
    public static void showSystemDialog(Context context, String title, String message,
            DialogInterface.OnClickListener okListener, DialogInterface.OnClickListener cancelListener,
            boolean cancelable) {
        AlertDialog dialog = showSystemDialog2(context, title, message, context.getString(R.string.mx_ok),
                context.getString(R.string.mx_cancel), okListener, cancelListener, cancelable);
        dialog.show();
    }

    /**
     * Builds a two-button dialog with the given button texts; the caller shows it.
     */
    public static AlertDialog showSystemDialog2(Context context, String title, String message, String okText,
            String cancelText, final DialogInterface.OnClickListener okListener,
            final DialogInterface.OnClickListener cancelListener, boolean cancelable) {
        MXDialog.Builder builder = new MXDialog.Builder(context);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setPositiveButton(okText, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                if (okListener != null) {
                    okListener.onClick(dialog, which);
                }
            }
        });
        builder.setNegativeButton(cancelText, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                if (cancelListener != null) {
                    cancelListener.onClick(dialog, which);
                }
            }
        });
        AlertDialog dialog = builder.create();
        dialog.setCancelable(cancelable);
        dialog.setCanceledOnTouchOutside(cancelable);
        return dialog;
    }

    public static void showSystemOnlyOkDialog(Context context, String title, String message,
            final DialogInterface.OnClickListener okListener, boolean cancelable) {
        MXDialog.Builder builder = new MXDialog.Builder(context);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setPositiveButton(context.getString(R.string.mx_ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                if (okListener != null) {
                    okListener.onClick(dialog, which);
                }
            }
        });
        AlertDialog dialog = builder.create();
        dialog.setCancelable(cancelable);
        dialog.setCanceledOnTouchOutside(cancelable);
        dialog.show();
    }

    // ---------------------------------------------------------------- keyboard, screen, network

    public static void hideSoftInput(Context context, EditText editText) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null && editText != null) {
            imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
        }
    }

    public static void showSoftInput(Context context, EditText editText) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null && editText != null) {
            editText.requestFocus();
            imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    /**
     * The height of the soft navigation buttons below the app's window, 0 when there are none.
     */
    public static int getSoftButtonsBarSizePort(Activity activity) {
        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int usableHeight = metrics.heightPixels;
        activity.getWindowManager().getDefaultDisplay().getRealMetrics(metrics);
        int realHeight = metrics.heightPixels;
        return realHeight > usableHeight ? realHeight - usableHeight : 0;
    }

    /**
     * The system's navigation bar height, 0 when the system defines none.
     */
    public static int getNavigationBarHeight(Activity activity) {
        int id = activity.getResources().getIdentifier("navigation_bar_height", "dimen", "android");
        return id > 0 ? activity.getResources().getDimensionPixelSize(id) : 0;
    }

    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (manager == null) {
            return false;
        }
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static Bitmap getBitmapByView(View view) {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    // ---------------------------------------------------------------- text and numbers

    public static String getNowTime(String format) {
        return new SimpleDateFormat(format, Locale.getDefault()).format(new Date());
    }

    /**
     * null when the text does not match the pattern.
     */
    public static Date parseDateTime(String text, String format) {
        try {
            return new SimpleDateFormat(format, Locale.getDefault()).parse(text);
        } catch (ParseException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * A byte count for display, e.g. 1536 gives "1.5KB".
     */
    public static String getFileSize(double size) {
        String[] units = {"B", "KB", "MB", "GB", "TB"};
        int unit = 0;
        while (size >= 1024 && unit < units.length - 1) {
            size /= 1024;
            unit++;
        }
        return new DecimalFormat("#.##").format(size) + units[unit];
    }

    public static String getFileSize(long size) {
        return getFileSize((double) size);
    }

    public static String getFileSize(int size) {
        return getFileSize((double) size);
    }

    /**
     * When the kit is configured to hide phone numbers ("encryptCellphone" true), the middle
     * digits of an 11-digit mobile number become stars: 13812345678 gives 138****5678.
     */
    public static String getEncryptCellPhone(String phone) {
        if (phone == null || !Boolean.parseBoolean(MXKit.getInstance().getKitConfiguration().getEncryptCellphone())) {
            return phone;
        }
        String number = phone.trim();
        if (number.length() < 11) {
            return phone;
        }
        return number.substring(0, number.length() - 8) + "****" + number.substring(number.length() - 4);
    }

    /**
     * Shows an identity card number with all but its first 3 and last 4 characters hidden.
     */
    public static void setHideCardId(TextView view, String cardId) {
        if (cardId == null || cardId.length() <= 7) {
            view.setText(cardId);
            return;
        }
        StringBuilder builder = new StringBuilder(cardId.substring(0, 3));
        for (int i = 3; i < cardId.length() - 4; i++) {
            builder.append('*');
        }
        builder.append(cardId.substring(cardId.length() - 4));
        view.setText(builder.toString());
    }

    /**
     * The CRC32 of the number's decimal text, as a decimal string: the key of a phone number in
     * the local contact database.
     */
    public static String getCRC32Code(int number) {
        CRC32 crc = new CRC32();
        crc.update(String.valueOf(number).getBytes());
        return String.valueOf(crc.getValue());
    }

    /**
     * The value of a query parameter of a URL, null when it is absent.
     */
    public static String getValueByName(String url, String name) {
        if (url == null) {
            return null;
        }
        return Uri.parse(url).getQueryParameter(name);
    }

    /**
     * A name not yet used in the folder: "a.pdf", then "a(1).pdf", "a(2).pdf"...
     */
    public static String getSaveFileName(String folder, String fileName) {
        if (!new File(folder, fileName).exists()) {
            return fileName;
        }
        int dot = fileName.lastIndexOf('.');
        String base = dot > 0 ? fileName.substring(0, dot) : fileName;
        String ext = dot > 0 ? fileName.substring(dot) : "";
        int i = 1;
        while (new File(folder, base + "(" + i + ")" + ext).exists()) {
            i++;
        }
        return base + "(" + i + ")" + ext;
    }

    // ---------------------------------------------------------------- files, objects, databases

    public static void copyFile(File source, File target) {
        try {
            FileUtils.copyFile(source, target);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private static File objectFile(String name) {
        File folder = new File(ContextProvider.getContext().getFilesDir(), OBJECT_FOLDER);
        folder.mkdirs();
        return new File(folder, name);
    }

    /**
     * Stores the object (which must be Serializable) under the name, replacing what was stored.
     */
    public static void saveObj(String name, Object object) {
        try {
            ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(objectFile(name)));
            try {
                out.writeObject(object);
            } finally {
                out.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * The object stored under the name, null when there is none or it can't be read.
     */
    public static Serializable readObj(String name) {
        File file = objectFile(name);
        if (!file.exists()) {
            return null;
        }
        try {
            ObjectInputStream in = new ObjectInputStream(new FileInputStream(file));
            try {
                return (Serializable) in.readObject();
            } finally {
                in.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static void deleteObj(String name) {
        objectFile(name).delete();
    }

    public static boolean checkDBExists(String dbName) {
        return ContextProvider.getContext().getDatabasePath(dbName).exists();
    }

    public static void clearDBFile(String dbName) {
        ContextProvider.getContext().deleteDatabase(dbName);
    }

    /**
     * Whether the encrypted conversation and preference databases have been created.
     */
    public static boolean dbReday() {
        return checkDBExists("CONVERSATION_CIPHERED.db") && checkDBExists("PREFERENCE_CIPHERED.db");
    }

    /**
     * This installation's identifier: made once, kept in the kit's preferences. It keys the
     * encrypted databases and identifies the device to the server.
     */
    public static synchronized String getUniqueIdentifierByPre(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(KIT_PREFERENCES, Context.MODE_PRIVATE);
        String identifier = preferences.getString(KEY_UNIQUE_IDENTIFIER, null);
        if (TextUtils.isEmpty(identifier)) {
            identifier = UUID.randomUUID().toString().replace("-", "");
            preferences.edit().putString(KEY_UNIQUE_IDENTIFIER, identifier).commit();
        }
        return identifier;
    }

    /**
     * The earlier database key, made from the device: the MD5 of its Android id and the package.
     * Databases created with it are opened with it once and then re-keyed.
     */
    public static String getDBCipherKey(Context context) {
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return MD5Util.getMD5String(androidId + context.getPackageName());
    }

    /**
     * Whether a VPN is the active network.
     */
    public static boolean checkVPNExit() {
        ConnectivityManager manager = (ConnectivityManager) ContextProvider.getContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (manager == null) {
            return false;
        }
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.getType() == ConnectivityManager.TYPE_VPN && info.isConnected();
    }

    /**
     * Wipes this device's kit data when the server orders it: databases, stored objects, downloads
     * and caches, then tells the host app.
     */
    public static void doMasterClear(Context context) {
        MXCacheManager.getInstance().clearCache(context);
        String[] databases = {"CONVERSATION_CIPHERED.db", "PREFERENCE_CIPHERED.db", "LOCALCACHE_CIPHERED.db",
                "welbefen.db"};
        for (String database : databases) {
            context.deleteDatabase(database);
        }
        FileUtils.deleteFileOrDirectory(new File(context.getFilesDir(), OBJECT_FOLDER));
        FileUtils.deleteFloderFile(new File(MXKit.getInstance().getKitConfiguration().getDownloadFileRoot()));
        FileUtils.deleteFloderFile(new File(MXKit.getInstance().getKitConfiguration().getCacheRoot()));
        clearImageEngineCache();
        MXKit.getInstance().callbackKitMasterClear();
    }

    // ---------------------------------------------------------------- bitmaps

    private static String saveBitmapFile(Bitmap bitmap, File file) {
        try {
            File parent = file.getParentFile();
            if (parent != null) {
                parent.mkdirs();
            }
            FileOutputStream out = new FileOutputStream(file);
            try {
                bitmap.compress(Bitmap.CompressFormat.JPEG, Constant.IMAGE_ENGINE_COMPRESS_QUALITY, out);
            } finally {
                out.close();
            }
            return file.getAbsolutePath();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Saves the bitmap as "<name>.jpg" in the image folder and returns its path.
     */
    public static String SaveBitmap(Bitmap bitmap, String name) {
        return saveBitmapFile(bitmap, new File(MXKit.getInstance().getKitConfiguration().getImageEnginePath(), name + ".jpg"));
    }

    /**
     * Saves the bitmap over the given path and returns it.
     */
    public static String SaveBitmapToPath(Bitmap bitmap, String path) {
        return saveBitmapFile(bitmap, new File(path));
    }

    public static String prepareSmallBitmap(String path) {
        return prepareSmallBitmap(path, 0, 0);
    }

    /**
     * A reduced, upright copy of an image for sending: at most width x height (1280 x 1280 for 0),
     * saved in the image folder. null when the file is not an image.
     */
    public static String prepareSmallBitmap(String path, int width, int height) {
        if (path == null) {
            return null;
        }
        if (path.startsWith("file://")) {
            path = path.substring("file://".length());
        }
        int maxWidth = width > 0 ? width : 1280;
        int maxHeight = height > 0 ? height : 1280;
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            return null;
        }
        int sample = 1;
        while (options.outWidth / (sample * 2) >= maxWidth || options.outHeight / (sample * 2) >= maxHeight) {
            sample *= 2;
        }
        options = new BitmapFactory.Options();
        options.inSampleSize = sample;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        if (bitmap == null) {
            return null;
        }
        bitmap = ImageUtil.rotateBitmapByDegree(bitmap, ImageUtil.getBitmapDegree(path));
        File target = new File(MXKit.getInstance().getKitConfiguration().getImageEnginePath(),
                "small_" + System.currentTimeMillis() + "_" + new File(path).getName());
        if (!target.getName().toLowerCase(Locale.ENGLISH).endsWith(".jpg")) {
            target = new File(target.getPath() + ".jpg");
        }
        return saveBitmapFile(bitmap, target);
    }

    // ---------------------------------------------------------------- image engine

    /**
     * Sets up the image loader once: memory and disk caches in the kit's image folder, and a
     * downloader that sends the kit's headers.
     */
    public static void initImageEngine(Context context) {
        ImageLoader loader = ImageLoader.getInstance();
        if (headerEngine && loader.isInited()) {
            return;
        }
        // the app may have set the shared loader up first, without the kit's token headers
        if (loader.isInited()) {
            loader.destroy();
        }
        headerEngine = true;
        Context app = context.getApplicationContext();
        ImageLoaderConfiguration.Builder builder = new ImageLoaderConfiguration.Builder(app)
                .threadPoolSize(Constant.IMAGE_ENGINE_CORETHREAD)
                .threadPriority(Thread.NORM_PRIORITY - 1)
                .denyCacheImageMultipleSizesInMemory()
                .memoryCache(new UsingFreqLimitedMemoryCache(Constant.IMAGE_ENGINE_FREQ_LIMITED_MEMECACHE))
                .imageDownloader(new HeaderImageDownloader(app));
        String path = MXKit.getInstance().getKitConfiguration().getImageEnginePath();
        if (path != null) {
            File folder = new File(path);
            folder.mkdirs();
            builder.diskCache(new UnlimitedDiskCache(folder));
        }
        loader.init(builder.build());
    }

    /**
     * Takes the signed-in user's token and network into the headers of image requests, and sets
     * up the image loader if needed.
     */
    public static void setHeader2ImageLoader(Context context) {
        Map<String, String> headers = new HashMap<String, String>();
        UserToken token = MXPreferenceEngine.getInstance(context).getUserToken();
        if (token != null && token.getAccess_token() != null) {
            headers.put("Authorization", "Bearer " + token.getAccess_token());
        }
        UserAccount user = MXCacheManager.getInstance().getCurrentUser();
        if (user != null && user.getCurrentIdentity() != null) {
            headers.put("NETWORK-ID", String.valueOf(user.getCurrentIdentity().getNetwork_id()));
        }
        headers.put("User-Agent", MXKit.getInstance().getUseragent());
        imageHeaders = headers;
        initImageEngine(context);
    }

    /**
     * Drops the cached copies of an image address.
     */
    public static void clearImageloaderCache(String url) {
        ImageLoader loader = ImageLoader.getInstance();
        if (!loader.isInited()) {
            return;
        }
        MemoryCacheUtils.removeFromCache(url, loader.getMemoryCache());
        DiskCacheUtils.removeFromCache(url, loader.getDiskCache());
    }

    private static void clearImageEngineCache() {
        ImageLoader loader = ImageLoader.getInstance();
        if (loader.isInited()) {
            loader.clearMemoryCache();
            loader.clearDiskCache();
        }
    }

    /**
     * Shows an avatar (a full address) with the kit's avatar options.
     */
    public static void initHead(String url, ImageView view) {
        ImageLoader.getInstance().displayImage(url, view, MXKit.getInstance().getAvatarDisplayImageOptions(),
                Constant.animateFirstListener);
    }

    /**
     * Shows the picture of a shared link; relative paths are on the kit's server.
     */
    public static void initShareLinkHead(String url, ImageView view) {
        ImageLoader.getInstance().displayImage(ImageUtil.inspectUrl(url), view, Constant.animateFirstListener);
    }

    /**
     * The image downloader with the kit's headers.
     */
    private static class HeaderImageDownloader extends BaseImageDownloader {

        HeaderImageDownloader(Context context) {
            super(context);
        }

        @Override
        protected HttpURLConnection createConnection(String url, Object extra) throws IOException {
            HttpURLConnection connection = super.createConnection(url, extra);
            for (Map.Entry<String, String> header : imageHeaders.entrySet()) {
                connection.setRequestProperty(header.getKey(), header.getValue());
            }
            return connection;
        }
    }

    // ---------------------------------------------------------------- watermark

    /**
     * The watermark: the signed-in user's name, tiled at an angle. null when disabled or signed out.
     */
    private static Bitmap createWatermark(float density) {
        if (!MXKit.getInstance().getKitConfiguration().isWaterMarkEnable()) {
            return null;
        }
        UserAccount user = MXCacheManager.getInstance().getCurrentUser();
        if (user == null || user.getCurrentIdentity() == null || TextUtils.isEmpty(user.getCurrentIdentity().getName())) {
            return null;
        }
        String text = user.getCurrentIdentity().getName();
        int size = (int) (120 * density);
        Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.argb(40, 0, 0, 0));
        paint.setTextSize(14 * density);
        canvas.rotate(-30, size / 2f, size / 2f);
        canvas.drawText(text, (size - paint.measureText(text)) / 2, size / 2f, paint);
        return bitmap;
    }

    public static void showWatermarkBackground(View view, float density) {
        Bitmap watermark = createWatermark(density);
        if (view == null || watermark == null) {
            return;
        }
        BitmapDrawable drawable = new BitmapDrawable(view.getResources(), watermark);
        drawable.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
        view.setBackground(drawable);
    }

    /**
     * The watermark as a data URL for web pages, "" when there is none.
     */
    public static String getWatermarkBackgroundUrl() {
        Bitmap watermark = createWatermark(ContextProvider.getContext().getResources().getDisplayMetrics().density);
        if (watermark == null) {
            return "";
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        watermark.compress(Bitmap.CompressFormat.PNG, 100, out);
        return "data:image/png;base64," + Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
    }

    // ---------------------------------------------------------------- packages and components

    public static PackageInfo getPackageInfo(Context context, String packageName) {
        if (TextUtils.isEmpty(packageName)) {
            return null;
        }
        try {
            return context.getPackageManager().getPackageInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    public static PackageInfo getCurrentPackageInfo(Context context) throws PackageManager.NameNotFoundException {
        return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
    }

    public static boolean isAppAvilible(Context context, String packageName) {
        return getPackageInfo(context, packageName) != null;
    }

    public static void installApk(Context context, String path) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        File file = new File(path);
        Uri uri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileProvider", file);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            uri = Uri.fromFile(file);
        }
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        context.startActivity(intent);
    }

    /**
     * Switches the kit's web view screen on (signed in) or off (signed out).
     */
    public static void setWebViewEnabled(Context context, boolean enabled) {
        context.getPackageManager().setComponentEnabledSetting(new ComponentName(context, MXWebActivity.class),
                enabled ? PackageManager.COMPONENT_ENABLED_STATE_ENABLED : PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                PackageManager.DONT_KILL_APP);
    }

    /**
     * Records whether the office document viewer is part of the app.
     */
    public static void setOfficeEnabled(Context context, boolean enabled) {
        context.getSharedPreferences(KIT_PREFERENCES, Context.MODE_PRIVATE).edit()
                .putBoolean(KEY_OFFICE_ENABLED, enabled).apply();
    }

    /**
     * Whether the app runs the scheduled upload service (config "mx_schedule_upload_enable").
     */
    public static boolean isScheduleUpload(Context context) {
        return ResourceUtil.getConfBoolean(context, "mx_schedule_upload_enable");
    }

    /**
     * Whether the URL's host is in the configured list ("mx_param_white_list", comma separated)
     * of pages that get no kit parameters appended.
     */
    public static boolean isInParamWhiteList(Context context, String url) {
        String list = ResourceUtil.getConfString(context, "mx_param_white_list");
        if (TextUtils.isEmpty(list) || url == null) {
            return false;
        }
        String host = Uri.parse(url).getHost();
        if (host == null) {
            return false;
        }
        for (String item : list.split(",")) {
            if (host.equalsIgnoreCase(item.trim())) {
                return true;
            }
        }
        return false;
    }

    /**
     * The save-to-cloud-drive choice is offered when the account is licensed for the cloud drive.
     */
    public static boolean isDisplaySaveToCloudDiskOption(Context context) {
        return MXFeatureEngine.getInstance(context).checkFeatureEnable(MXConstants.MXLicensedModules.MX_LICENSED_MODULES_CLOUD_DRIVE);
    }

    // ---------------------------------------------------------------- attachments and media

    /**
     * 0 when the file can be sent, 1 when it is larger than the limit (mx_attachment_size_limit,
     * in bytes), -1 when the path is not a local file.
     */
    public static int checkAttachementSize(Context context, String path) {
        if (path == null) {
            return -1;
        }
        File file = new File(path.startsWith("file://") ? path.substring("file://".length()) : path);
        if (!file.isFile()) {
            return -1;
        }
        long limit = Long.parseLong(context.getString(R.string.mx_attachment_size_limit));
        return file.length() > limit ? 1 : 0;
    }

    /**
     * Records a video for the circle composer (result: request 4).
     */
    public static void addVideo(Context context, int attachmentsSize) {
        Intent intent = new Intent(context, ConversationMessageCameraActivity.class);
        intent.putExtra("INTENT_KEY_CURRENT_ATTACHMENTS_SIZE", attachmentsSize);
        ((Activity) context).startActivityForResult(intent, REQUEST_VIDEO);
    }

    /**
     * Records a sound for the circle composer (request 6), or picks one when no recorder is
     * installed (request 7).
     */
    public static void addAudio(Context context) {
        Intent record = new Intent(MediaStore.Audio.Media.RECORD_SOUND_ACTION);
        try {
            ((Activity) context).startActivityForResult(record, REQUEST_AUDIO_RECORD);
        } catch (ActivityNotFoundException e) {
            Intent pick = new Intent(Intent.ACTION_GET_CONTENT);
            pick.setType("audio/*");
            ((Activity) context).startActivityForResult(pick, REQUEST_AUDIO_PICK);
        }
    }

    // ---------------------------------------------------------------- downloads

    private static void download(Context context, String url, boolean checkExist,
            FileDownloadHelper.FileDownloadListener listener) {
        String fullUrl = ImageUtil.inspectUrl(url);
        FileDownloadHelper helper = new FileDownloadHelper(context, fullUrl, CookieManager.getInstance().getCookie(fullUrl));
        helper.setFileDownloadListener(listener);
        if (checkExist) {
            helper.checkAndDownload();
        } else {
            helper.startDownload();
        }
    }

    /**
     * Downloads a file into the download folder with a notification; with checkExist a file
     * already downloaded by this user is reported instead of downloaded again.
     */
    public static void downloadFile(Context context, FilePO file, boolean checkExist) {
        download(context, file.getDownload_url(), checkExist, null);
    }

    public static void downloadAttachment(Context context, WBNormalMessageAttachmentPO attachment, boolean checkExist) {
        download(context, attachment.getDownload_url(), checkExist, null);
    }

    public static void downloadConversationFile(Context context, ConversationMessage message, boolean checkExist) {
        download(context, message.getDownload_url(), checkExist, null);
    }

    public static void downloadConversationFile(Context context, ConversationMessage message, boolean checkExist,
            FileDownloadHelper.FileDownloadListener listener) {
        download(context, message.getDownload_url(), checkExist, listener);
    }

    // ---------------------------------------------------------------- calls and people

    /**
     * Opens the system dialer with the number.
     */
    public static void dialSystem(Context context, String number) {
        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + number));
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * Asks the server to call both parties ("call back") and shows the waiting screen.
     */
    public static void dialWaitForCall(Context context, String name, String avatarUrl, String number) {
        Intent intent = new Intent(context, WaitForCallActivity.class);
        intent.putExtra("call_number", number);
        intent.putExtra("call_name", name);
        intent.putExtra("call_avatar", avatarUrl);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    private static void startDetail(Context context, Class<?> screen, int personId) {
        Intent intent = new Intent(context, screen);
        intent.putExtra("person_id", personId);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * Opens a person's details; the signed-in user's own id opens the own-details screen.
     */
    public static void viewPersonInfo(Context context, int personId) {
        UserAccount user = MXCacheManager.getInstance().getCurrentUser();
        if (user != null && user.getCurrentIdentity() != null && user.getCurrentIdentity().getId() == personId) {
            viewCurrentDetail(context, personId);
        } else {
            startDetail(context, ContactDetailActivity.class, personId);
        }
    }

    public static void viewCurrentDetail(Context context, int personId) {
        startDetail(context, ContactDetailMeActivity.class, personId);
    }

    /**
     * Opens a service account's details.
     */
    public static void viewPublicInfo(Context context, int personId) {
        startDetail(context, ContactDetailPublicActivity.class, personId);
    }

    // ---------------------------------------------------------------- chat

    /**
     * Passes the conversation's unread count to the chat screen about to open, which marks where
     * the new messages start.
     */
    public static void handleUnreadMessage(Context context, Conversation conversation, Intent intent) {
        intent.putExtra("conversation_unread", conversation.getUnread_messages_count());
    }

    /**
     * Sends the unread counts of the signed-in user (chat messages and the circle mark) to the
     * host app's receivers of "com.welbefen.kit.dispatch.unread".
     */
    public static void sendDispatchUnseen(Context context, boolean revoked) {
        UserAccount user = MXCacheManager.getInstance().getCurrentUser();
        if (user == null || user.getCurrentIdentity() == null) {
            return;
        }
        int identityId = user.getCurrentIdentity().getId();
        Intent intent = new Intent(MXConstants.BroadcastAction.MXKIT_REVOKE_DISPATCH_UNSEEN);
        intent.putExtra("chat_unread", DBStoreHelper.getInstance(context).getConversationTotalUnreadMessageCount(identityId));
        intent.putExtra("circle_unread", MXPreferenceEngine.getInstance(context).checkCircleTotalUnreadMark(String.valueOf(identityId)));
        intent.putExtra("revoked", revoked);
        context.sendBroadcast(intent, MXKit.getInstance().getAppSignaturePermission());
    }

    /**
     * The title of a chat: a group's name (or the group label) with its member count; for one to
     * one, the other person's name.
     */
    public static String getConversationTitle(Context context, Conversation conversation, String[] userIds) {
        if (conversation.isMultiUser()) {
            String name = TextUtils.isEmpty(conversation.getConversation_name())
                    ? context.getString(R.string.mx_conversation_multi_title_label) : conversation.getConversation_name();
            return name + String.format(context.getString(R.string.mx_conversation_multi_title_detail),
                    userIds == null ? 0 : userIds.length);
        }
        if (!TextUtils.isEmpty(conversation.getConversation_name()) || userIds == null) {
            return conversation.getConversation_name();
        }
        UserAccount user = MXCacheManager.getInstance().getCurrentUser();
        String self = user == null || user.getCurrentIdentity() == null ? ""
                : String.valueOf(user.getCurrentIdentity().getId());
        for (String id : userIds) {
            if (!TextUtils.isEmpty(id) && !id.equals(self)) {
                CachePerson person = MXPersonCacheHolder.getInstance().getCachePersonByID(context, id);
                if (person != null) {
                    return person.getName();
                }
            }
        }
        return conversation.getConversation_name();
    }

    // ---------------------------------------------------------------- circle

    /**
     * The kind of a circle message from its mini app type.
     */
    public static MessageType getMessageType(String appType) {
        if (TextUtils.isEmpty(appType) || "update".equals(appType)) {
            return MessageType.MESSAGE_TYPE_TEXT;
        } else if ("poll".equals(appType)) {
            return MessageType.MESSAGE_TYPE_POLL;
        } else if ("mini_task".equals(appType)) {
            return MessageType.MESSAGE_TYPE_TASK;
        } else if ("event".equals(appType)) {
            return MessageType.MESSAGE_TYPE_ACTIVITY;
        } else if ("announcement".equals(appType)) {
            return MessageType.MESSAGE_TYPE_ANNOUCEMENT;
        }
        return MessageType.MESSAGE_TYPE_THIRDPART;
    }

    /**
     * The state of a task or task item from the server's status text ("ongoing", "ending",
     * "overdue", "completed"); unknown text counts as ongoing.
     */
    public static ScheduleStatus getWBTaskStatus(String status) {
        if (status != null) {
            for (ScheduleStatus value : ScheduleStatus.values()) {
                if (value.name().equalsIgnoreCase(status)) {
                    return value;
                }
            }
        }
        return ScheduleStatus.ONGOING;
    }

    /**
     * Likes or unlikes the message for the signed-in user, then tells the listener.
     */
    public static void like(final Context context, final MessagePO message, final MessageChangeListener listener) {
        final MessageAttributePO likedBy = message.getMessageItemPO().getLiked_by();
        if (likedBy == null) {
            return;
        }
        final List<String> ids = likedBy.getIds();
        final String self = String.valueOf(MXCacheManager.getInstance().getCurrentUser().getCurrentIdentity().getId());
        final boolean liked = ids.contains(self);
        new WBMessageService().likeMessage(message.getMessageItemPO().getId(), !liked, new WBViewCallBack(context) {
            @Override
            public void success(Object obj) {
                super.success(obj);
                int count = likedBy.getCount();
                if (liked) {
                    ids.remove(self);
                    likedBy.setCount(--count);
                } else {
                    ids.add(0, self);
                    likedBy.setCount(++count);
                }
                listener.messageDataChange(message);
            }

            @Override
            public void failure(MXError error) {
                super.failure(error);
            }
        });
    }

    /**
     * Applies the result of a circle screen to a message list: a new message ("messagePO") or
     * shared ones ("share") go on top when they belong to the shown group, a deleted one
     * ("operator" DELETE) goes, and a changed one ("message") replaces its old copy.
     */
    @SuppressWarnings("unchecked")
    public static void messageChange(Activity activity, ArrayList<MessagePO> messages, MessageAdapter adapter,
            int requestCode, int resultCode, Intent data, int groupId) {
        if (resultCode != Activity.RESULT_OK || data == null || messages == null) {
            return;
        }
        MessagePO created = (MessagePO) data.getSerializableExtra("messagePO");
        if (created != null && isShownInGroup(created, groupId)) {
            adapter.addAll(0, new ArrayList<MessagePO>(Collections.singletonList(created)));
        }
        ArrayList<MessagePO> shared = (ArrayList<MessagePO>) data.getSerializableExtra("share");
        if (shared != null) {
            ArrayList<MessagePO> shown = new ArrayList<MessagePO>();
            for (MessagePO message : shared) {
                if (isShownInGroup(message, groupId)) {
                    shown.add(message);
                }
            }
            adapter.addAll(0, shown);
        }
        ArrayList<MessagePO> replies = (ArrayList<MessagePO>) data.getSerializableExtra("reply");
        for (MessagePO reply : replies == null ? new ArrayList<MessagePO>() : replies) {
            for (MessagePO message : messages) {
                if (message.getMessageItemPO() != null && reply.getMessageItemPO() != null
                        && message.getMessageItemPO().getThread_id() == reply.getMessageItemPO().getThread_id()) {
                    message.getThreadVO().getStats().setUpdates(message.getThreadVO().getStats().getUpdates() + 1);
                    message.getReplyList().add(reply);
                }
            }
        }
        MessagePO changed = (MessagePO) data.getSerializableExtra("message");
        if (changed != null) {
            int index = messages.indexOf(changed);
            if (data.getSerializableExtra("operator") == MessageOperator.DELETE) {
                adapter.remove(changed);
            } else if (index >= 0) {
                messages.set(index, changed);
            }
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Whether a message belongs in the list of the group with this id; a list of no single group
     * (id 0 or less) shows every group.
     */
    private static boolean isShownInGroup(MessagePO message, int groupId) {
        return groupId <= 0 || message.getMessageItemPO() == null || message.getMessageItemPO().getGroup_id() == groupId;
    }

    // ---------------------------------------------------------------- app centre

    public static MXAppInfo convertMXAppInfo(AppInfo app) {
        MXAppInfo info = new MXAppInfo();
        info.setId(app.getId());
        info.setAppID(app.getApp_id());
        info.setName(app.getName());
        info.setAvatarUrl(app.getAvatarUrlForCopy());
        return info;
    }

    /**
     * The apps as JSON for web pages: [{id, appID, name, avatarUrl}].
     */
    public static JSONArray convertMXAppInfoListToObj(List<MXAppInfo> apps) {
        JSONArray array = new JSONArray();
        if (apps == null) {
            return array;
        }
        for (MXAppInfo app : apps) {
            JSONObject object = new JSONObject();
            try {
                object.put("id", app.getId());
                object.put("appID", app.getAppID());
                object.put("name", app.getName());
                object.put("avatarUrl", app.getAvatarUrl());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            array.put(object);
        }
        return array;
    }
}

/*
 * Sends HTTP requests through OkHttpUtils and hands each reply to the caller's Callback, so
 * results arrive asynchronously and nothing is returned. Two header schemes are built here: the
 * plain methods attach accessToken and refreshToken read from PreferenceUtils, while the QK
 * methods first parse a stored user JSON with fastjson and attach the uac headers, its corp id,
 * the tenant id and a Bearer authorization token. Map and List arguments are serialized with
 * fastjson into the request body. The download path writes files into a fixed external-storage
 * folder, checks that the name stays inside it, and reports the outcome through toasts and a
 * dialog.
 */
package lorravan.com.componentlibrary.unit;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;
import android.view.View;

import com.alibaba.fastjson.JSON;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.Callback;
import com.zhy.http.okhttp.callback.FileCallBack;
import com.zhy.http.okhttp.callback.StringCallback;

import lorravan.com.componentlibrary.dialog.LoadingDialog;
import lorravan.com.componentlibrary.widget.AlertDialog;
import lorravan.com.qike.enity.QKUser;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.RequestBody;

/**
 * 网络请求 集合
 */
public class NetRequestUtil<T> {

    /**
     * @param url      接口地址
     * @param t        json 参数：Map<String,Object>
     * @param callback 处理类
     * @param <T>      任意
     */
    public static <T> void postString(final String url, final Map<String, Object> t, final Callback<T> callback) {
        // Tokens are read on every call, so a request carries whatever PreferenceUtils holds at
        // that moment.
        String refreshToken = PreferenceUtils.getRefreshToken();
        String accessToken = PreferenceUtils.getAccessToken();
        // The map is serialized whole with JSON.toJSONString, so an empty map is sent as {} here,
        // unlike the QK methods.
        OkHttpUtils
                .postString()
                .url(url)
                .addHeader("Content-Type", "application/json")
                .addHeader("accessToken", accessToken)
                .addHeader("refreshToken", refreshToken)
                .content(JSON.toJSONString(t))
                .mediaType(MediaType.parse("application/json; charset=utf-8"))
                .build()
                .execute(callback);
    }


    /**
     * 企刻 默认content-type 为 :application/json
     *
     * @param url      请求地址
     * @param t        json 参数：Map<String,Object>
     * @param callback 处理类
     */
    public static <T> void postStringQK(final String url, final Map<String, Object> t, final Callback<T> callback) {
        // With no stored user the method returns before any request, so the callback is never
        // invoked and the caller gets no error.
        if (TextUtils.isEmpty(PreferenceUtils.getQKUser())) {
            return;
        }
        // The stored string is parsed into QKUser only to read the corp id for the uac_corp_id
        // header.
        QKUser qkUser = JSON.parseObject(PreferenceUtils.getQKUser(), QKUser.class);
        // An empty map becomes an empty body instead of {}; for example, postStringQK(url, new
        // HashMap<>(), cb) posts zero bytes.
        OkHttpUtils
                .postString()
                .url(url)
                .addHeader("Content-Type", "application/json")
                .addHeader("uac", "true")
                .addHeader("uac_corp_id", qkUser.getCorpId())
                .addHeader("uac_tenant_id", PreferenceUtils.getQKTenantId())
                .addHeader("authorization", "Bearer " + PreferenceUtils.getQKAccessToken())
                .content(t.isEmpty() ? "" : JSON.toJSONString(t))
                .mediaType(MediaType.parse("application/json; charset=utf-8"))
                .build()
                .execute(callback);
    }


    /**
     * 企刻 默认content-type 为 :application/x-www-form-urlencoded
     *
     * @param url      请求地址
     * @param t        json 参数：Map<String,Object>
     * @param callback 处理类
     * @param <T>      任意
     */
    public static <T> void postStringQK2(final String url, final Map<String, Object> t, final Callback<T> callback) {
        // Same early return and headers as postStringQK; only the Content-Type header and media
        // type change to form-urlencoded, while the body is still the JSON text of the map.
        if (TextUtils.isEmpty(PreferenceUtils.getQKUser())) {
            return;
        }
        QKUser qkUser = JSON.parseObject(PreferenceUtils.getQKUser(), QKUser.class);
        OkHttpUtils
                .postString()
                .url(url)
                .addHeader("Content-Type", "application/x-www-form-urlencoded")
                .addHeader("uac", "true")
                .addHeader("uac_corp_id", qkUser.getCorpId())
                .addHeader("uac_tenant_id", PreferenceUtils.getQKTenantId())
                .addHeader("authorization", "Bearer " + PreferenceUtils.getQKAccessToken())
                .content(t.isEmpty() ? "" : JSON.toJSONString(t))
                .mediaType(MediaType.parse("application/x-www-form-urlencoded"))
                .build()
                .execute(callback);
    }

    /**
     * get 默认content-type 为 :application/json
     *
     * @param url      请求地址
     * @param callback 处理类
     * @param <T>      任意
     */
    public static <T> void getStringQK(final String url, final Callback<T> callback) {
        // Reading the user once lets the emptiness check, the brace check and the parse see the
        // same value; if the check fails, nothing is sent and the callback is never called, so a
        // stored plain-text value skips the request.
        String qkUserStr = PreferenceUtils.getQKUser();
        //仅当保存的QKUser为JSON对象时才发起请求
        if (!TextUtils.isEmpty(qkUserStr) && qkUserStr.startsWith("{")) {
            QKUser qkUser = JSON.parseObject(qkUserStr, QKUser.class);
            // A GET carries no body, so only the headers match the QK post methods.
            OkHttpUtils
                    .get()
                    .url(url)
                    .addHeader("Content-Type", "application/json")
                    .addHeader("uac", "true")
                    .addHeader("uac_corp_id", qkUser.getCorpId())
                    .addHeader("uac_tenant_id", PreferenceUtils.getQKTenantId())
                    .addHeader("authorization", "Bearer " + PreferenceUtils.getQKAccessToken())
                    .build()
                    .execute(callback);
        }
    }


    /**
     * put 企刻
     *
     * @param url      地址
     * @param t        JSON:Map<String,Object>
     * @param callback 处理类
     * @param <T>      任意
     */
    public static <T> void putStringQK(final String url, final Map<String, Object> t, final Callback<T> callback) {
        // Same guard as getStringQK: a missing or non-object user string means no request and no
        // callback.
        String qkUserStr = PreferenceUtils.getQKUser();
        //仅当保存的QKUser为JSON对象时才发起请求
        if (!TextUtils.isEmpty(qkUserStr) && qkUserStr.startsWith("{")) {
            QKUser qkUser = JSON.parseObject(qkUserStr, QKUser.class);
            // PUT takes an explicit RequestBody here; it is created with application/json without
            // a charset, and an empty map again gives an empty body.
            OkHttpUtils
                    .put()
                    .url(url)
                    .addHeader("Content-Type", "application/json")
                    .addHeader("uac", "true")
                    .addHeader("uac_corp_id", qkUser.getCorpId())
                    .addHeader("uac_tenant_id", PreferenceUtils.getQKTenantId())
                    .addHeader("authorization", "Bearer " + PreferenceUtils.getQKAccessToken())
                    .requestBody(RequestBody.create(MediaType.parse("application/json"), t.isEmpty() ? "" : JSON.toJSONString(t)))
                    .build()
                    .execute(callback);
        }
    }

    /**
     * @param url      请求地址
     * @param t        List集合
     * @param callback 处理类
     * @param <T>      任意
     */
    public static <T> void postStringList(final String url, final List t, final Callback<T> callback) {
        // Same token headers as postString; the list is serialized as a JSON array, so a list of
        // two strings becomes ["a","b"].
        String refreshToken = PreferenceUtils.getRefreshToken();
        String accessToken = PreferenceUtils.getAccessToken();
        OkHttpUtils
                .postString()
                .url(url)
                .addHeader("Content-Type", "application/json")
                .addHeader("accessToken", accessToken)
                .addHeader("refreshToken", refreshToken)
                .content(JSON.toJSONString(t))
                .mediaType(MediaType.parse("application/json; charset=utf-8"))
                .build()
                .execute(callback);
    }

    /**
     * Files are saved under lorravan_download in external storage, and the folder is created if
     * missing.
     */
    public static void download(final Context context, String url, final String fileName, final LoadingDialog loadingDialog) {
        // Builds the folder path with a trailing slash; FileCallBack takes it as the directory for
        // the saved file.
        final String filePath = Environment.getExternalStorageDirectory()
                .getAbsolutePath() + "/lorravan_download/";
        File file = new File(filePath);
        if (!file.exists()) {
            // mkdirs also creates any missing parent directories.
            file.mkdirs();
        }
        // Rejects names that resolve outside the folder before any request; for example, fileName
        // "../x.apk" resolves to the storage root, fails isInsideFolder, and only a failure toast
        // is shown. A null name skips this check.
        if (fileName != null && !isInsideFolder(file, new File(file, fileName))) {
            ToastUtil.showLong(context, "下载失败:" + fileName);
            return;
        }
        // FileCallBack writes the body to filePath plus fileName, then calls onResponse with that
        // File, or onError on failure.
        OkHttpUtils.get().url(url).build().execute(new FileCallBack(filePath, fileName) {
            @Override
            public void onError(Call call, Exception e, int id) {
                // The dialog is optional and may already be closed, so both callbacks check null
                // and isShowing before dismissing.
                if (loadingDialog != null && loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
                ToastUtil.showLong(context, "下载失败:" + e.getMessage());
            }

            @Override
            public void onResponse(final File response, int id) {
                if (loadingDialog != null && loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
                ToastUtil.showLong(context, "下载成功:" + response.getAbsolutePath());
                // Offers to open the file right away; the dialog is cancelable, so dismissing it
                // leaves the file saved.
                new AlertDialog(context).builder().setTitle(fileName + " 下载完成")
                        .setPositiveButton("打开", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The type is the last three characters of the name, so "app.apk"
                                // gives "apk" and goes to openApk, while "report.pdf" gives "pdf"
                                // and goes to openFile with the path.
                                String type = fileName.substring(fileName.length() - 3);
                                if (type.equals("apk")) {
                                    AppIntentUtil.openApk(context, response);
                                } else {
                                    AppIntentUtil.openFile(context, response.getAbsolutePath());
                                }

                            }
                        }).setCancelable(true).show();
            }
        });
    }

    /**
     * Canonical paths resolve ".." and links before comparing. The trailing separator stops a
     * sibling folder such as lorravan_download2 from matching the prefix. A path that cannot be
     * resolved counts as outside.
     */
    private static boolean isInsideFolder(File base, File target) {
        // For example, base /sdcard/lorravan_download gives the prefix /sdcard/lorravan_download/,
        // and a target named a.txt resolves to /sdcard/lorravan_download/a.txt, which matches.
        try {
            String basePath = base.getCanonicalPath() + File.separator;
            return target.getCanonicalPath().startsWith(basePath);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Returns without a request when url is null or empty; otherwise the caller's FileCallBack
     * alone decides where the file is written and receives the outcome.
     */
    public static void download(String url, String filepath, String fileName, FileCallBack callBack) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        OkHttpUtils.get().url(url).build().execute(callBack);
    }

    /**
     * Sends a GET to a fixed address with two query parameters added by addParams; both callback
     * methods have empty bodies.
     */
    public static <T> void getString() {
        OkHttpUtils
                .get()
                .url("http://www.csdn.net/")
                .addParams("username", "demo_user")
                .addParams("password", "123")
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {

                    }

                    @Override
                    public void onResponse(String response, int id) {


                    }
                });

    }
}

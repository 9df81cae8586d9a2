/*
 * Static helpers that send blocking HTTP requests through OkHttpUtils and return the response body
 * as a String. Each POST helper attaches headers from the device (serial from getDeviceId, model,
 * OS release, memory and network figures), values saved in PreferenceUtils (tokens, server IP,
 * login name) and an optional functionLogId looked up from LogManagerEnum. Three of the POST
 * helpers pick the body encoding from the runtime type of postParams: Gson JSON, a URL-encoded
 * form for name-value lists, or a multipart upload for a File. Each POST throws when the status is
 * not 200, while requestGet returns an empty string instead. Because execute() blocks until the
 * server answers, callers must run these off the Android main thread.
 */
package lorravan.com.componentlibrary.thread;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import androidx.core.content.ContextCompat;

import com.alibaba.fastjson.JSONObject;
import com.google.gson.Gson;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.builder.PostFormBuilder;
import com.zhy.http.okhttp.builder.PostStringBuilder;

import lorravan.com.componentlibrary.client.util.Utils;
import lorravan.com.componentlibrary.content.ComponentConstant;
import lorravan.com.componentlibrary.proxy.myenum.LogManagerEnum;
import lorravan.com.componentlibrary.unit.PreferenceUtils;
import lorravan.com.componentlibrary.unit.ResourceUtil;

import java.io.File;
import java.io.IOException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.Response;

import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

/**
 * <pre>
 *     desc   :网络请求实体类
 * </pre>
 */
public class MyHttp {

    /**
     * post请求的实现
     *
     * @param context
     * @param postParams
     * @param url
     * @return
     * @throws Exception
     */
    public static String requestByHttpPost(final Context context, Object postParams, final String url,String funactionCode) throws Exception {
        // Unlike the other POST helpers, this one has no type dispatch: postParams always goes
        // through Gson as JSON, whatever it is. Only deviceSn, position, deviceInfo, the two
        // tokens and an optional functionLogId are sent as headers.
        PostStringBuilder builder = OkHttpUtils.postString().url(url);
        Response response = null;
        builder.mediaType(MediaType.parse("application/json; charset=utf-8"));
        // The lookup maps funactionCode to an enum constant, and it may yield null, so the header
        // is optional.
        LogManagerEnum logManagerEnum = LogManagerEnum.getLogManagerEnum(funactionCode);
        // When the constant has an empty or null id, "0" is written into its functionId field.
        // That field belongs to the shared enum constant, so every later call for the same code
        // also sees "0", including calls from the other helpers.
        if (logManagerEnum != null && TextUtils.isEmpty(logManagerEnum.getFunctionId())){
            logManagerEnum.functionId = "0";
        }
        // After the step above, any non-null constant passes this test, so functionLogId is always
        // sent once the code is known. An unknown code sends no such header.
        if (logManagerEnum != null && logManagerEnum.getFunctionId() != null && !logManagerEnum.getFunctionId().equals("")){
            builder.addHeader("functionLogId", logManagerEnum.getFunctionId());
        }

        // The fastjson object is serialised below into the single deviceInfo header. Keys set to
        // "" are still written, so the server gets a fixed set of keys.
        JSONObject jsonobject = new JSONObject();
        jsonobject.put("gmsRange","");
        jsonobject.put("hasInfraRed","");
        jsonobject.put("sysName", "Android");
        jsonobject.put("sysType","1");
        jsonobject.put("sysVersion",""+ Build.VERSION.RELEASE);
        jsonobject.put("screenResolution",Utils.getScreenResolution());
        jsonobject.put("deviceModel",Build.MODEL);
        // getDeviceId returns "" when READ_PHONE_STATE is not granted, so deviceSn can be empty
        // here and in the header below.
        jsonobject.put("deviceSn",getDeviceId(context));
        jsonobject.put("deviceProductor",Build.MODEL);
        // The model is URL-encoded with UTF-8, so "Pixel 5" becomes "Pixel+5". deviceModel and
        // deviceProductor keep the raw value.
        jsonobject.put("deviceName",URLEncoder.encode(Build.MODEL, "UTF-8"));
        jsonobject.put("hasBluetooth","");
        jsonobject.put("networkingMode",Utils.GetNetworkType(context));
        jsonobject.put("devRam",Utils.getTotalMemorySize(context));

        builder.addHeader("deviceSn", getDeviceId(context));
        // The static location string is read at call time, so whatever value was last stored there
        // goes out with this request.
        builder.addHeader("position", ComponentConstant.scheduleLocationStr);
        builder.addHeader("deviceInfo",jsonobject.toJSONString());
        // Both tokens are read fresh from preferences on every call. A token saved just before the
        // call is the one that gets sent.
        String refreshToken = PreferenceUtils.getRefreshToken();
        String accessToken = PreferenceUtils.getAccessToken();
        builder.addHeader("accessToken",accessToken);
        builder.addHeader("refreshToken",refreshToken);
        // Gson turns a null postParams into the text null. A String argument becomes a quoted JSON
        // string literal, so {"a":1} is sent as "{\"a\":1}", not as an object.
        String json = new Gson().toJson(postParams);//将映射对象转化为json字符串
        builder.content(json);
        // This runs synchronously on the calling thread, and an IOException from the network
        // reaches the caller through the throws clause.
        response = builder.build().execute();
        // Only an exact 200 counts as success, so 201 or 204 also throws. The exception message is
        // the HTTP reason phrase.
        if (response.code() != 200) {
            throw new Exception(response.message());
        }
        // The body can be read only once, and string() consumes it.
        return response.body().string();
    }

    /**
     * Errors never reach the caller: an IOException is printed and swallowed, and any status other
     * than 200 gives "". An empty body on success is therefore indistinguishable from a failure.
     */
    public static String requestGet(String url) {
        Response response = null;
        try {
            response = OkHttpUtils
                    .get()
                    .url(url)
                    .build()
                    .execute();
            if (response.code() == 200) {
                return response.body().string();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * post请求的实现(在Header加上deviceSn,device，version，serverIp等参数)
     *
     * @param context
     * @param postParams
     * @param url
     * @return
     * @throws Exception
     */
    public static String requestByHttpPostWithHeader(final Context context, Object postParams, final String url,String funactionCode) throws Exception {
        // The body type depends on postParams: a File goes out as multipart, an ArrayList whose
        // first element is a BasicNameValuePair goes out as a form entity, and anything else goes
        // out as Gson JSON. A null postParams posts an empty body.
        PostStringBuilder builder = OkHttpUtils.postString().url(url);
        Response response = null;
        // This explicit Content-Type header is set on the string builder only. The JSON and form
        // branches also set a mediaType, and the file branch builds a new request with its own
        // headers.
        builder.addHeader("Content-Type", "application/json");
        builder.addHeader("deviceSn", getDeviceId(context));
        builder.addHeader("device", "android");
        // The application context is passed so the version lookup does not depend on the lifetime
        // of an Activity context.
        builder.addHeader("version", ResourceUtil.getVerName(context.getApplicationContext()));
        builder.addHeader("serverIp", PreferenceUtils.getServerIp());
        // loginName comes from preferences through the context. It is sent as stored, with no
        // emptiness check.
        builder.addHeader("loginName", PreferenceUtils.getLogin_name(context));
        LogManagerEnum logManagerEnum = LogManagerEnum.getLogManagerEnum(funactionCode);
        // Unlike requestByHttpPost, an empty id is not replaced with "0" here. The header is
        // simply left out.
        if (logManagerEnum != null &&!TextUtils.isEmpty(logManagerEnum.getFunctionId())){
            builder.addHeader("functionLogId", logManagerEnum.getFunctionId());
        }
        // The value joins the model and the OS release with a pipe, as MODEL|RELEASE.
        builder.addHeader("phone-model", Build.MODEL + "|" + Build.VERSION.RELEASE);
        // A new formatter is made on each call, and it uses the device's default locale and time
        // zone. The loginTime value is therefore the local wall-clock time of this request, not of
        // an actual login.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        long time = System.currentTimeMillis();
        String loginTime = format.format(new Date(time));
        JSONObject jsonobj = new JSONObject();
        jsonobj.put("loginTime",loginTime);//登录时间戳
        // enableRom and enableMemory both take the same getAvailMemory value, turned into a String
        // by concatenation.
        jsonobj.put("enableRom",""+Utils.getAvailMemory());
        jsonobj.put("enablePower","");
        jsonobj.put("sysName","Android");
        jsonobj.put("appVersion",ResourceUtil.getVerCode(context.getApplicationContext()));
        jsonobj.put("deviceName",URLEncoder.encode(Build.MODEL, "UTF-8"));
        jsonobj.put("networkingMode","");
        jsonobj.put("serverIp",PreferenceUtils.getServerIp());
        jsonobj.put("deviceType","1");
        // getLocalIpAddress is called twice: once for the null check and once for the value. A
        // null result becomes "".
        jsonobj.put("deviceIp",Utils.getLocalIpAddress() == null ? "":Utils.getLocalIpAddress());
        jsonobj.put("enableMemory",""+Utils.getAvailMemory());
        jsonobj.put("sysVersion",""+android.os.Build.VERSION.RELEASE);
        // deviceLog and deviceInfo each carry a whole JSON document as a header value.
        builder.addHeader("deviceLog",jsonobj.toJSONString());

        // This deviceInfo body matches the one in requestByHttpPost, except that the network type
        // and RAM are read through the application context.
        JSONObject jsonobject = new JSONObject();
        jsonobject.put("gmsRange","");
        jsonobject.put("hasInfraRed","");
        jsonobject.put("sysName","Android");
        jsonobject.put("sysType","1");
        jsonobject.put("sysVersion",""+android.os.Build.VERSION.RELEASE);
        jsonobject.put("screenResolution",Utils.getScreenResolution());
        jsonobject.put("deviceModel",Build.MODEL);
        jsonobject.put("deviceSn",getDeviceId(context));
        jsonobject.put("deviceProductor",Build.MODEL);
        jsonobject.put("deviceName",URLEncoder.encode(Build.MODEL, "UTF-8"));
        jsonobject.put("hasBluetooth","");
        jsonobject.put("networkingMode",Utils.GetNetworkType(context.getApplicationContext()));
        jsonobject.put("devRam",Utils.getTotalMemorySize(context.getApplicationContext()));
        builder.addHeader("deviceInfo",jsonobject.toJSONString());
        // When postParams is non-null, exactly one of the three branches below applies. A File is
        // never an ArrayList, so response is always assigned before the status check.
        if (postParams != null) {
            boolean isList, isListNameValue, isFile;
            isList = postParams instanceof ArrayList<?>;
            // Only element 0 is checked, and an empty ArrayList goes to the JSON branch. A list whose
            // first element is not a name-value pair, or a List that is not an ArrayList, falls
            // through to the JSON branch.
            isListNameValue = isList && !((ArrayList) postParams).isEmpty() && ((ArrayList) postParams).get(0) instanceof BasicNameValuePair;
            isFile = postParams instanceof File;

            try {
                // This branch covers every non-null value that is neither a name-value list nor a
                // File, including Maps, beans, Strings and empty ArrayLists.
                if (!isListNameValue && !isFile) {//参数为普通的Json串

                    builder.mediaType(MediaType.parse("application/json; charset=utf-8"));
                    String json = new Gson().toJson(postParams);//将映射对象转化为json字符串
                    builder.content(json);
                    response = builder.build().execute();

                } else if (isList && isListNameValue) {//参数为 List<BasicNameValuePair>

                    // The cast is unchecked. Only element 0 was tested, so a later element of
                    // another type raises ClassCastException when the entity iterates the list.
                    List<BasicNameValuePair> list = (List<BasicNameValuePair>) postParams;
                    builder.mediaType(MediaType.parse("application/x-www-form-urlencoded;charset=UTF-8"));
                    // The entity percent-encodes each pair and joins them with &. For example,
                    // pairs (a,"1") and (b,"x y") become the body a=1&b=x+y, which is then copied
                    // into the string builder as text.
                    UrlEncodedFormEntity entity = new UrlEncodedFormEntity(list, "UTF-8");
                    builder.content(EntityUtils.toString(entity, "UTF-8"));
                    response = builder.build().execute();
                } else if (isFile) {
                    // The multipart request needs a different OkHttpUtils builder. None of the
                    // headers set on builder above carry over, so the needed ones are added again
                    // here. The explicit JSON Content-Type is not copied.
                    PostFormBuilder postFormBuilder = OkHttpUtils.post().url(url);
                    postFormBuilder.addHeader("deviceSn", getDeviceId(context));
                    postFormBuilder.addHeader("device", "android");
                    postFormBuilder.addHeader("version", ResourceUtil.getVerName(context.getApplicationContext()));
                    postFormBuilder.addHeader("serverIp", PreferenceUtils.getServerIp());
                    postFormBuilder.addHeader("loginName", PreferenceUtils.getLogin_name(context));
                    if (logManagerEnum != null && !TextUtils.isEmpty(logManagerEnum.getFunctionId())){
                        postFormBuilder.addHeader("functionLogId", logManagerEnum.getFunctionId());
                    }
                    postFormBuilder.addHeader("phone-model", Build.MODEL + "|" + Build.VERSION.RELEASE);
                    postFormBuilder.addHeader("deviceLog",jsonobj.toJSONString());
                    postFormBuilder.addHeader("deviceInfo",jsonobject.toJSONString());
                    // The Apache entity is not handed to the request; only its content-type
                    // string, including its boundary, is read from it below. The parts actually
                    // sent come from addFile and addParams.
                    MultipartEntity builders =  new MultipartEntity();
                    FileBody uploadFile = new FileBody((File) postParams);
                    StringBody logType = new StringBody("appvisit");
                    builders.addPart("uploadFile",uploadFile);
                    builders.addPart("logType", logType);
                    postFormBuilder.addHeader("Content-Type", String.valueOf(builders.getContentType().getValue()));
                    // The file is sent under the form field uploadFile with its own file name,
                    // next to a logType field whose value is fixed to appvisit.
                    response = postFormBuilder
                            .addFile("uploadFile",((File) postParams).getName(),(File)postParams)
                            .addParams("logType","appvisit")
                            .build()
                            .execute();
                }

            } catch (Exception e) {
                throw e;
            }
        }else {
            // With null postParams an empty body is posted, and no media type is set on this path.
            builder.content("");
            response = builder.build().execute();
        }
        // All three body paths and the null path end at this one status check, so a non-200 reply
        // from an upload throws just like one from a JSON post.
        if (response.code() != 200) {
            throw new Exception(response.message());
        }
        return response.body().string();
    }


    /**
     * post请求的实现(在Header加上n个参数)
     *
     * @param context
     * @param postParams
     * @param url
     * @return
     * @throws Exception
     */
    public static String requestByHttpPostWithToken(final Context context, Object postParams, final String url,String funactionCode) throws Exception {
        // This variant also sends server-version and ssoAuthUserToken, and it leaves out the
        // deviceLog and deviceInfo headers. A String postParams is sent verbatim rather than run
        // through Gson.
        PostStringBuilder builder = OkHttpUtils.postString().url(url);
        Response response = null;
        String refreshToken = PreferenceUtils.getRefreshToken();
        String accessToken = PreferenceUtils.getAccessToken();
        // The SSO token is sent only on the string builder. The file branch below copies the
        // access and refresh tokens but not this one.
        String ssoToken = PreferenceUtils.getssoToken();
        builder.addHeader("Content-Type", "application/json");
        builder.addHeader("deviceSn", getDeviceId(context));
        builder.addHeader("device", "andriod");
        builder.addHeader("version", ResourceUtil.getVerName(context.getApplicationContext()));
        builder.addHeader("server-version", "1.0");
        builder.addHeader("phone-model", Build.MODEL + "|" + Build.VERSION.RELEASE);
        builder.addHeader("accessToken", accessToken);
        builder.addHeader("refreshToken", refreshToken);
        builder.addHeader("ssoAuthUserToken", ssoToken);
        LogManagerEnum logManagerEnum = LogManagerEnum.getLogManagerEnum(funactionCode);
        // The id is compared with "" directly, so a constant whose id is empty gets no
        // functionLogId header.
        if (logManagerEnum != null && !logManagerEnum.getFunctionId().equals("")){
            builder.addHeader("functionLogId", logManagerEnum.getFunctionId());
        }

        if (postParams != null) {
            boolean isList, isListNameValue, isFile;
            isList = postParams instanceof ArrayList<?>;
            // As above, the list type is decided from element 0 alone, and an empty ArrayList is
            // sent as JSON.
            isListNameValue = isList && !((ArrayList) postParams).isEmpty() && ((ArrayList) postParams).get(0) instanceof BasicNameValuePair;
            isFile = postParams instanceof File;

            try {
                if (!isListNameValue && !isFile) {//参数为普通的Json串

                    builder.mediaType(MediaType.parse("application/json; charset=utf-8"));
                    // A String is assumed to be JSON already and goes out unchanged, so {"a":1}
                    // stays an object. Any other type goes through Gson as before.
                    if(postParams instanceof String) {
                        builder.content(postParams.toString());
                    }else{
                        String json = new Gson().toJson(postParams);//将映射对象转化为json字符串
                        builder.content(json);
                    }

                    response = builder.build().execute();

                } else if (isList && isListNameValue) {//参数为 List<BasicNameValuePair>

                    List<BasicNameValuePair> list = (List<BasicNameValuePair>) postParams;
                    builder.mediaType(MediaType.parse("application/x-www-form-urlencoded;charset=UTF-8"));
                    UrlEncodedFormEntity entity = new UrlEncodedFormEntity(list, "UTF-8");
                    builder.content(EntityUtils.toString(entity, "UTF-8"));
                    response = builder.build().execute();
                } else if (isFile) {
                    // Here the upload uses the form field file with no logType part. This differs
                    // from requestByHttpPostWithHeader and requestByHttpPostWithTokenUpLoad, which
                    // use uploadFile plus logType.
                    PostFormBuilder postFormBuilder = OkHttpUtils.post().url(url);
                    postFormBuilder.addHeader("deviceSn", getDeviceId(context));
                    postFormBuilder.addHeader("device", "andriod");
                    postFormBuilder.addHeader("version", ResourceUtil.getVerName(context.getApplicationContext()));
                    postFormBuilder.addHeader("server-version", "1.0");
                    postFormBuilder.addHeader("phone-model", Build.MODEL + "|" + Build.VERSION.RELEASE);
                    postFormBuilder.addHeader("accessToken", accessToken);
                    postFormBuilder.addHeader("refreshToken", refreshToken);
                    if (logManagerEnum != null && !logManagerEnum.getFunctionId().equals("")){
                        postFormBuilder.addHeader("functionLogId", logManagerEnum.getFunctionId());
                    }
                    // As in the other upload branch, the Apache entity only supplies the multipart
                    // Content-Type header value and is never sent itself.
                    MultipartEntity builders =  new MultipartEntity();
                    FileBody uploadFile = new FileBody((File) postParams);
                    builders.addPart("file",uploadFile);
                    postFormBuilder.addHeader("Content-Type", String.valueOf(builders.getContentType().getValue()));
                    response = postFormBuilder
                            .addFile("file",((File) postParams).getName(),(File)postParams)
                            .build()
                            .execute();
                }

            } catch (Exception e) {
                throw e;
            }
        }else {
            // A null postParams posts an empty body with the token headers still attached.
            builder.content("");
            response = builder.build().execute();
        }
        if (response.code() != 200) {
            throw new Exception(response.message());
        }
        return response.body().string();
    }


    /**
     * post请求的实现(在Header加上n个参数)
     *
     * @param context
     * @param postParams
     * @param url
     * @return
     * @throws Exception
     */
    public static String requestByHttpPostWithTokenUpLoad(final Context context, Object postParams, final String url,String funactionCode) throws Exception {
        // This is the token variant for uploads. A File goes out as part "uploadFile" with logType
        // "appvisit", like requestByHttpPostWithHeader. A null postParams posts an empty body.
        PostStringBuilder builder = OkHttpUtils.postString().url(url);
        Response response = null;
        String refreshToken = PreferenceUtils.getRefreshToken();
        String accessToken = PreferenceUtils.getAccessToken();
        // The headers match requestByHttpPostWithToken except that no SSO token is read or sent.
        builder.addHeader("Content-Type", "application/json");
        builder.addHeader("deviceSn", getDeviceId(context));
        builder.addHeader("device", "andriod");
        builder.addHeader("version", ResourceUtil.getVerName(context.getApplicationContext()));
        builder.addHeader("server-version", "1.0");
        builder.addHeader("phone-model", Build.MODEL + "|" + Build.VERSION.RELEASE);
        builder.addHeader("accessToken", accessToken);
        builder.addHeader("refreshToken", refreshToken);
        LogManagerEnum logManagerEnum = LogManagerEnum.getLogManagerEnum(funactionCode);
        if (logManagerEnum != null && !logManagerEnum.getFunctionId().equals("")){
            builder.addHeader("functionLogId", logManagerEnum.getFunctionId());
        }
        if (postParams != null) {
            boolean isList, isListNameValue, isFile;
            isList = postParams instanceof ArrayList<?>;
            // The list type is decided from element 0 alone, and an empty ArrayList is sent as JSON.
            isListNameValue = isList && !((ArrayList) postParams).isEmpty() && ((ArrayList) postParams).get(0) instanceof BasicNameValuePair;
            isFile = postParams instanceof File;

            try {
                if (!isListNameValue && !isFile) {//参数为普通的Json串

                    // Unlike requestByHttpPostWithToken, a String argument here still goes through
                    // Gson, so it is sent as a quoted JSON string.
                    builder.mediaType(MediaType.parse("application/json; charset=utf-8"));

                    String json = new Gson().toJson(postParams);//将映射对象转化为json字符串
                    builder.content(json);
                    response = builder.build().execute();

                } else if (isList && isListNameValue) {//参数为 List<BasicNameValuePair>

                    List<BasicNameValuePair> list = (List<BasicNameValuePair>) postParams;
                    builder.mediaType(MediaType.parse("application/x-www-form-urlencoded;charset=UTF-8"));
                    UrlEncodedFormEntity entity = new UrlEncodedFormEntity(list, "UTF-8");
                    builder.content(EntityUtils.toString(entity, "UTF-8"));
                    response = builder.build().execute();
                } else if (isFile) {
                    PostFormBuilder postFormBuilder = OkHttpUtils.post().url(url);
                    postFormBuilder.addHeader("deviceSn", getDeviceId(context));
                    postFormBuilder.addHeader("device", "andriod");
                    postFormBuilder.addHeader("version", ResourceUtil.getVerName(context.getApplicationContext()));
                    postFormBuilder.addHeader("server-version", "1.0");
                    postFormBuilder.addHeader("phone-model", Build.MODEL + "|" + Build.VERSION.RELEASE);
                    postFormBuilder.addHeader("accessToken", accessToken);
                    postFormBuilder.addHeader("refreshToken", refreshToken);
                    if (logManagerEnum != null && !logManagerEnum.getFunctionId().equals("")){
                        postFormBuilder.addHeader("functionLogId", logManagerEnum.getFunctionId());
                    }
                    // The multipart parts match requestByHttpPostWithHeader: uploadFile plus a
                    // logType of appvisit. Only the entity's content type is used.
                    MultipartEntity builders =  new MultipartEntity();
                    FileBody uploadFile = new FileBody((File) postParams);
                    StringBody logType = new StringBody("appvisit");
                    builders.addPart("uploadFile",uploadFile);
                    builders.addPart("logType", logType);
                    postFormBuilder.addHeader("Content-Type", String.valueOf(builders.getContentType().getValue()));
                    response = postFormBuilder
                            .addFile("uploadFile",((File) postParams).getName(),(File)postParams)
                            .addParams("logType","appvisit")
                            .build()
                            .execute();
                }

            } catch (Exception e) {
                throw e;
            }
        }else {
            builder.content("");
            response = builder.build().execute();
        }

        // Even in the upload branch, any status other than 200 throws with the reason phrase.
        if (response.code() != 200) {
            throw new Exception(response.message());
        }
        return response.body().string();
    }


    /**
     * 获得设备的sn号，没有READ_PHONE_STATE权限时返回空串
     */
    @SuppressLint("HardwareIds")
    public static String getDeviceId(Context context) {
      // The permission check comes first, so "" is returned on every API level whenever
      // READ_PHONE_STATE is missing, including the ANDROID_ID path on Android 10 and later.
      if(ContextCompat.checkSelfPermission(context,  Manifest.permission.READ_PHONE_STATE)!= PackageManager.PERMISSION_GRANTED){
          return "";
      }
        String deviceId;
          // From Android 10 (API 29) the Settings ANDROID_ID string is used instead of the
          // telephony identifier.
          if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
              deviceId = android.provider.Settings.Secure.getString(context.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID);
          } else {
              // Below Android 10 the telephony id is tried first and read twice, once for the null
              // check and once for the value. If it is null, the code falls back to ANDROID_ID.
              TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
              if (null != tm.getDeviceId()) {
                  deviceId = tm.getDeviceId();
              } else {
                  deviceId = android.provider.Settings.Secure.getString(context.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID);
              }
          }


        // The result may be null when the ANDROID_ID lookup yields nothing. Callers put it
        // straight into headers and into the deviceInfo JSON.
        return deviceId;
    }



}

/*
 * Sends one HTTP request per instance: each constructor stores its arguments and then calls run(),
 * which picks a builder method by requestType. Each POST builder adds device, version, token and
 * function-log headers. It encodes the entity as JSON, a URL-encoded form or a multipart file, and
 * passes OkHttpUtils a StringCallback. Responses and network errors go through handleMessage,
 * whose what code picks the listener: 1 and 2 go to ObserverCallBack, 3 and 4 go to
 * ObserverCallBackType. LogManagerEnum's functionId is state shared across instances: responses to
 * coded requests write it, and the POST builders send it as the functionLogId header.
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
import android.util.Log;

import androidx.core.content.ContextCompat;

import com.alibaba.fastjson.JSONObject;
import com.google.gson.Gson;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.builder.GetBuilder;
import com.zhy.http.okhttp.builder.PostFormBuilder;
import com.zhy.http.okhttp.builder.PostStringBuilder;
import com.zhy.http.okhttp.callback.StringCallback;
import com.zhy.http.okhttp.request.RequestCall;

import lorravan.com.componentlibrary.client.util.FastJsonUtils;
import lorravan.com.componentlibrary.client.util.Utils;
import lorravan.com.componentlibrary.content.ComponentConstant;
import lorravan.com.componentlibrary.entity.LogFunctionResult;
import lorravan.com.componentlibrary.listener.ObserverCallBack;
import lorravan.com.componentlibrary.listener.ObserverCallBackType;
import lorravan.com.componentlibrary.proxy.myenum.LogManagerEnum;
import lorravan.com.componentlibrary.unit.PreferenceUtils;
import lorravan.com.componentlibrary.unit.ResourceUtil;
import lorravan.com.componentlibrary.unit.ServerUrlConstant;

import java.io.File;
import java.lang.ref.WeakReference;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import okhttp3.Call;
import okhttp3.MediaType;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

/**
 * Sends one HTTP request per instance through OkHttpUtils, chosen by requestType (a CHTTP type,
 * GET to POSTWITHTOKEN_UPLOAD). The result is reported through ObserverCallBack (codes 1 and 2) or
 * ObserverCallBackType (codes 3 and 4). It does not extend Thread; the asynchronous step is
 * execute(callback). Types GET, POST and POSTWITHHEADER need a constructor that takes
 * ObserverCallBack. Types POSTWITHTOKEN, POST_LOG and POSTWITHTOKEN_UPLOAD need one that takes
 * ObserverCallBackType, because the other callback field stays null.
 */
public class RequestThread {


    /**
     * Request body. Its runtime class chooses the encoding: ArrayList of BasicNameValuePair gives
     * a form, File gives multipart, anything else gives Gson JSON. requestGet ignores it.
     */
    public Object entity;
    /**
     * Target address used as given. For POSTWITHTOKEN and POST_LOG it is also compared with the
     * access-token endpoint, and for POST_LOG it is searched for "LogFunctionStart".
     */
    public String url;
    /**
     * Key for LogManagerEnum lookups. It defaults to "" so handleMessage skips the function-log
     * bookkeeping when a constructor supplies no code.
     */
    public String funactionCode = "";
    /**
     * Chooses the branch in run(). A value no case matches sends nothing and never calls back.
     */
    public int requestType;
    /**
     * Set only by the first two constructors. handleMessage codes 1 and 2 dereference it.
     */
    public ObserverCallBack mObserverCallBack;
    /**
     * Set only by the last two constructors. handleMessage codes 3 and 4 dereference it.
     */
    public ObserverCallBackType mObserverCallBackType;
    /**
     * Holds the caller's context without keeping it alive. It is read only inside run(), while the
     * constructor is still executing.
     */
    public WeakReference<Context> weakReference;
    /**
     * Passed back unchanged as the third argument of ObserverCallBackType.success and fail, so one
     * listener can tell its requests apart.
     */
    public String requestName;
    /**
     * 1 when a POST_LOG url contains "LogFunctionStart", otherwise 0. It stays 0 for every other
     * request type.
     */
    private int logFunctionStart;

    /**
     * Constructing the object sends the request immediately. No separate start call exists.
     */
    public RequestThread(Context context, Object entity, String url, int requestType, ObserverCallBack mObserverCallBack) {
        weakReference = new WeakReference<>(context);
        this.entity = entity;
        this.url = url;
        this.requestType = requestType;
        this.mObserverCallBack = mObserverCallBack;
        // Must stay last: run() reads every field, so a field assigned after it would be missing
        // from the request.
        run();
    }

    /**
     * Same as the first constructor, plus a function code whose LogManagerEnum id is sent as the
     * functionLogId header.
     */
    public RequestThread(Context context, Object entity, String url, int requestType, ObserverCallBack mObserverCallBack, String funactionCode) {
        weakReference = new WeakReference<>(context);
        this.entity = entity;
        this.url = url;
        this.requestType = requestType;
        this.mObserverCallBack = mObserverCallBack;
        // Assigned before run() so the builder methods look up the right LogManagerEnum. If it
        // were moved below run(), the request would go out with "".
        this.funactionCode = funactionCode;
        run();
    }

    /**
     * For token and upload requests. Results arrive through ObserverCallBackType together with
     * requestName.
     */
    public RequestThread(Context context, Object entity, String url, int requestType, ObserverCallBackType mObserverCallBackType, String requestName) {
        weakReference = new WeakReference<>(context);
        this.entity = entity;
        this.url = url;
        this.requestType = requestType;
        this.mObserverCallBackType = mObserverCallBackType;
        // requestName must be set before run(), because a fast callback reads it.
        this.requestName = requestName;
        run();
    }

    /**
     * Combines a typed callback, a request name and a function code. This is the only constructor
     * that gives handleMessage code 3 both a listener and a log code.
     */
    public RequestThread(Context context, Object entity, String url, int requestType, ObserverCallBackType mObserverCallBackType, String requestName, String funactionCode) {
        weakReference = new WeakReference<>(context);
        this.entity = entity;
        this.url = url;
        this.requestType = requestType;
        this.mObserverCallBackType = mObserverCallBackType;
        this.requestName = requestName;
        this.funactionCode = funactionCode;
        // Sends the request once every field is in place.
        run();
    }


    /**
     * 按请求类型分发请求
     */
    private void run() {

        // Any exception thrown while a request is built is caught in the cases below and only
        // printed, so no callback fires. This includes a null context. An unknown requestType
        // sends nothing.
        switch (requestType) {
            // A bare GET with no headers or body. The outcome goes to ObserverCallBack as code 1
            // or 2.
            case CHTTP.GET:
                try {
                    requestGet(url);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;

            // 1 post json字符串数据 ，需要添加ohter头信息
            case CHTTP.POST:
                //参数是以stringEntity
                try {
                    // Passing 3 makes requestByHttpPost report through ObserverCallBack codes 1
                    // and 2 instead of the typed callback.
                    requestByHttpPost(weakReference.get(), entity, url, funactionCode, 3);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                break;

            // 2 post json字符串数据 ，需要添加ohter头信息
            case CHTTP.POSTWITHHEADER:
                //参数是以stringEntity 需要添加ohter数据
                try {
                    // The outcome arrives as code 1 or 2. A null entity sends nothing and never
                    // calls back.
                    requestByHttpPostWithHeader(weakReference.get(), entity, url, funactionCode);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;

            // 3 post json字符串数据 ，需要添加ohter头信息--需要accesstoken
            case CHTTP.POSTWITHTOKEN:

                //参数是以stringEntity 需要添加ohter数据
                try {
                    int key;
                    // Key 1 marks the access-token request and key 2 marks any other. The key
                    // comes back as the type argument of ObserverCallBackType, so a listener can
                    // tell a token fetch from an ordinary call.
                    if (url.equals(ServerUrlConstant.SERVER_EMPAPI_URL() + "accesstokencontroller/accesstoken")) {
                        key = 1;
                    } else {
                        key = 2;
                    }
                    // Key is forwarded as type to handleMessage codes 3 and 4.
                    requestByHttpPostWithToken(weakReference.get(), entity, url, funactionCode, key);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;

            // 4 post json字符串数据 ，需要添加ohter头信息--需要accesstoken
            case CHTTP.POST_LOG:
                // logFunctionStart is set only for this request type. A url containing
                // "LogFunctionStart" makes handleMessage take the functionLogId from the response.
                logFunctionStart = interceptLog() == true ? 1 : 0;
                try {
                    int key;
                    if (url.equals(ServerUrlConstant.SERVER_EMPAPI_URL() + "accesstokencontroller/accesstoken")) {
                        key = 1;
                    } else {
                        key = 2;
                    }
                    // Reuses the plain JSON post. Because key is 1 or 2 and never 3, results take
                    // the typed callback path (codes 3 and 4).
                    requestByHttpPost(weakReference.get(), entity, url, funactionCode, key);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;

            case CHTTP.POSTWITHTOKEN_UPLOAD:

                try {
                    // Upload results always report type 0 to ObserverCallBackType.
                    requestByHttpPostWithTokenUpLoad(weakReference.get(), entity, url, funactionCode);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
        }
    }

    /**
     * Routes a result to a listener. what is 1 (success) or 2 (failure) for ObserverCallBack, and
     * 3 (success) or 4 (failure) for ObserverCallBackType. o is the response body or the exception
     * message, which can be null. type is forwarded only for codes 3 and 4.
     */
    public void handleMessage(int what, String o, int type) {

        // A what value outside 1 to 4 is dropped silently.
        switch (what) {

            // Code 1 does no log bookkeeping, unlike code 3.
            case 1:
                mObserverCallBack.success(o);
                break;

            // Failures leave LogManagerEnum.functionId unchanged.
            case 2:


                mObserverCallBack.fail(o);
                break;

            // A successful typed response may store a new function-log id before the listener sees
            // the body.
            case 3://返回成功的回调
                // With no function code, the response is passed straight to the listener.
                if (!TextUtils.isEmpty(funactionCode)) {
                    LogManagerEnum logManagerEnum = LogManagerEnum.getLogManagerEnum(funactionCode);
                    // A LogFunctionStart request always re-reads the id. For example, an enum
                    // holding "57" is reset to "0" here and then replaced by the id in this
                    // response.
                    if (logManagerEnum != null && logFunctionStart != 0) {
                        logManagerEnum.functionId = "0";
                    }
                    // The response is parsed only while the stored id is "0". An enum that already
                    // holds a real id keeps it.
                    if (logManagerEnum != null && logManagerEnum.functionId != null && logManagerEnum.functionId.equals("0")) {
                        String functionId = "";
                        // Parses the body into LogFunctionResult. An unparsable body is expected
                        // to give null, which the next check turns into "0".
                        LogFunctionResult logFunctionResult = FastJsonUtils.getPerson(o, LogFunctionResult.class);
                        // Both code 200 and a non-null result are required. Any other response
                        // stores "0", so the next coded request sends functionLogId "0".
                        if (logFunctionResult != null && logFunctionResult.result != null && logFunctionResult.code == 200) {
                            // String concatenation turns the id into text. For example,
                            // functionLogId 812 gives "812", and a null functionLogId gives
                            // "null".
                            functionId += logFunctionResult.result.functionLogId;
                        } else {
                            functionId = "0";
                        }
                        // Maps the "null" text from a missing functionLogId back to "0".
                        if (functionId == null || TextUtils.equals(functionId, "null")) {
                            functionId = "0";
                        }
                        // Writes to the shared enum, so every later request with the same code
                        // sends this id as the functionLogId header.
                        logManagerEnum.functionId = functionId;
                    }
                }


                // The listener is called after the enum update, so a request it starts already
                // sees the new id.
                mObserverCallBackType.success(o, type,requestName);
                break;

            case 4://返回失败的回调

                // Failure keeps the caller's type and requestName but never touches the log id.
                mObserverCallBackType.fail(o, type, requestName);
                break;
        }
    }

    /**
     * A case-sensitive substring test on the whole url, so a query string containing
     * "LogFunctionStart" matches too.
     */
    public boolean interceptLog() {
        if (url.contains("LogFunctionStart")) {
            return true;
        } else {
            return false;
        }

    }

    /**
     * Posts the entity as JSON with device and token headers. type 3 reports through
     * ObserverCallBack codes 1 and 2. Any other type reports through ObserverCallBackType codes 3
     * and 4, passing type along.
     */
    private void requestByHttpPost(Context context, Object entity, String url, String funactionCode, final int type) throws Exception {
        PostStringBuilder postStringBuilder = OkHttpUtils.postString().url(url);
        // The media type is fixed to JSON even if the entity is a File or a list of name/value
        // pairs.
        postStringBuilder.mediaType(MediaType.parse("application/json; charset=utf-8"));
        LogManagerEnum logManagerEnum = LogManagerEnum.getLogManagerEnum(funactionCode);
        // An empty or null id on a known enum is first set to "0". Any known code therefore always
        // sends a functionLogId header, for example "functionLogId: 0" on first use.
        if (logManagerEnum != null && TextUtils.isEmpty(logManagerEnum.getFunctionId())) {
            logManagerEnum.functionId = "0";
        }
        // Unknown function codes get no functionLogId header at all.
        if (logManagerEnum != null && logManagerEnum.getFunctionId() != null && !logManagerEnum.getFunctionId().equals("")) {
            postStringBuilder.addHeader("functionLogId", logManagerEnum.getFunctionId());
        }

        //header添加设备信息
        JSONObject deviceinfo = new JSONObject();
        deviceinfo.put("gmsRange", "");
        deviceinfo.put("hasInfraRed", "");
        deviceinfo.put("sysName", "Android");
        deviceinfo.put("sysType", "1");
        deviceinfo.put("sysVersion", "" + android.os.Build.VERSION.RELEASE);
        deviceinfo.put("screenResolution", Utils.getScreenResolution());
        deviceinfo.put("deviceModel", android.os.Build.MODEL);
        // Each getDeviceId call re-checks the permission. Without READ_PHONE_STATE, both deviceSn
        // values are the literal "AndroidId".
        deviceinfo.put("deviceSn", getDeviceId(context));
        deviceinfo.put("deviceProductor", android.os.Build.MODEL);
        // URLEncoder replaces spaces with '+', so a model "A B 1" becomes "A+B+1" in deviceName,
        // while deviceModel keeps the raw text.
        deviceinfo.put("deviceName", URLEncoder.encode(android.os.Build.MODEL, "UTF-8"));
        deviceinfo.put("hasBluetooth", "");
        deviceinfo.put("networkingMode", Utils.GetNetworkType(context));
        deviceinfo.put("devRam", Long.valueOf(Utils.getTotalMemorySize(context)));

        postStringBuilder.addHeader("deviceSn", getDeviceId(context));
        // Reads the static location string when the request is built, so a later change does not
        // affect a request already sent.
        postStringBuilder.addHeader("position", ComponentConstant.scheduleLocationStr);
        // The whole device description travels as a single JSON string in one header.
        postStringBuilder.addHeader("deviceInfo", deviceinfo.toJSONString());
        // Tokens are read from preferences when the request is built. A token stored afterwards is
        // not used by this request.
        String refreshToken = PreferenceUtils.getRefreshToken();
        String accessToken = PreferenceUtils.getAccessToken();
        postStringBuilder.addHeader("accessToken", accessToken);
        postStringBuilder.addHeader("refreshToken", refreshToken);
        // Gson serializes whatever entity is given: a null entity becomes the body null, and a
        // String "abc" becomes the quoted "\"abc\"".
        String user = new Gson().toJson(entity);
        postStringBuilder.content(user);
        RequestCall requestCall = postStringBuilder.build();
        // The callback is the only path to handleMessage. If building the request throws, run()
        // just prints the exception and no callback fires.
        requestCall.execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                // Errors pass e.getMessage(), which can be null when the exception has no message.
                if (type == 3) {
                    handleMessage(2, e.getMessage(), 0);
                } else {
                    handleMessage(4, e.getMessage(), type);
                }
            }

            @Override
            public void onResponse(String response, int id) {
                // type 3 returns the body on ObserverCallBack. Keys 1 and 2 go to the typed
                // listener with their type.
                if (type == 3) {
                    handleMessage(1, response, 0);
                } else {
                    handleMessage(3, response, type);
                }

            }
        });

    }

    /**
     * Sends a GET with no headers. Any query parameters must already be in url.
     */
    private void requestGet(String url) {

        // OkHttpUtils builds and runs the call. This method adds only the url.
        GetBuilder requestCall = OkHttpUtils.get().url(url);
        RequestCall requestCall1 = requestCall.build();
        requestCall1.execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                handleMessage(2, e.getMessage(), 0);
            }

            @Override
            public void onResponse(String response, int id) {

                handleMessage(1, response, 0);
            }
        });
    }

    /**
     * Sends a POST with device, version and login headers plus two JSON headers, deviceLog and
     * deviceInfo. Results go to ObserverCallBack. If the entity is null, nothing is sent and no
     * callback fires.
     */
    private void requestByHttpPostWithHeader(Context context, Object entity, String url, String functionCode) throws Exception {
        PostStringBuilder postStringBuilder = OkHttpUtils.postString().url(url);
        // This JSON Content-Type header goes only on the string builder. The file branch makes a
        // new builder without it.
        postStringBuilder.addHeader("Content-Type", "application/json");
        postStringBuilder.addHeader("deviceSn", getDeviceId(context));
        postStringBuilder.addHeader("deviceSn", getDeviceId(context));
        postStringBuilder.addHeader("device", "android");
        postStringBuilder.addHeader("version", ResourceUtil.getVerName(context.getApplicationContext()));
        postStringBuilder.addHeader("serverIp", PreferenceUtils.getServerIp());
        postStringBuilder.addHeader("loginName", PreferenceUtils.getLogin_name(context));
        // Unlike requestByHttpPost, an empty id is not defaulted to "0" here, so it sends no
        // functionLogId header.
        LogManagerEnum logManagerEnum = LogManagerEnum.getLogManagerEnum(functionCode);
        if (logManagerEnum != null && !TextUtils.isEmpty(logManagerEnum.getFunctionId())) {
            postStringBuilder.addHeader("functionLogId", logManagerEnum.getFunctionId());
        }
        postStringBuilder.addHeader("phone-model", android.os.Build.MODEL + "|" + android.os.Build.VERSION.RELEASE);

        // loginTime uses the device's default time zone and locale, with seconds precision.
        SimpleDateFormat dd = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");//设置日期格式
        String format = dd.format(new Date(System.currentTimeMillis()));//new Date()为获取当前系统时间
        JSONObject jsonObject = new JSONObject();

        jsonObject.put("loginTime", format);
        // enableRom and enableMemory both hold the same getAvailMemory value, converted to text.
        jsonObject.put("enableRom", "" + Utils.getAvailMemory());
        jsonObject.put("enablePower", "");
        jsonObject.put("sysName", "Android");
        jsonObject.put("appVersion", Long.valueOf(ResourceUtil.getVerCode(context.getApplicationContext())));
        jsonObject.put("deviceName", URLEncoder.encode(android.os.Build.MODEL, "UTF-8"));//将字符串以" UTF-8"的编码方式进行编码
        jsonObject.put("networkingMode", "");
        jsonObject.put("serverIp", PreferenceUtils.getServerIp());
        jsonObject.put("deviceType", "1");
        // getLocalIpAddress is called twice. A null result is sent as "", so the key is always
        // present.
        jsonObject.put("deviceIp", Utils.getLocalIpAddress() == null ? "" : Utils.getLocalIpAddress());
        jsonObject.put("enableMemory", "" + Utils.getAvailMemory());
        jsonObject.put("sysVersion", "" + android.os.Build.VERSION.RELEASE);
        // deviceLog is built before the entity is examined, so the file branch can copy it.
        postStringBuilder.addHeader("deviceLog", jsonObject.toJSONString());


        // deviceInfo repeats the fields built in requestByHttpPost, but reads network type and RAM
        // through the application context.
        JSONObject deviceinfo = new JSONObject();
        deviceinfo.put("gmsRange", "");
        deviceinfo.put("hasInfraRed", "");
        deviceinfo.put("sysName", "Android");
        deviceinfo.put("sysType", "1");
        deviceinfo.put("sysVersion", "" + android.os.Build.VERSION.RELEASE);
        deviceinfo.put("screenResolution", Utils.getScreenResolution());
        deviceinfo.put("deviceModel", android.os.Build.MODEL);
        deviceinfo.put("deviceSn", getDeviceId(context));
        deviceinfo.put("deviceProductor", android.os.Build.MODEL);
        deviceinfo.put("deviceName", URLEncoder.encode(android.os.Build.MODEL, "UTF-8"));
        deviceinfo.put("hasBluetooth", "");
        deviceinfo.put("networkingMode", Utils.GetNetworkType(context.getApplicationContext()));
        deviceinfo.put("devRam", Long.valueOf(Utils.getTotalMemorySize(context.getApplicationContext())));

        postStringBuilder.addHeader("deviceInfo", deviceinfo.toJSONString());

        // The whole send is inside this check, so a null entity produces neither a request nor a
        // callback.
        String user;
        if (entity != null) {
            int key;
            // The test is on ArrayList itself, so another List implementation holding
            // BasicNameValuePair is sent as JSON.
            if (entity instanceof ArrayList) {
                ArrayList<Object> list = (ArrayList<Object>) entity;
                // Only the first element is inspected. An empty list is sent as JSON.
                if (!list.isEmpty() && list.get(0) instanceof BasicNameValuePair) {
                    key = 1;
                } else {
                    key = 0;
                }
            } else if (entity instanceof File) {
                key = 2;
            } else {
                key = 0;
            }
            // Failures while building or encoding are only logged below, and no callback fires.
            try {
                if (key == 0) {
                    postStringBuilder.mediaType(MediaType.parse("application/json; charset=utf-8"));
                    user = new Gson().toJson(entity);
                    postStringBuilder.content(user);
                    RequestCall requestCall = postStringBuilder.build();
                    requestCall.execute(new StringCallback() {
                        @Override
                        public void onError(Call call, Exception e, int id) {
                            handleMessage(2, e.getMessage(), 0);
                        }

                        @Override
                        public void onResponse(String response, int id) {
                            handleMessage(1, response, 0);
                        }
                    });
                } else if (key == 1) {
                    // The list must hold only BasicNameValuePair, since only element 0 was checked
                    // before the cast.
                    List<BasicNameValuePair> lists = (List<BasicNameValuePair>) entity;
                    postStringBuilder.mediaType(MediaType.parse("application/x-www-form-urlencoded;charset=UTF-8"));
                    UrlEncodedFormEntity urlencodeForm = null;
                    urlencodeForm = new UrlEncodedFormEntity(lists, "UTF-8");
                    // Produces a form string. For example, the pairs a=1 and b="x y" become
                    // "a=1&b=x+y", which is then sent as the string body.
                    user = EntityUtils.toString(urlencodeForm);
                    postStringBuilder.content(user);
                    RequestCall requestCall = postStringBuilder.build();
                    requestCall.execute(new StringCallback() {
                        @Override
                        public void onError(Call call, Exception e, int id) {
                            handleMessage(2, e.getMessage(), 0);
                        }

                        @Override
                        public void onResponse(String response, int id) {
                            handleMessage(1, response, 0);
                        }
                    });
                } else if (key == 2) {
                    // A new form builder is created, so none of the string builder's headers carry
                    // over. They are re-added below, without the JSON Content-Type.
                    PostFormBuilder postFormBuilder = OkHttpUtils.post().url(url);
                    postFormBuilder.addHeader("deviceSn", getDeviceId(context));
                    postFormBuilder.addHeader("device", "android");
                    postFormBuilder.addHeader("version", ResourceUtil.getVerName(context.getApplicationContext()));
                    postFormBuilder.addHeader("serverIp", PreferenceUtils.getServerIp());
                    postFormBuilder.addHeader("loginName", PreferenceUtils.getLogin_name(context));
                    if (logManagerEnum != null && !TextUtils.isEmpty(logManagerEnum.getFunctionId())) {
                        postFormBuilder.addHeader("functionLogId", logManagerEnum.getFunctionId());
                    }
                    postFormBuilder.addHeader("phone-model", android.os.Build.MODEL + "|" + android.os.Build.VERSION.RELEASE);
                    // Reuses the deviceLog and deviceInfo JSON built above, so both branches send
                    // the same values.
                    postFormBuilder.addHeader("deviceLog", jsonObject.toJSONString());
                    postFormBuilder.addHeader("deviceInfo", deviceinfo.toJSONString());

                    // This MultipartEntity is used only to produce a Content-Type string for the
                    // header. The parts actually sent come from addFile and addParams below.
                    MultipartEntity multipartEntity = new MultipartEntity();
                    FileBody file = new FileBody((File) entity);
                    StringBody tag = new StringBody("appvisit");
                    multipartEntity.addPart("uploadFile", file);
                    multipartEntity.addPart("logType", tag);
                    String contentTypes = String.valueOf(multipartEntity.getContentType().getValue());
                    postFormBuilder.addHeader("Content-Type", contentTypes);
                    // Sends the file under the part name "uploadFile" with its own file name, plus
                    // the field logType=appvisit.
                    postFormBuilder.addFile("uploadFile", ((File) entity).getName(), (File) entity).addParams("logType", "appvisit").build().execute(new StringCallback() {
                        @Override
                        public void onError(Call call, Exception e, int id) {
                            handleMessage(2, e.getMessage(), 0);
                        }

                        @Override
                        public void onResponse(String response, int id) {
                            handleMessage(1, response, 0);
                        }
                    });
                }
            } catch (Exception e) {
                // Catches encoding and cast failures from the branches above. The request is not
                // sent and the listener is never told.
                Log.e("RequestThread", e.getMessage());


            }

        }
    }

    /**
     * Sends a token-authenticated POST. type is 1 for the access-token endpoint and 2 otherwise,
     * and it is returned unchanged through ObserverCallBackType codes 3 and 4.
     */
    private void requestByHttpPostWithToken(Context context, Object object, final String url, String functionCode, final int type) throws Exception {
        PostStringBuilder postStringBuilder = OkHttpUtils.postString().url(url);
        String refreshToken = PreferenceUtils.getRefreshToken();
        String accessToken = PreferenceUtils.getAccessToken();
        String sso = PreferenceUtils.getssoToken();
        postStringBuilder.addHeader("Content-Type", "application/json");
        postStringBuilder.addHeader("deviceSn", getDeviceId(context));
        postStringBuilder.addHeader("device", "andriod");
        postStringBuilder.addHeader("version", ResourceUtil.getVerName(context.getApplicationContext()));
        postStringBuilder.addHeader("server-version", "1.0");
        postStringBuilder.addHeader("phone-model", android.os.Build.MODEL + "|" + android.os.Build.VERSION.RELEASE);
        postStringBuilder.addHeader("accessToken", accessToken);
        postStringBuilder.addHeader("refreshToken", refreshToken);
        // The ssoAuthUserToken header goes only on this string builder. The form and file branches
        // below build new builders without it.
        postStringBuilder.addHeader("ssoAuthUserToken", sso);

        LogManagerEnum logManagerEnum = LogManagerEnum.getLogManagerEnum(functionCode);
        // An empty id sends no functionLogId header, because it is not defaulted to "0" as in
        // requestByHttpPost.
        if (logManagerEnum != null && !logManagerEnum.getFunctionId().equals("")) {
            postStringBuilder.addHeader("functionLogId", logManagerEnum.getFunctionId());
        }

        String user;
        // A null object still sends a request, with an empty body (see the else branch at the
        // end).
        if (object != null) {
            int key = 0;
            if (object instanceof ArrayList) {
                ArrayList<Object> list = (ArrayList<Object>) object;
                // An empty list is sent as JSON.
                if (!list.isEmpty() && list.get(0) instanceof BasicNameValuePair) {
                    key = 1;
                }
            } else if (object instanceof File) {
                key = 2;
            }
            try {
                if (key == 0) {
                    postStringBuilder.mediaType(MediaType.parse("application/json; charset=utf-8"));
                    // A String is sent as is, so a ready-made JSON text like {"a":1} is not
                    // wrapped in quotes the way Gson would wrap it.
                    if (object instanceof String) {

                        user = object.toString();
                        postStringBuilder.content(user);
                    } else {
                        user = new Gson().toJson(object);
                        postStringBuilder.content(user);
                    }

                    RequestCall requestCall = postStringBuilder.build();
                    requestCall.execute(new StringCallback() {
                        @Override
                        public void onError(Call call, Exception e, int id) {
                            handleMessage(4, e.getMessage(), type);
                        }

                        @Override
                        public void onResponse(String response, int id) {

                            handleMessage(3, response, type);
                        }
                    });
                } else if (key == 1) {
                    // The list must contain only BasicNameValuePair, because only the first
                    // element was checked.
                    List<BasicNameValuePair> lists = (List<BasicNameValuePair>) object;
                    PostFormBuilder post = OkHttpUtils.post().url(url);
                    post.addHeader("deviceSn", getDeviceId(context));
                    post.addHeader("device", "andriod");
                    post.addHeader("version", ResourceUtil.getVerName(context.getApplicationContext()));
                    post.addHeader("server-version", "1.0");
                    post.addHeader("phone-model", android.os.Build.MODEL + "|" + android.os.Build.VERSION.RELEASE);
                    post.addHeader("accessToken", accessToken);
                    post.addHeader("refreshToken", refreshToken);

                    if (logManagerEnum != null && !logManagerEnum.getFunctionId().equals("")) {
                        post.addHeader("functionLogId", logManagerEnum.getFunctionId());
                    }
                    // Sets the form Content-Type explicitly. The pairs themselves are added one by
                    // one as builder params.
                    post.addHeader("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");
                    // Every name/value pair in the list is posted.
                    for (NameValuePair pair : lists) {
                        post.addParams(pair.getName(), pair.getValue());
                    }
                    post.build().execute(new StringCallback() {
                        @Override
                        public void onError(Call call, Exception e, int id) {
                            handleMessage(4, e.getMessage(), type);
                        }

                        @Override
                        public void onResponse(String response, int id) {
                            handleMessage(3, response, type);
                        }
                    });
                } else if (key == 2) {
                    // The file branch sends a single part named "file" and no logType field,
                    // unlike the upload method.
                    PostFormBuilder post = OkHttpUtils.post().url(url);
                    post.addHeader("deviceSn", getDeviceId(context));
                    post.addHeader("device", "andriod");
                    post.addHeader("version", ResourceUtil.getVerName(context.getApplicationContext()));
                    post.addHeader("server-version", "1.0");
                    post.addHeader("phone-model", android.os.Build.MODEL + "|" + android.os.Build.VERSION.RELEASE);
                    post.addHeader("accessToken", accessToken);
                    post.addHeader("refreshToken", refreshToken);
                    if (logManagerEnum != null && !logManagerEnum.getFunctionId().equals("")) {
                        post.addHeader("functionLogId", logManagerEnum.getFunctionId());
                    }

                    // The entity is used only to compute the header's content type. addFile below
                    // builds the body that is actually sent.
                    MultipartEntity multipartEntity = new MultipartEntity();
                    FileBody file = new FileBody((File) object);
                    multipartEntity.addPart("file", file);
                    String contentTypes = String.valueOf(multipartEntity.getContentType().getValue());
                    post.addHeader("Content-Type", contentTypes);

                    post.addFile("file", ((File) object).getName(), (File) object).build().execute(new StringCallback() {
                        @Override
                        public void onError(Call call, Exception e, int id) {
                            handleMessage(4, e.getMessage(), type);

                        }

                        @Override
                        public void onResponse(String response, int id) {

                            handleMessage(3, response, type);

                        }
                    });
                }
            } catch (Exception e) {
                // 构建请求失败时不回调


            }
        } else {
            // An empty body is still posted, and the outcome reaches the typed listener with the
            // original type.
            postStringBuilder.content("");

            RequestCall requestCall = postStringBuilder.build();
            requestCall.execute(new StringCallback() {
                @Override
                public void onError(Call call, Exception e, int id) {
                    handleMessage(4, e.getMessage(), type);
                }

                @Override
                public void onResponse(String response, int id) {
                    handleMessage(3, response, type);
                }
            });
        }
    }

    /**
     * Sends JSON, form or file content with token headers. The outcome always goes to
     * ObserverCallBackType with type 0, whatever the url.
     */
    private void requestByHttpPostWithTokenUpLoad(Context context, final Object entity, String url, String functionCode) throws Exception {
        int key;
        PostStringBuilder postStringBuilder = OkHttpUtils.postString().url(url);

        String refreshToken = PreferenceUtils.getRefreshToken();
        String accessToken = PreferenceUtils.getAccessToken();

        postStringBuilder.addHeader("Content-Type", "application/json");
        postStringBuilder.addHeader("deviceSn", getDeviceId(context));
        postStringBuilder.addHeader("device", "andriod");
        postStringBuilder.addHeader("version", ResourceUtil.getVerName(context.getApplicationContext()));
        postStringBuilder.addHeader("server-version", "1.0");
        postStringBuilder.addHeader("phone-model", android.os.Build.MODEL + "|" + android.os.Build.VERSION.RELEASE);
        postStringBuilder.addHeader("accessToken", accessToken);
        postStringBuilder.addHeader("refreshToken", refreshToken);


        // An empty id is not defaulted to "0", so it sends no functionLogId header.
        LogManagerEnum logManagerEnum = LogManagerEnum.getLogManagerEnum(functionCode);
        if (logManagerEnum != null && !logManagerEnum.getFunctionId().equals("")) {
            postStringBuilder.addHeader("functionLogId", logManagerEnum.getFunctionId());
        }
        // A null entity means no request and no callback.
        if (entity != null) {
            if (entity instanceof ArrayList) {
                ArrayList<Object> list = (ArrayList<Object>) entity;
                // An empty list is sent as JSON.
                if (!list.isEmpty() && list.get(0) instanceof BasicNameValuePair) {
                    key = 1;
                } else {
                    key = 0;
                }
            } else if (entity instanceof File) {
                key = 2;
            } else {
                key = 0;
            }
            // A failure while building or encoding is dropped without a callback.
            try {
                if (key == 0) {
                    postStringBuilder.mediaType(MediaType.parse("application/json; charset=utf-8"));

                    String user = new Gson().toJson(entity);

                    postStringBuilder.content(user);
                    RequestCall requestCall = postStringBuilder.build();
                    requestCall.execute(new StringCallback() {
                        @Override
                        public void onError(Call call, Exception e, int id) {
                            // Type 0 is fixed here, so listeners must tell uploads apart by
                            // requestName.
                            handleMessage(4, e.getMessage(), 0);

                        }

                        @Override
                        public void onResponse(String response, int id) {
                            handleMessage(3, response, 0);

                        }
                    });
                } else if (key == 1) {
                    List<BasicNameValuePair> lists = (List<BasicNameValuePair>) entity;
                    postStringBuilder.mediaType(MediaType.parse("application/x-www-form-urlencoded;charset=UTF-8"));
                    UrlEncodedFormEntity urlencodeForm = new UrlEncodedFormEntity(lists, "UTF-8");
                    String user = EntityUtils.toString(urlencodeForm);
                    postStringBuilder.content(user);
                    RequestCall requestCall = postStringBuilder.build();
                    requestCall.execute(new StringCallback() {
                        @Override
                        public void onError(Call call, Exception e, int id) {
                            handleMessage(4, e.getMessage(), 0);

                        }

                        @Override
                        public void onResponse(String response, int id) {
                            handleMessage(3, response, 0);

                        }
                    });
                } else if (key == 2) {
                    // The multipart post gets its own headers. It adds no ssoAuthUserToken and no
                    // JSON Content-Type.
                    PostFormBuilder post = OkHttpUtils.post().url(url);
                    post.addHeader("deviceSn", getDeviceId(context));
                    post.addHeader("device", "andriod");
                    post.addHeader("version", ResourceUtil.getVerName(context.getApplicationContext()));
                    post.addHeader("server-version", "1.0");
                    post.addHeader("phone-model", android.os.Build.MODEL + "|" + android.os.Build.VERSION.RELEASE);
                    post.addHeader("accessToken", accessToken);
                    post.addHeader("refreshToken", refreshToken);
                    if (logManagerEnum != null && !logManagerEnum.getFunctionId().equals("")) {
                        post.addHeader("functionLogId", logManagerEnum.getFunctionId());
                    }
                    MultipartEntity multipartEntity = new MultipartEntity();
                    FileBody file = new FileBody((File) entity);
                    StringBody tag = new StringBody("appvisit");

                    multipartEntity.addPart("uploadFile", file);
                    multipartEntity.addPart("logType", tag);
                    String contentTypes = String.valueOf(multipartEntity.getContentType().getValue());
                    post.addHeader("Content-Type", contentTypes);
                    // Sends the file under the part name "uploadFile" with logType=appvisit,
                    // matching the file branch of requestByHttpPostWithHeader.
                    post.addFile("uploadFile", ((File) entity).getName(), (File) entity).addParams("logType", "appvisit").build().execute(new StringCallback() {
                        @Override
                        public void onError(Call call, Exception e, int id) {
                            handleMessage(4, e.getMessage(), 0);
                        }

                        @Override
                        public void onResponse(String response, int id) {
                            handleMessage(3, response, 0);
                        }
                    });
                }
            } catch (Exception e) {
                // 构建请求失败时不回调


            }
        }
    }

    /**
     * 描述：获取设备标识，无权限时返回"AndroidId".
     * 注：需添加相应权限
     *
     * @param context the context
     * @return the device id
     */
    @SuppressLint("MissingPermission")
    public static String getDeviceId(Context context) {
        // Checked on every call. Without READ_PHONE_STATE the result is the fixed text
        // "AndroidId", so all such devices report the same value.
        int permissionCheck = ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE);
        if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
            return "AndroidId";
        }
        // From Android Q on, the permitted path still returns ANDROID_ID and never the telephony
        // id.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        } else {
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // Below Q the telephony id is tried first. getDeviceId is queried twice, and a null
            // result falls back to ANDROID_ID.
            if (telephonyManager.getDeviceId() != null) {
                return telephonyManager.getDeviceId();
            } else {
                return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            }
        }
    }

}

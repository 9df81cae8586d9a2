/*
 * Sends call records to the SCRM server and checks a number before it is dialed. The lookup
 * helpers read stored records through DbUtil. sendNetForUpload and sendNet both go through
 * callback, which flattens an UploadCallRecordInfoBean into a parameter map, POSTs it, and reports
 * a 401 failure over EventBus. completedCall fills a bean from the Android call-log rows for the
 * callee since the local call time, then uploads it with sendNet. checkPhone asks the control
 * endpoint about a callee and answers only with a toast or a tip dialog; it never starts a call
 * itself.
 */
package lorravan.com.qike.dto;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.provider.CallLog;
import android.util.Log;
import android.view.Gravity;
import android.view.WindowManager;

import com.alibaba.fastjson.JSONObject;
import com.mireto.qimofang.LorravanApplication;
import com.zhy.http.okhttp.callback.StringCallback;

import lorravan.com.componentlibrary.R;
import lorravan.com.componentlibrary.db.DbUtil;
import lorravan.com.componentlibrary.entity.UploadCallRecordInfoBean;
import lorravan.com.componentlibrary.unit.NetRequestUtil;
import lorravan.com.componentlibrary.unit.PreferenceUtils;
import lorravan.com.componentlibrary.unit.ToastUtils;
import lorravan.com.componentlibrary.video.utils.DisplayUtils;
import lorravan.com.qike.dialog.EasyDialog;
import lorravan.com.qike.enity.MsgBody;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

import org.apache.commons.lang3.StringUtils;
import org.greenrobot.eventbus.EventBus;

public class RecordDTO {

    /**
     * Delegates straight to DbUtil; whatever that lookup returns for the id is passed back
     * unchanged.
     */
    public static UploadCallRecordInfoBean getLastCallInfoFromDByCallId(String callId)
    {
        return DbUtil.getCallRecordByCallId(callId);
    }

    /**
     * Delegates to DbUtil by callee number; which stored record is chosen when several match is
     * decided there.
     */
    public static UploadCallRecordInfoBean getLastCallInfoFromDBByPhone(String calledNumber)
    {
        return DbUtil.getCallRecordByCalledPhone(calledNumber);
    }

    /**
     * Sends with type fixed to "app", whereas sendNet takes type from
     * PreferenceUtils.getCallType(); otherwise both build an identical request.
     */
    public  static void sendNetForUpload(UploadCallRecordInfoBean uploadCallRecordInfoBean)
    {
        callback(uploadCallRecordInfoBean,true);
    }


    /**
     * Used by completedCall once it has filled the bean from the system call log.
     */
    public static void sendNet(UploadCallRecordInfoBean uploadCallRecordInfoBean)
    {
        callback(uploadCallRecordInfoBean,false);
    }


    /**
     * Builds the POST body field by field. The seven core fields are always put, even when null,
     * while each optional string is added only when StringUtils.isNotEmpty holds, so null and ""
     * are both left out. The request is asynchronous: this method returns before the server
     * answers and reports no result to its caller.
     */
    private static void callback( UploadCallRecordInfoBean uploadCallRecordInfoBean,boolean isUpload)
    {

        Map<String, Object> params = new HashMap<>();
        params.put("callId", uploadCallRecordInfoBean.callId);
        params.put("imei", uploadCallRecordInfoBean.imei);
        params.put("callee", uploadCallRecordInfoBean.callee);
        params.put("startTime", uploadCallRecordInfoBean.startTime);
        params.put("endTime", uploadCallRecordInfoBean.endTime);
        params.put("caller", uploadCallRecordInfoBean.caller);
        params.put("callDirection", uploadCallRecordInfoBean.callDirection);

        if (isUpload)
            params.put("type", "app");
        else
            params.put("type", PreferenceUtils.getCallType());

        // callFlag starts false and becomes true only for a positive duration; a null duration
        // leaves the duration key out entirely. Example: duration 0 sends duration=0,
        // callFlag=false; duration 35 sends callFlag=true.
        if (uploadCallRecordInfoBean.duration != null) {
            params.put("duration", uploadCallRecordInfoBean.duration);
            if (uploadCallRecordInfoBean.duration > 0){
                params.put("callFlag", true);
            }else {
                params.put("callFlag", false);
            }
        } else {
            params.put("callFlag", false);
        }

        // A recording URL overrides the duration result: duration 0 with a non-empty recordCosUrl
        // still sends callFlag=true, because this put replaces the earlier value for the same key.
        if(StringUtils.isNotEmpty(uploadCallRecordInfoBean.recordCosUrl)) {
            params.put("recordCosUrl", uploadCallRecordInfoBean.recordCosUrl);
            params.put("callFlag", true);
        }

        if(StringUtils.isNotEmpty(uploadCallRecordInfoBean.jobId))
            params.put("jobId", uploadCallRecordInfoBean.jobId);

        if(StringUtils.isNotEmpty(uploadCallRecordInfoBean.jobStage))
            params.put("jobStage", uploadCallRecordInfoBean.jobStage);

        if(StringUtils.isNotEmpty(uploadCallRecordInfoBean.source))
            params.put("source", uploadCallRecordInfoBean.source);

        if(StringUtils.isNotEmpty(uploadCallRecordInfoBean.clueId))
            params.put("clueId", uploadCallRecordInfoBean.clueId);

        if(StringUtils.isNotEmpty(uploadCallRecordInfoBean.customerId))
            params.put("customerId", uploadCallRecordInfoBean.customerId);

        if(StringUtils.isNotEmpty(uploadCallRecordInfoBean.contactId))
            params.put("contactId", uploadCallRecordInfoBean.contactId);

        if(StringUtils.isNotEmpty(uploadCallRecordInfoBean.aiCustomerId))
            params.put("aiCustomerId", uploadCallRecordInfoBean.aiCustomerId);

        if(StringUtils.isNotEmpty(uploadCallRecordInfoBean.companyName))
            params.put("companyName", uploadCallRecordInfoBean.companyName);

        if(StringUtils.isNotEmpty(uploadCallRecordInfoBean.contactName))
            params.put("contactName", uploadCallRecordInfoBean.contactName);

        if(StringUtils.isNotEmpty(uploadCallRecordInfoBean.sessionId))
            params.put("sessionId", uploadCallRecordInfoBean.sessionId);

        // Braces are removed wherever they occur, not only at the ends: "{1a2b}" becomes "1a2b",
        // and "{a}b}" becomes "ab".
        if(StringUtils.isNotEmpty(uploadCallRecordInfoBean.sourceBusId))
            params.put("sourceBusId", uploadCallRecordInfoBean.sourceBusId.replace("{","")
                    .replace("}",""));


        // The base URL is read from preferences on every call, so a changed server address applies
        // to the next upload without restarting anything.
        NetRequestUtil.postStringQK(PreferenceUtils.getScrmUrl()+"/api/stellar/records/app/callback", params,
                new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        // Only an error whose message contains "401" is acted on: it sets the
                        // shared application phoneState to "UserConflict" and broadcasts it in a
                        // MsgBody on the default EventBus. Every other failure is dropped, so the
                        // record is not retried here.
                        if (e.getMessage() != null && e.getMessage().contains("401")){
                            LorravanApplication.getApplication().phoneState="UserConflict";
                            MsgBody msgBody=new MsgBody();
                            msgBody.setState(LorravanApplication.getApplication().phoneState);
                            EventBus.getDefault().post(msgBody);
                        }
                    }
                    @Override
                    public void onResponse(String response, int id) {

                        JSONObject jsonObject;
                        try {

                            // fastjson parses a JSON number into an Integer, so equals(200)
                            // matches a numeric code 200; any other value is logged at error level
                            // with the full response. Parse errors are caught and only printed.
                            jsonObject = JSONObject.parseObject(response);
                            if (jsonObject != null) {
                                if (!(jsonObject.get("code") == null)){
                                    if (!(jsonObject.get("code").equals(200))){
                                        Log.e("RecordDTO",response);
                                    }
                                }

                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                });

    }

    /**
     * Reacts only through UI: a toast when the number is intercepted or the server answers code
     * "600", and a tip dialog when risk is active but not intercepted. It returns as soon as the
     * request is queued, and sends nothing when callee is null or empty. context supplies toasts
     * and the dialog width; activity hosts the dialog.
     */
    public static void checkPhone(Context context, Activity activity, String strAppVersionId, UploadCallRecordInfoBean  callRecordInfoBean){

        Log.e("RecordDTO","pp拨号前呼叫管控,callId:"+ callRecordInfoBean.callId);
        String callee = callRecordInfoBean.callee;

        if (StringUtils.isEmpty(callee))
            return;

        NetRequestUtil.getStringQK(PreferenceUtils.getScrmUrl() + "/api/stellar/info/app/control?phone=" + callee,
                new StringCallback() {
                    // Kept as a field of the callback rather than a local so the button lambdas,
                    // built before create() returns, can refer to the dialog; clicks can only
                    // happen after show(), by which time it is assigned.
                    private EasyDialog easyDialog;

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        // Network failures only print to standard output; the user sees nothing
                        // and no retry is made.
                        System.out.print("failed");
                    }

                    @Override
                    public void onResponse(String response, int id) {

                        JSONObject jsonObject;
                        try {

                            jsonObject = JSONObject.parseObject(response);
                            if (jsonObject != null) {
                                if (jsonObject.get("code") != null ) {
                                    // Here code is matched against the strings "200" and "600"; a
                                    // numeric code equals neither, so only string codes lead to
                                    // any UI.
                                    if (jsonObject.get("code").equals("200")) {

                                        Log.e("RecordDTO", response);
                                        if (jsonObject.get("data") != null) {
                                            JSONObject jsonObjectData = JSONObject.parseObject(jsonObject.get("data").toString());
                                            // Each flag is checked for null before equals, so a
                                            // missing riskActive, riskInterceptGrade or
                                            // riskInterceptActive means no UI at all.
                                            // riskInterceptGrade only has to be present; its value
                                            // is never inspected.
                                            if (!(jsonObjectData.get("riskActive") == null) && jsonObjectData.get("riskActive").equals(true)) {
                                                if (!(jsonObjectData.get("riskInterceptGrade") == null)) {
                                                    if (!(jsonObjectData.get("riskInterceptActive") == null) && jsonObjectData.get("riskInterceptActive").equals(true)) {//拦截
                                                        ToastUtils.showToast(context, "该号码存在风险，不能外呼");
                                                    }else if(!(jsonObjectData.get("riskInterceptActive") == null) && jsonObjectData.get("riskInterceptActive").equals(false)){//不拦截
                                                        // Not intercepted: a centered, cancelable,
                                                        // 300dp-wide tip dialog is shown. Both buttons only
                                                        // dismiss it, and the cancel and dismiss listeners
                                                        // are empty, so the user's choice is not passed back
                                                        // to any caller.
                                                        EasyDialog.Builder builder = new EasyDialog.Builder(activity);
                                                        easyDialog = builder.setContentView(R.layout.dialog_call_tip)
                                                                .addCustomAnimation(Gravity.CENTER, false)
                                                                .setCancelable(true)
                                                                .setWidthAndHeight(DisplayUtils.dp2px(context,300), WindowManager.LayoutParams.WRAP_CONTENT)
                                                                .setOnClickListener(R.id.tv_cancel, view -> {
                                                                    easyDialog.dismiss();
                                                                })
                                                                .setOnClickListener(R.id.tv_confirm, view -> {
                                                                    easyDialog.dismiss();
                                                                })
                                                                .setOnCancelListener(dialog -> {

                                                                })
                                                                .setOnDismissListener(dialog -> {


                                                                })
                                                                .create();
                                                        easyDialog.show();
                                                    }
                                                }
                                            }
                                        }



                                    } else if (jsonObject.get("code") != null &&  jsonObject.get("code").equals("600")) {
                                        // When code is "600", msg must be present; a missing msg
                                        // makes toString throw a NullPointerException, which the
                                        // catch below only prints.
                                        ToastUtils.showToast(context,jsonObject.get("msg").toString());
                                    }

                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }


                    }
                });
    }

    public static void saveCallToDB(UploadCallRecordInfoBean uploadCallRecordInfoBean){

    }

    //从系统通话记录补全本次外呼信息并上传
    public static void  completedCall(Context context,UploadCallRecordInfoBean recordInfoBean) throws ParseException {
        // callTime_local must use the compact yyyyMMddHHmmss layout; a value that cannot be parsed
        // throws ParseException to the caller. A null or empty value returns without touching the
        // bean.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
        if (recordInfoBean.callTime_local == null || recordInfoBean.callTime_local.length() == 0)
        {
            return ;
        }
        Date d = sdf.parse(recordInfoBean.callTime_local);
        // Converted to epoch seconds here and back to milliseconds in the query; the layout has no
        // millisecond field, so the round trip does not move the cutoff.
        long  dLong = d.getTime()/1000;



        // Selects call-log rows for exactly the callee number dated at or after the local call
        // time. The number is bound as an argument while the cutoff is inlined as a literal.
        // Matching is textual, so a number stored in a different format is not found and nothing
        // is uploaded.
        List<Map<String, String>> dataList = getDataList(context,"number = ? and date >= " + (dLong*1000),
                new String[]{String.valueOf(recordInfoBean.callee)});

        if (dataList.size() >  0) {
            // Rows come back newest first, so the last element is the earliest call at or after
            // the cutoff, which is the one closest to callTime_local.
            Map<String, String> map = dataList.get(dataList.size() - 1);
            recordInfoBean.contactName = map.get("name");
            recordInfoBean.startTime = map.get("date");
            // Direction is always set to "out", whatever the row's type.
            recordInfoBean.callDirection = "out";
            recordInfoBean.callFlag = (map.get("type")=="out" ? true :false);
            // duration arrives from getDataList as text holding whole seconds, since the call log
            // stores seconds; an empty value becomes 0.
            if (StringUtils.isNotEmpty(map.get("duration")))
                recordInfoBean.duration = Integer.parseInt(map.get("duration"));
            else
                recordInfoBean.duration = 0;

            // endTime is startTime plus duration seconds, written in the same layout getDataList
            // produces: a start of 10:00:00 with duration 75 gives 10:01:15. A zero duration makes
            // endTime equal startTime and marks recordFile_local as "EMPTY".
            if (recordInfoBean.duration  != null && recordInfoBean.duration > 0) {
                SimpleDateFormat startCallTimeSdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                Date startCallTimeDate = startCallTimeSdf.parse(recordInfoBean.startTime);
                recordInfoBean.endTime = startCallTimeSdf.format(new Date(startCallTimeDate.getTime() + recordInfoBean.duration * 1000));
            }else{
                recordInfoBean.endTime = recordInfoBean.startTime;
                recordInfoBean.recordFile_local = "EMPTY";
            }
            recordInfoBean.uId_local = "1";

            saveCallToDB(recordInfoBean);
            sendNet(recordInfoBean);
        }
    }

    //查询通话记录 selectionSql = "number = ? and date >= " + (dLong*1000), selectionArgs = {phone}
    private static List<Map<String, String>> getDataList(Context context,String selectionSql) {
        return getDataList(context, selectionSql, null);
    }

    /**
     * Queries the system call log, which needs the READ_CALL_LOG permission, and returns one map
     * per row, newest first. Each map has the keys name, number, date (yyyy-MM-dd HH:mm:ss in the
     * device time zone), dateLong (epoch ms as text), duration (seconds as text) and type. No
     * matching rows gives an empty list.
     */
    private static List<Map<String, String>> getDataList(Context context,String selectionSql,String[] selectionArgs) {

        ContentResolver cr = context.getContentResolver();
        String[] cols = {CallLog.Calls.CACHED_NAME, CallLog.Calls.NUMBER,
                CallLog.Calls.DATE, CallLog.Calls.DURATION, CallLog.Calls.TYPE};

        Cursor cur = cr.query(CallLog.Calls.CONTENT_URI, cols, selectionSql, selectionArgs,
                CallLog.Calls.DATE + " DESC");

        List<Map<String, String>> list = new ArrayList<Map<String, String>>();
        while (cur.moveToNext()) {
            String name = cur.getString(cur.getColumnIndex(CallLog.Calls.CACHED_NAME));
            String number = cur.getString(cur.getColumnIndex(CallLog.Calls.NUMBER));
            long dateLong = cur.getLong(cur.getColumnIndex(CallLog.Calls.DATE));
            SimpleDateFormat sdf =new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            String date = sdf.format(new Date(dateLong));
            int duration = cur.getInt(cur.getColumnIndex(CallLog.Calls.DURATION));
            int type = cur.getInt(cur.getColumnIndex(CallLog.Calls.TYPE));
            String typeStr = "";
            // Types other than the five listed, such as voicemail, leave type as an empty string.
            switch (type) {
                case CallLog.Calls.INCOMING_TYPE:
                    typeStr = "in";
                    break;
                case CallLog.Calls.OUTGOING_TYPE:
                    typeStr = "out";
                    break;
                case CallLog.Calls.MISSED_TYPE:
                    typeStr = "missed";
                    break;
                case CallLog.Calls.REJECTED_TYPE:
                    typeStr = "rejected";
                    break;
                case CallLog.Calls.BLOCKED_TYPE:
                    typeStr = "blocked";
                    break;
                default:
                    break;
            }
            Map<String, String> map = new HashMap<String, String>();
            map.put("name",name);
            map.put("number",number);
            map.put("date", date);
            map.put("dateLong", String.valueOf(dateLong));
            map.put("duration", "" + duration);
            map.put("type", typeStr);
            list.add(map);
        }
        // The cursor is closed only after every row has been copied into plain maps, so the
        // returned list does not depend on it.
        cur.close();
        return list;
    }

    public static void sendRecord(Context context,boolean showTip){

    }

}

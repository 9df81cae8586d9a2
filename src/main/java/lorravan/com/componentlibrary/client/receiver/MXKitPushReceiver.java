/*
 * Handles one broadcast action that carries a JSON push message. The raw text is first logged to a
 * file. An "upgrade" event compares the pushed version code with the installed one and broadcasts
 * a refresh. Any other event is parsed with Gson into a ReceiverBean and dispatched on its
 * push_code to PushReceiverFunctionService. Many codes act only when the message targets
 * com_clientbase, or when IsHasApplicationAuthority finds an active app_info row for its comp_code
 * in the encrypted database. onReceive stores the context in mContext first, because service
 * creation and the authority query both read it.
 */
package lorravan.com.componentlibrary.client.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;
import com.google.gson.Gson;

import lorravan.com.componentlibrary.activity.ClientTabActivity;
import lorravan.com.componentlibrary.client.receiver.PushReceiverBean.ReceiverBean;
import lorravan.com.componentlibrary.client.util.FileUtils;
import lorravan.com.componentlibrary.db.DBCipherManager;
import lorravan.com.componentlibrary.homepage.HomePage;
import lorravan.com.componentlibrary.unit.PreferenceUtils;
import lorravan.com.componentlibrary.unit.ResourceUtil;

import java.util.ArrayList;

import net.sqlcipher.Cursor;
import net.sqlcipher.database.SQLiteDatabase;

public class MXKitPushReceiver extends BroadcastReceiver {

    /**
     * Reassigned at the start of every onReceive. IsHasApplicationAuthority and the service
     * constructor depend on it.
     */
    public Context mContext;
    /**
     * Not opened here. It is re-fetched from the DBCipherManager instance on each authority check,
     * so it is only valid inside that method.
     */
    private SQLiteDatabase db;
    /**
     * A field, not a local, so it keeps its value between broadcasts on the same instance unless
     * Gson overwrites it.
     */
    private ReceiverBean receiverBean;
    /**
     * Created lazily with the first parsed bean. Later broadcasts on this instance reuse it and do
     * not pass it their new bean through the constructor.
     */
    private PushReceiverFunctionService mPushReceiverFunctionService;

    @Override
    public void onReceive(Context context, Intent intent) {

        mContext = context;

        // Broadcasts with any other action fall through and do nothing.
        if (intent.getAction().equals("com.welbefen.kit.outside.push.message")) {
            String outside_push_message = intent.getStringExtra("outside_push_message_key");

            // Logging happens before validation, so null, empty and malformed messages are written
            // too. A failed write is only printed, and processing continues.
            try {
                FileUtils.saveMessageLog(outside_push_message);
            }catch (Exception ex){
                ex.printStackTrace();
            }

            // Empty or missing payloads stop here, after logging.
            if (outside_push_message != null && !"".equals(outside_push_message)) {
                JSONObject msg = null;
                try {
                    // A malformed payload leaves msg null, and the message is silently dropped.
                    msg = JSONObject.parseObject(outside_push_message);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                if (msg != null) {
                    String event = msg.getString("event");
                    if (event != null && !"".equals(event) && "upgrade".equals(event)) {
                        // fastjson's getIntValue yields 0 when the key is absent, so a missing
                        // version never exceeds the installed code and clears the mark.
                        int version = msg.getIntValue("version_code");

                        // Example: a pushed version_code of 12 against an installed 10 sets the
                        // upgrade mark. A pushed 10 or 9 clears it.
                        if (version > ResourceUtil.getVerCode(context)) {
                            PreferenceUtils.saveUpgradeMark(context);
                        } else {
                            PreferenceUtils.clearUpgradeMark(context);
                        }

                        // Sent whether the mark was set or cleared, so listeners re-read the
                        // current state either way.
                        Intent i = new Intent();
                        i.setAction("com.welbefen.client.refrsh.new.version");
                        context.sendBroadcast(i);
                    } else{

                        Gson gson = new Gson();
                        try {
                            // If push_info cannot be parsed, the bean is already assigned, so the
                            // code below still runs with mPush left unset.
                            receiverBean = gson.fromJson(outside_push_message, ReceiverBean.class);
                            JSONObject jsonObject = JSONObject.parseObject(receiverBean.push_info);
                            receiverBean.mPush = jsonObject;
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }

                        if (receiverBean != null) {

                            if(mPushReceiverFunctionService == null){
                                mPushReceiverFunctionService = new PushReceiverFunctionService(mContext,receiverBean);
                            }

                            // Replacing a null push_code with "" keeps the equals calls below from
                            // throwing. An empty code matches no branch.
                            if(TextUtils.isEmpty(receiverBean.push_code))
                                receiverBean.push_code = "";

                            // The receipt goes out before dispatch for every code, including codes
                            // that match no branch and messages later refused for lack of
                            // authority.
                            if(receiverBean.is_need_receipt == 1)
                                mPushReceiverFunctionService.ReceiptMessage(receiverBean.push_id);

                            // Codes 0, 5 and 6 skip the component and authority checks entirely.
                            if (receiverBean.push_code.equals("0")) {
                                //同步组织成员
                                mPushReceiverFunctionService.SynchData(receiverBean.push_id,receiverBean.is_need_receipt);
                            } else if (receiverBean.push_code.equals("1")) {
                                //更新应用版本
                               if(receiverBean.comp_code.equalsIgnoreCase("com_clientbase")) {
                                   // Messages for com_clientbase are trusted directly. Any other
                                   // component needs an active app_info row first.
                                   mPushReceiverFunctionService.NeedUpdateAppVersion(receiverBean.push_id,receiverBean.is_need_receipt);
                               }else {

                                   // An empty list means the component has no active app_info row,
                                   // and the update request is dropped.
                                   ArrayList arrayList =  IsHasApplicationAuthority(receiverBean.comp_code);
                                   if(arrayList != null && arrayList.size() > 0) {
                                       mPushReceiverFunctionService.NeedUpdateAppVersion(receiverBean.push_id, receiverBean.is_need_receipt);
                                   }
                               }
                            } else if (receiverBean.push_code.equals("2")) {
                                //系统停用账户
                                if(receiverBean.comp_code.equalsIgnoreCase("com_clientbase")) {
                                    // Same gating as code 1: com_clientbase acts directly, and
                                    // other components need an active app_info row.
                                    mPushReceiverFunctionService.SystemUserStop(receiverBean.push_id,receiverBean.is_need_receipt);
                                }else {
                                    ArrayList arrayList =  IsHasApplicationAuthority(receiverBean.comp_code);
                                    if(arrayList != null && arrayList.size() > 0) {
                                        mPushReceiverFunctionService.SystemUserStop(receiverBean.push_id, receiverBean.is_need_receipt);
                                    }
                                }
                            } else if (receiverBean.push_code.equals("3")) {
                                //用户停用账户
                                if(receiverBean.comp_code.equalsIgnoreCase("com_clientbase")) {
                                    // Same com_clientbase or authority gating applies before the
                                    // account is stopped.
                                    mPushReceiverFunctionService.UserDeceiveStop(receiverBean.push_id,receiverBean.is_need_receipt);
                                }else {
                                    ArrayList arrayList =  IsHasApplicationAuthority(receiverBean.comp_code);
                                    if(arrayList != null && arrayList.size() > 0) {
                                        mPushReceiverFunctionService.UserDeceiveStop(receiverBean.push_id, receiverBean.is_need_receipt);
                                    }
                                }

                            } else if (receiverBean.push_code.equals("4")) {
                                //清除缓存数据
                                if(receiverBean.comp_code.equalsIgnoreCase("com_clientbase")) {
                                    // Cache clearing follows the same com_clientbase or authority
                                    // gate as codes 1 to 3.
                                    mPushReceiverFunctionService.ClearCacheData(receiverBean.push_id,receiverBean.is_need_receipt);
                                }else {
                                    ArrayList arrayList =  IsHasApplicationAuthority(receiverBean.comp_code);
                                    if(arrayList != null && arrayList.size() > 0) {
                                        mPushReceiverFunctionService.ClearCacheData(receiverBean.push_id, receiverBean.is_need_receipt);
                                    }
                                }
                            } else if (receiverBean.push_code.equals("5")) {
                                //更换Tiles
                                mPushReceiverFunctionService.ChangeTiles(receiverBean.push_id,receiverBean.is_need_receipt);
                            } else if (receiverBean.push_code.equals("6")) {
                                //设备丢失
                                mPushReceiverFunctionService.DeviceLossPush(receiverBean.push_id,receiverBean.is_need_receipt);
                            } else if (receiverBean.push_code.equals("200")) {
                                // Code 200 routes to ToConfirmScheduleAlert under the same
                                // com_clientbase or authority gate.
                                if(receiverBean.comp_code.equalsIgnoreCase("com_clientbase")) {
                                    mPushReceiverFunctionService.ToConfirmScheduleAlert(receiverBean.push_id,receiverBean.is_need_receipt);
                                }else {
                                    ArrayList arrayList =  IsHasApplicationAuthority(receiverBean.comp_code);
                                    if(arrayList != null && arrayList.size() > 0) {
                                        mPushReceiverFunctionService.ToConfirmScheduleAlert(receiverBean.push_id, receiverBean.is_need_receipt);
                                    }
                                }
                            } else if (receiverBean.push_code.equals("201")) {
                                //新建个人日程提醒
                                if(receiverBean.comp_code.equalsIgnoreCase("com_clientbase")) {
                                    // Schedule creation alerts use the same two-way gate as code
                                    // 200.
                                    mPushReceiverFunctionService.ScheduleSetupAlert(receiverBean.push_id,receiverBean.is_need_receipt);
                                }else {
                                    ArrayList arrayList =  IsHasApplicationAuthority(receiverBean.comp_code);
                                    if(arrayList != null && arrayList.size() > 0) {
                                        mPushReceiverFunctionService.ScheduleSetupAlert(receiverBean.push_id, receiverBean.is_need_receipt);
                                    }
                                }
                            } else if (receiverBean.push_code.equals("202")) {
                                //个人日程有更新
                                if(receiverBean.comp_code.equalsIgnoreCase("com_clientbase")) {
                                    // Schedule update alerts use the same two-way gate as codes
                                    // 200 and 201.
                                    mPushReceiverFunctionService.ScheduleUpdateAlert(receiverBean.push_id,receiverBean.is_need_receipt);
                                }else {
                                    ArrayList arrayList =  IsHasApplicationAuthority(receiverBean.comp_code);
                                    if(arrayList != null && arrayList.size() > 0) {
                                        mPushReceiverFunctionService.ScheduleUpdateAlert(receiverBean.push_id, receiverBean.is_need_receipt);
                                    }
                                }
                            } else if (receiverBean.push_code.equals("301")) {
                                //待办信息改变，此处不处理
                            } else if ((receiverBean.push_code.equals("101")) || (receiverBean.push_code.equals("102")) || (receiverBean.push_code.equals("204"))) {
                                //审批消息
                                ArrayList arrayList =  IsHasApplicationAuthority(receiverBean.comp_code);
                                if(arrayList != null && arrayList.size() > 0) {
                                    // Codes 101, 102 and 204 have no com_clientbase shortcut. Only
                                    // an active app_info row allows handling.
                                    mPushReceiverFunctionService.OAflowFormPushInfo(receiverBean);
                                }

                                // Runs even when authority is refused, so the home page badge is
                                // recomputed for every approval message.
                                HomePage.getInstance().setAngleNumber();
                            } else if ((receiverBean.push_code.equals("103")) || (receiverBean.push_code.equals("205"))) {
                                //表单消息
                                ArrayList arrayList =  IsHasApplicationAuthority(receiverBean.comp_code);
                                if(arrayList != null && arrayList.size() > 0) {
                                    // Codes 103 and 205 are handled only when authority is
                                    // granted. Nothing else happens otherwise.
                                    mPushReceiverFunctionService.commFormPushInfo(receiverBean);
                                }
                            } else if ((receiverBean.push_code.equals("207"))) {
                                //alert消息
                                ArrayList arrayList =  IsHasApplicationAuthority(receiverBean.comp_code);
                                if(arrayList != null && arrayList.size() > 0) {
                                    // Code 207 goes to comAlertPushInfo only when authority is
                                    // granted.
                                    mPushReceiverFunctionService.comAlertPushInfo(receiverBean);
                                }
                            }
                            else if (receiverBean.push_code.equals("1010")) {
                                //待办列表信息
                                ArrayList arrayList =  IsHasApplicationAuthority(receiverBean.comp_code);
                                if(arrayList != null && arrayList.size() > 0) {
                                    // Code 1010 passes the whole bean to
                                    // completePushInfoWorkFlowList when authority is granted.
                                    mPushReceiverFunctionService.completePushInfoWorkFlowList(receiverBean);
                                }
                            }else if (receiverBean.push_code.equals("501") || receiverBean.push_code.equals("301")) {
                                //新待办指向WebView
                                try {
                                    // No authority check applies here. Exceptions from the service
                                    // call or the badge update are caught so the broadcast does
                                    // not crash the receiver.
                                    mPushReceiverFunctionService.completePushInfoWebViewWorkFlow(receiverBean);
                                    //刷新底部红角
                                    ClientTabActivity.getInstance().updateBadgeCount();
                                }catch (Exception ex){
                                    ex.printStackTrace();
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * 判断指定组织应用是否有权限
     */
    public ArrayList IsHasApplicationAuthority(String compcode) {
        // Stays empty when the database is closed or the query fails. Callers treat an empty list
        // as no permission.
        ArrayList arrayList = new ArrayList();
        // Taken from the DBCipherManager singleton rather than opened here, so its open state
        // depends on other code.
        db = DBCipherManager.getInstance(mContext).db;
        if (db.isOpen()) {
            Cursor c = null;
            try {
                // A status_flag greater than 0 counts as active. The comp_code is bound as a
                // parameter, not concatenated.
                String sql = "SELECT * from app_info  WHERE comp_code= ? and status_flag> 0 ";
                c = db.rawQuery(sql, new String[]{compcode});
                while (c.moveToNext()) {
                    String comp_code = c.getString(c.getColumnIndex("comp_code"));
                    // One entry is added per active matching row with a non-empty comp_code.
                    // Example: two active rows for the same code give a list of size 2. Callers
                    // only test for a size above 0.
                    if (comp_code != null && !"".equals(comp_code)) {
                        arrayList.add(comp_code);
                    }
                }
                // Closes on the normal path. The finally block also closes when rawQuery or
                // reading throws, leaving no cursor open.
                c.close();
            } catch (Exception ex) {
                ex.printStackTrace();
            } finally {
                if (c != null) c.close();
            }
        }
        return arrayList;
    }

}

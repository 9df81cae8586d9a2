/*
 * Bridges a workflow form page running in a WebView with native Android pickers. The page calls
 * the @JavascriptInterface methods with a type code and an edit-field key, and native code opens a
 * user/department chooser, the opinion screen or a date picker. Results go back to the page by
 * loading "javascript:fn(json)" URLs into the fragment's webView. The sign, date and submit paths
 * post messages to mHandler, which dispatches by code (201 date, 2002 signature) and, for 200 and
 * 2004, also calls the host's functionDetail. The context must be an Activity, and the submit and
 * 200/2004 paths need it to be a WorkFlowFormDetalActivity.
 */
package lorravan.com.componentlibrary.listener;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;
import android.widget.Toast;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import lorravan.com.componentlibrary.api.BookInit;
import lorravan.com.componentlibrary.api.OAConText;
import lorravan.com.componentlibrary.datepicker.PopChooseTimeHelper;
import lorravan.com.componentlibrary.entity.EditField;
import lorravan.com.componentlibrary.entity.SYS_Department;
import lorravan.com.componentlibrary.entity.SYS_User;
import lorravan.com.componentlibrary.form.CheckDate300_301;
import lorravan.com.componentlibrary.fragment.WorkFlowInitUrlFragment;
import lorravan.com.componentlibrary.htworkflowformpluginnew.activity.OpinionInputActivity;
import lorravan.com.componentlibrary.htworkflowformpluginnew.activity.WorkFlowFormDetalActivity;
import lorravan.com.componentlibrary.myEnum.ChooseSystemBook;
import lorravan.com.componentlibrary.myEnum.ChooseTreeHierarchy;
import lorravan.com.componentlibrary.myEnum.ChooseWay;
import lorravan.com.componentlibrary.myEnum.ChooseWayEnum;
import lorravan.com.componentlibrary.myEnum.TimeEnum;

import java.util.ArrayList;
import java.util.List;

public class JavaScriptObject {

    /**
     * Host used to start screens and show pickers; getDateInfoMobile casts it to Activity and the
     * 200/2004 handler path casts it to WorkFlowFormDetalActivity.
     */
    public Context context;
    /**
     * Supplies the webView that receives callbacks, the app_id passed to the opinion screen and
     * the key field; the chooser and handler paths check it for null, but getSignInfoMobile and
     * getDateInfoMobile assume it is set.
     */
    public WorkFlowInitUrlFragment mWorkFlowInitUrlFragment;
    String selectDateValue; // 选择的时间的值


    public JavaScriptObject(Context context, WorkFlowInitUrlFragment mWorkFlowInitUrlFragment) {
        this.context = context;
        this.mWorkFlowInitUrlFragment = mWorkFlowInitUrlFragment;
    }


    /**
     * 根据 input 类型打开选人/选部门组件，并把选择结果回传给网页
     *
     * @param input 60x 单次选人，61x 多次选人，90x 单次选部门，91x 多次选部门，1001 自由选择
     * @param keys  编辑域Id
     */
    @JavascriptInterface
    public void backSelectUserInfoMobile(final String input, final String keys) {
        // Both stay null for an empty or unlisted code, which skips opening the chooser below;
        // e.g. "612" gives people with multiple choice, while "1001" gives free choice with single
        // choice.
        ChooseWay chooseWay = null;
        ChooseWayEnum chooseWayEnum = null;
        if (!TextUtils.isEmpty(input)) {
            switch (input) {
                case "601":
                    chooseWayEnum = ChooseWayEnum.PEOPLECHOOSE;
                    chooseWay = ChooseWay.SINGLE_CHOOSE;
                    break;
                case "602":
                    chooseWayEnum = ChooseWayEnum.PEOPLECHOOSE;
                    chooseWay = ChooseWay.SINGLE_CHOOSE;
                    break;
                case "603":
                    chooseWayEnum = ChooseWayEnum.PEOPLECHOOSE;
                    chooseWay = ChooseWay.SINGLE_CHOOSE;
                    break;
                case "611":
                    chooseWayEnum = ChooseWayEnum.PEOPLECHOOSE;
                    chooseWay = ChooseWay.MORE_CHOOSE;
                    break;
                case "612":
                    chooseWayEnum = ChooseWayEnum.PEOPLECHOOSE;
                    chooseWay = ChooseWay.MORE_CHOOSE;
                    break;
                case "613":
                    chooseWayEnum = ChooseWayEnum.PEOPLECHOOSE;
                    chooseWay = ChooseWay.MORE_CHOOSE;
                    break;
                case "901":
                    chooseWayEnum = ChooseWayEnum.DEPARTMENTCHOOSE;
                    chooseWay = ChooseWay.SINGLE_CHOOSE;
                    break;
                case "902":
                    chooseWayEnum = ChooseWayEnum.DEPARTMENTCHOOSE;
                    chooseWay = ChooseWay.SINGLE_CHOOSE;
                    break;
                case "911":
                    chooseWayEnum = ChooseWayEnum.DEPARTMENTCHOOSE;
                    chooseWay = ChooseWay.MORE_CHOOSE;
                    break;
                case "912":
                    chooseWayEnum = ChooseWayEnum.DEPARTMENTCHOOSE;
                    chooseWay = ChooseWay.MORE_CHOOSE;
                    break;
                case "1001":
                    chooseWayEnum = ChooseWayEnum.FREECHOOSE;
                    chooseWay = ChooseWay.SINGLE_CHOOSE;
                    break;
            }
        }

        if (chooseWayEnum != null && chooseWay != null) {
            BookInit.getInstance().setCallCheckUserListener(context, chooseWayEnum, chooseWay,
                    ChooseTreeHierarchy.HIERARCHY, ChooseSystemBook.ADDRESSBOOK, "选择人员",
                    true, null, null, new CallCheckAllUserListener() {
                        @Override
                        public void checkAll(ArrayList<SYS_User> checkAllUser,
                                             ArrayList<SYS_Department> departments) {

                            // People take precedence: when at least one user is selected,
                            // departments are ignored and only users are sent; departments are
                            // sent only if the user list is null or empty, and nothing is sent if
                            // both are.
                            if (checkAllUser != null && checkAllUser.size()!=0) {
                                // 处理人员
                                JSONArray mJSONArray = new JSONArray();
                                JSONObject mJsonObject = new JSONObject();

                                for (int i = 0; i < checkAllUser.size(); i++) {
                                    JSONObject mJsonObject1 = new JSONObject();
                                    mJsonObject1.put("userID", checkAllUser.get(i).UserId);
                                    mJsonObject1.put("userName", checkAllUser.get(i).getFullName());
                                    mJsonObject1.put("login_name", checkAllUser.get(i).login_name);
                                    // Inserting at index i on a list of size i appends, so
                                    // dataList keeps the chooser's order.
                                    mJSONArray.add(i, mJsonObject1);
                                }

                                // Payload shape is
                                // {"key":keys,"dataList":[{"userID","userName","login_name"},...],"input":input},
                                // so the page can tell which field and which code the result
                                // belongs to.
                                mJsonObject.put("key", keys);
                                mJsonObject.put("dataList", mJSONArray);
                                mJsonObject.put("input", input);

                                if (mWorkFlowInitUrlFragment != null
                                        && mWorkFlowInitUrlFragment.webView != null) {
                                    // Calls the page's global backSelectUserInfo with the JSON
                                    // object literal as its argument; nothing happens if the
                                    // fragment or its WebView is gone.
                                    mWorkFlowInitUrlFragment.webView.loadUrl(
                                            "javascript:backSelectUserInfo(" + mJsonObject
                                                    .toJSONString() + ")");
                                }

                            } else {
                                if (departments != null && departments.size()!=0) {
                                    // 处理部门
                                    JSONArray mJSONArray = new JSONArray();
                                    JSONObject mJsonObject = new JSONObject();

                                    for (int i = 0; i < departments.size(); i++) {
                                        JSONObject mJsonObject1 = new JSONObject();
                                        // Department entries reuse the userID/userName keys,
                                        // putting the department code in userID and omitting
                                        // login_name, so the page receives both kinds through the
                                        // same backSelectUserInfo function.
                                        mJsonObject1.put("userID", departments.get(i).getDepartmentCode());
                                        mJsonObject1.put("userName", departments.get(i).getFullName());
                                        mJSONArray.add(i, mJsonObject1);
                                    }

                                    mJsonObject.put("key", keys);
                                    mJsonObject.put("dataList", mJSONArray);
                                    mJsonObject.put("input", input);

                                    if (mWorkFlowInitUrlFragment != null
                                            && mWorkFlowInitUrlFragment.webView != null) {
                                        mWorkFlowInitUrlFragment.webView.loadUrl(
                                                "javascript:backSelectUserInfo(" + mJsonObject
                                                        .toJSONString() + ")");
                                    }
                                }
                            }
                        }

                    });
        }
    }

    /**
     * 获取意见方法
     *
     * @param input 类型
     */
    @JavascriptInterface
    public void getSignInfoMobile(final String input, final String key) {
        // Empty input does nothing; any code other than 2001 to 2004 shows a toast.
        if (!TextUtils.isEmpty(input)) {
            if (input.equals("2001")) {// 公共意见
                // Code 2001 opens the opinion-input screen through the fragment with request code
                // 1, so the result is delivered to the fragment's onActivityResult rather than to
                // this object.
                Intent intent = new Intent(context, OpinionInputActivity.class);
                intent.putExtra("app_id", mWorkFlowInitUrlFragment.app_id);
                mWorkFlowInitUrlFragment.startActivityForResult(intent, 1);
                // Keeps the edit-field key on the fragment, where its result handling can read it;
                // this object stores no key of its own.
                mWorkFlowInitUrlFragment.key = key;

            } else if (input.equals("2002")) { // 直接回传签字信息
                // Code 2002 needs no screen: it sends the signed-in user name from OAConText
                // together with the key, e.g. {"userName":name,"key":key}.
                JSONObject mJsonObject = new JSONObject();
                mJsonObject.put("userName", OAConText.getInstance(context).OA_UserName);
                mJsonObject.put("key", key);

                // Posting through mHandler moves the loadUrl call onto the handler's thread, since
                // bridge methods are called on a WebView background thread.
                Message message = new Message();
                message.what = 2002;
                message.obj = mJsonObject.toJSONString();
                mHandler.sendMessage(message);
            } else if (input.equals("2003")) {
            } else if (input.equals("2004")) {
                new Intent(context, OpinionInputActivity.class).putExtra("app_id", mWorkFlowInitUrlFragment.app_id);
            } else {
                Toast.makeText(context, "该类型不是意见类型", Toast.LENGTH_SHORT).show();
            }

        }
    }

    /**
     * 从webView的提交事件获得提交过参数
     */
    @JavascriptInterface
    public void submitDataMobile(final String strResult) {
        try {

            // Only a WorkFlowFormDetalActivity host is handled; with any other context the call
            // does nothing.
            if (context != null && context instanceof WorkFlowFormDetalActivity) {
                // 将json中的EditFields赋值过来保存
                if (!TextUtils.isEmpty(strResult)) {
                    // strResult must be a JSON array of EditField objects; the parsed list
                    // replaces the current result's edit fields only when both mDocResultInfo and
                    // its result exist.
                    List<EditField> editFields = JSONArray
                            .parseArray(strResult, EditField.class);
                    if (((WorkFlowFormDetalActivity) context).mDocResultInfo != null) {
                        if (((WorkFlowFormDetalActivity) context).mDocResultInfo.getResult()
                                != null) {
                            ((WorkFlowFormDetalActivity) context).mDocResultInfo.getResult()
                                    .setEditFields2(editFields);
                        }
                    }
                }

                // Message 200 is sent even when strResult is empty, so an empty submit still
                // reaches functionDetail; a parse exception jumps to the catch first and skips it.
                Message message = new Message();
                message.what = 200;
                mHandler.sendMessage(message);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取时间
     *
     * @param input 控件类型，300 年月日上下午，302 年，303 年月，304 年周，其他 年月日时分
     * @param key   编辑域Id
     * @param date  传入的时间信息
     */
    @JavascriptInterface
    public void getDateInfoMobile(final String input, final String key, final String date) {

        ((Activity) context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The popup picker is built inside runOnUiThread rather than on the bridge thread;
                // input must parse as an integer, otherwise parseInt throws NumberFormatException
                // inside this runnable.
                CheckDate300_301 mCheckDate300_301 = new CheckDate300_301(
                        context);
                // Recomputed from the numeric type and the incoming date on every call, before the
                // picker is shown.
                selectDateValue = mCheckDate300_301.getName(Integer.parseInt(input), date);
                PopChooseTimeHelper popPickerViewHelper = new PopChooseTimeHelper
                        (((Activity) context));

                // E.g. "304" fails the first three tests and gives a year plus week-of-year
                // picker; any code other than 300, 302, 303 or 304 (301 included) gets year,
                // month, day, HOUR and TimeEnum.SEX.
                if (Integer.parseInt(input) == 300) {
                    popPickerViewHelper.setTimeEnums(
                            TimeEnum.YEAR,
                            TimeEnum.MONTH,
                            TimeEnum.DAY,
                            TimeEnum.AMPM);
                } else if (Integer.parseInt(input) == 302) {
                    popPickerViewHelper.setTimeEnums(TimeEnum.YEAR);
                } else if (Integer.parseInt(input) == 303) {
                    popPickerViewHelper.setTimeEnums(TimeEnum.YEAR,
                            TimeEnum.MONTH);
                } else if (Integer.parseInt(input) == 304) {
                    popPickerViewHelper.setTimeEnums(TimeEnum.YEAR,
                            TimeEnum.Y_WEEK);
                } else {
                    popPickerViewHelper.setTimeEnums(TimeEnum.YEAR,
                            TimeEnum.MONTH,
                            TimeEnum.DAY,
                            TimeEnum.HOUR,
                            TimeEnum.SEX);
                }


                // 选择完时间的回调
                popPickerViewHelper.setOnClickOkListener(new PopChooseTimeHelper.OnClickOkListener() {
                    @Override
                    public void onClickOk(String text) {
                        // A null or empty selection sends nothing, so the page is not called.
                        if (text != null && !text.equals("")) {

                            // Sent as message 201, which the handler turns into
                            // getDateInfo({"dateInfo":text,"key":key,"input":input}).
                            JSONObject mJsonObject = new JSONObject();
                            mJsonObject.put("dateInfo", text);
                            mJsonObject.put("key", key);
                            mJsonObject.put("input", input);
                            Message message = new Message();
                            message.what = 201;
                            message.obj = mJsonObject.toJSONString();
                            mHandler.sendMessage(message);
                        }
                    }
                });
                // Anchored to the fragment's WebView, so the fragment and its webView must be set
                // whenever a date is requested.
                popPickerViewHelper.show(mWorkFlowInitUrlFragment.webView);

            }
        });
    }


    /**
     * Created with the no-arg constructor, so it is bound to the looper of the thread that
     * constructs this object; the loadUrl calls below run on that thread, so construction should
     * happen on the main thread.
     */
    public Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg != null) {

                // Codes 201, 2002 and 2004 call getDateInfo, getSignInfoZTwo and getSignInfoZFour
                // on the page with msg.obj as the JSON argument, each only when the fragment and
                // webView exist; 200 does nothing inside the switch.
                switch (msg.what) {
                    case 201: // 选择时间的回调
                        if (mWorkFlowInitUrlFragment != null
                                && mWorkFlowInitUrlFragment.webView != null) {
                            // loadJS
                            mWorkFlowInitUrlFragment.webView
                                    .loadUrl("javascript:getDateInfo(" + msg.obj + ")");
                        }
                        break;
                    case 200: // 表单提交时的回调
                        break;
                    case 2004:
                        if (mWorkFlowInitUrlFragment != null
                                && mWorkFlowInitUrlFragment.webView != null) {
                            // loadJS
                            mWorkFlowInitUrlFragment.webView
                                    .loadUrl("javascript:getSignInfoZFour(" + msg.obj + ")");
                        }
                        break;

                    case 2002: // 直接回传签字信息

                        if (mWorkFlowInitUrlFragment != null
                                && mWorkFlowInitUrlFragment.webView != null) {
                            // loadJS
                            mWorkFlowInitUrlFragment.webView
                                    .loadUrl("javascript:getSignInfoZTwo(" + msg.obj + ")");
                        }

                        break;
                }
                // After the switch, 200 (submit) and 2004 also call the host's functionDetail,
                // which needs the context to be a WorkFlowFormDetalActivity; other codes skip this
                // step.
                if (msg.what == 200 || msg.what == 2004) {
                    ((WorkFlowFormDetalActivity) context).functionDetail();
                }
            }
        }
    };
}

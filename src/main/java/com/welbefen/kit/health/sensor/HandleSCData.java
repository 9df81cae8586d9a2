/*
 * Converts readings from the cumulative step-counter sensor into additions to today's stored step
 * total for the current user. Each reading is compared with the previous one, saved under the
 * per-user "health_sp_init_step" key. The difference is added to the stored "date,steps" value
 * when that value is dated today. The reading then becomes the new baseline.
 */
package com.welbefen.kit.health.sensor;

import android.content.Context;
import android.text.TextUtils;

import com.welbefen.kit.api.MXAPI;
import com.welbefen.kit.api.bean.MXCurrentUser;
import com.welbefen.kit.health.utils.DateUtils;
import com.welbefen.kit.health.utils.SpUtils;
import com.welbefen.kit.health.utils.StringUtils;
import com.welbefen.kit.utils.logutils.MXLog;

public class HandleSCData {

    /**
     * Holds the increment within a single call; it is reset after every same-day merge.
     */
    private int recordCount = 0;

    private SpUtils spUtils;

    private static HandleSCData handleSCData;

    private HandleSCData() {

    }

    public static HandleSCData getInstance() {
        if (handleSCData == null) {
            handleSCData = new HandleSCData();
        }
        return handleSCData;
    }

    /**
     * values is one cumulative count reading, truncated to int when stored.
     */
    public void judgeStep(float values, Context context) {

        String loginName = "";
        int userId = 0;

        MXAPI api = MXAPI.getInstance(context);
        MXCurrentUser currentUser = api.currentUser();
        if (currentUser != null) {
            userId = currentUser.getId();
            loginName = currentUser.getLoginName();
        }
        if (spUtils == null) {
            spUtils = new SpUtils(context);
        }
        //初始step数值
        int initStep = spUtils.getInt("health_sp_init_step" + userId, 0);
        // 0 means no baseline yet; initStep keeps 0, so this first call adds no steps.
        if (initStep == 0) {
            //记录第一次传感的step数值
            spUtils.saveInt("health_sp_init_step" + userId, (int) values);
        }
        //读取本地存的当日步数
        String[] valuesToday = StringUtils.handleSpValue(spUtils.getString("health_sp_today_step" + userId, StringUtils.getDefaultVal()));
        String date = valuesToday[0];
        //判断存起来的日期是否就是当天
        if (TextUtils.equals(date, String.valueOf(DateUtils.getcurrentDay()))) {
            //读取本地当日的历史数值
            int step = Integer.parseInt(valuesToday[1]);
            //count是本次传感步数比上次步数多多少
            int count = 0;
            //本次初始的数值相比上次多多少
            if (initStep != 0 && values > initStep) {//如果设备初次上传了初始值
                //计算出本次增加的步数
                count = (int) (values - initStep);
            }
            recordCount += count;
            //当大于10万步的时候我们认为是有问题的
            if (recordCount < 100000) {
                //总的步数就是历史记录加上计算的步数
                int totalStep = step + recordCount;
                //把总的步数再记录回本地
                spUtils.saveString("health_sp_today_step" + userId, date + "," + totalStep);
                MXLog.log("pedometer", "TYPE_STEP_COUNTER ----- last step is [" + valuesToday[1] + "]------add steps is [" + recordCount + "]-----total step is-----[" + totalStep + "]-----LoginName is [" + loginName + "]");

            }
            recordCount = 0;

        } else {
            // A stale date resets the entry and credits nothing; the baseline below still
            // advances, so steps between the two readings are not counted.
            spUtils.saveString("health_sp_today_step" + userId, StringUtils.getDefaultVal());
        }
        //设置本次读取的传感步数为初始值
        spUtils.saveInt("health_sp_init_step" + userId, (int) values);

    }

}

/*
 * Detects steps from raw accelerometer samples and adds them to today's stored step total for the
 * current user. judgeStep turns each sample into a magnitude, and inspectionPeak follows rising
 * and falling runs, recording the latest peak and valley. A peak counts when it comes more than
 * 250 ms after the last counted peak and its peak-to-valley swing exceeds a threshold that
 * autoCalcuThreshold keeps adjusting. countStep adds steps only after ten counted peaks arrive
 * with gaps under 3000 ms. recordStep then merges the pending steps into the "date,steps" string
 * in SpUtils and notifies the listener. All detection state lives in fields of the shared
 * instance, so samples must arrive from one sensor stream in time order.
 */
package com.welbefen.kit.health.sensor;

import android.content.Context;
import android.text.TextUtils;

import com.welbefen.kit.api.MXAPI;
import com.welbefen.kit.api.bean.MXCurrentUser;
import com.welbefen.kit.health.utils.DateUtils;
import com.welbefen.kit.health.utils.SpUtils;
import com.welbefen.kit.health.utils.StringUtils;
import com.welbefen.kit.plugin.android.pedometer.PedometerActivity;
import com.welbefen.kit.utils.logutils.MXLog;

public class HandleALMTData {

    /**
     * Previous magnitude; 0 means no sample yet, so the first call only seeds it.
     */
    private float gravityOld = 0;

    /**
     * Also gates threshold adaptation, not just step counting.
     */
    private final int minTimeInterval = 250; // 两次手机晃动的最小时间，单位是ms
    private long timeOfLastPeak = 0;
    private long timeOfThisPeak = 0;
    private long timeOfNow = 0;
    /**
     * Minimum peak-to-valley swing for a counted step; starts at 2.0 and is later replaced by the
     * value autoCalcuThreshold returns.
     */
    private float thresholdValue = (float) 2.0; // 峰值的阀值

    /**
     * Swings at or below 1.3 are never fed into threshold adaptation.
     */
    final float initialThresholdValue = (float) 1.3; // 初始阈值
    private int continueUpCount = 0; // 上升的连续次数
    private int continueUpFormerCount = 0; // 前一次上升的连续次数
    /**
     * A shorter rising run still yields a peak if the peak value reaches minPeakValueOfWave.
     */
    private final int minContinueUpCount = 2; // 最小的连续上升的次数，只有连续上升的次数达到这个值时才进行峰谷的判断
    private boolean isDirectionUp = false; // 正在上升
    private boolean lastStatus = false; // 前一次为上升的状态
    private float peakOfWave = 0; // 峰值
    private float valleyOfWave = 0; // 谷值
    private final float minPeakValueOfWave = 20;// 峰值达到这个值时也被认为是正确的走步
    private final int valueNum = 4; // 此为阈值的计算要达到的个数
    /**
     * Sliding window of the last four swings; tempCount fills it once and then stays at valueNum.
     */
    private float[] tempValue = new float[valueNum]; // 计算阈值时使用
    private int tempCount = 0; // 计算阈值时使用

    private final int invalidCount = 10; // 最小的采样步数
    private final int invalidTime = 3000; // 最大的采样时间间隔

    private long timeOfLastRecord = 0; // 前一次记录步数的时间
    private long timeOfThisRecord = 0; // 当前记录步数的时间
    /**
     * tmpCount is the length of the current run of counted peaks, each within invalidTime of the
     * one before; mCount holds steps waiting to be merged into storage.
     */
    private int tmpCount = 0;
    private int mCount = 0;

    private SpUtils spUtils;
    private PedometerActivity.StepListener listener;

    private static HandleALMTData handleALMTData;

    public HandleALMTData() {

    }

    public static HandleALMTData getInstance() {
        if (handleALMTData == null) {
            handleALMTData = new HandleALMTData();
        }
        return handleALMTData;
    }

    /**
     * values must hold at least x, y, z. Example: (0, 0, 9.8) gives a magnitude of 9.8. context is
     * only used to create SpUtils on the first counted peak.
     */
    public void judgeStep(float[] values, Context context) {
        float gravityNew = (float) Math.sqrt(values[0] * values[0] + values[1]
                * values[1] + values[2] * values[2]);

        if (gravityOld == 0) {
            gravityOld = gravityNew;
        } else {
            if (inspectionPeak(gravityNew, gravityOld)) {
                // timeOfThisPeak changes only when a step is counted, so timeOfLastPeak always
                // holds the time of the last counted peak.
                timeOfLastPeak = timeOfThisPeak;
                timeOfNow = System.currentTimeMillis();
                // Example: peak 12.5, valley 9.8, swing 2.7 > threshold 2.0, 400 ms after the last
                // counted peak, so the step is counted.
                if (timeOfNow - timeOfLastPeak > minTimeInterval && (peakOfWave - valleyOfWave > thresholdValue)) {
                    timeOfThisPeak = timeOfNow;
                    if (spUtils == null) {
                        spUtils = new SpUtils(context);
                    }
                    countStep(context);
                }

                // Adaptation runs for any spaced peak with a swing above 1.3, even one too small
                // to count as a step.
                if (timeOfNow - timeOfLastPeak > minTimeInterval) {
                    if ((peakOfWave - valleyOfWave) > initialThresholdValue) {
                        thresholdValue = autoCalcuThreshold(peakOfWave - valleyOfWave);
                    }
                }
            }
        }
        // The current sample always becomes the reference for the next call, whether or not a peak
        // was found.
        gravityOld = gravityNew;
    }

    /**
     * 检测峰值
     */
    private boolean inspectionPeak(float valueNew, float valueOld) {

        // Saves the previous direction before this sample overwrites it, so a turn can be
        // detected.
        lastStatus = isDirectionUp;

        // 上升
        if (valueNew >= valueOld) {
            // Equal values count as rising.
            isDirectionUp = true;
            continueUpCount++;
        } else {
            // Keeps the length of the run that just ended, for the peak test below.
            continueUpFormerCount = continueUpCount;
            continueUpCount = 0;
            isDirectionUp = false;
        }

        // 上升变下降
        if (!isDirectionUp && lastStatus
                && (continueUpFormerCount >= minContinueUpCount || valueOld >= minPeakValueOfWave)) {
            // The peak is the last sample before the fall. Example: 9, 10, 11, 10.5 gives two
            // rises, then a fall, so the peak is 11.
            peakOfWave = valueOld;
            return true;
        }

        // 下降变上升
        if (!lastStatus && isDirectionUp) {
            // A valley is recorded when the curve turns upward, but it never reports a peak.
            valleyOfWave = valueOld;
            return false;

        }
        return false;
    }

    /**
     * The first four calls only fill the window and return the current threshold. After that, each
     * call returns a level mapped from the average of the stored four, then drops the oldest and
     * appends the new swing, so it takes effect from the next call.
     */
    private float autoCalcuThreshold(float value) {
        float tempThreshold = thresholdValue;

        if (tempCount < valueNum) {
            tempValue[tempCount] = value;
            tempCount++;
        } else {
            tempThreshold = averageValue(tempValue, valueNum);
            for (int i = 1; i < valueNum; i++) {
                tempValue[i - 1] = tempValue[i];
            }
            tempValue[valueNum - 1] = value;
        }
        return tempThreshold;

    }

    /**
     * Divides by valueNum rather than n; callers pass valueNum, so both are 4. Effective mapping
     * of the average: ≥8 → 4.3, 7–8 → 3.3, 4–7 → 2.3, 3–4 → 2.0, <3 → 1.3. Example: swings 3, 4,
     * 5, 6 average 4.5, giving 2.3.
     */
    private float averageValue(float value[], int n) {
        float ave = 0;
        for (int i = 0; i < n; i++) {
            ave += value[i];
        }
        ave = ave / valueNum;
        if (ave >= 8) {
            ave = (float) 4.3;
        } else if (ave >= 7 && ave < 8) {
            ave = (float) 3.3;
        } else if (ave >= 4 && ave < 7) {
            ave = (float) 2.3;
        } else if (ave < 3) {
            ave = (float) 1.3;
        } else if (ave >= 4) {
            ave = (float) 1.3;
        } else {
            ave = (float) 2.0;
        }
        return ave;
    }

    /**
     * 计步
     */
    private void countStep(Context context) {
        timeOfLastRecord = timeOfThisRecord;
        timeOfThisRecord = System.currentTimeMillis();
        // A gap of 3000 ms or more restarts the run at 1 and adds nothing. timeOfThisRecord starts
        // at 0, so the first call always lands here.
        if (timeOfThisRecord - timeOfLastRecord >= invalidTime) {
            tmpCount = 1;
            return;
        } else {
            tmpCount++;
        }


        // On the tenth peak of a run all ten are credited at once; each later peak in the run adds
        // one. Example: ten peaks 500 ms apart add 10 on the tenth, and the eleventh adds 1.
        if (tmpCount == invalidCount) {
            // 连续记录了
            mCount += tmpCount;
            // 把手机里期初的数据读出来
            recordStep(context);
        } else if (tmpCount > invalidCount) {
            mCount++;
            // 把手机里期初的数据读出来
            recordStep(context);
        }
    }

    private void recordStep(Context context) {
        // Without a current user, storage falls back to user id 0 and the log shows an empty name.
        String loginName = "";
        int userId = 0;

        MXAPI api = MXAPI.getInstance(context);
        MXCurrentUser currentUser = api.currentUser();
        if (currentUser != null) {
            userId = currentUser.getId();
            loginName = currentUser.getLoginName();
        }
        // One stored value per user; the date is at index 0 and the step count at index 1.
        String[] values = StringUtils.handleSpValue(spUtils.getString("health_sp_today_step" + userId, StringUtils.getDefaultVal()));
        String date = values[0];
        if (TextUtils.equals(date, String.valueOf(DateUtils.getcurrentDay()))) {
            // Throws NumberFormatException if the stored count is not numeric.
            int step = Integer.parseInt(values[1]);

            // 新增步数达到1000及以上时不做保存
            if (mCount < 1000) {
                int totalStep = step + mCount;
                spUtils.saveString("health_sp_today_step" + userId, date + "," + totalStep);
                MXLog.log("pedometer", "TYPE_ACCELEROMETER ----- last step is [" + values[1] + "]------add steps is [" + mCount + "]--------total step is-----[" + totalStep + "]---------LoginName is [" + loginName + "]");

                if (listener != null) {
                    listener.stepChange(totalStep);
                }
            }
            // Pending steps are cleared on the same-day branch even when they were too many to
            // save.
            mCount = 0;
        } else {
            // When the stored date is not today, the entry is reset to the default and mCount is
            // not cleared.
            spUtils.saveString("health_sp_today_step" + userId, StringUtils.getDefaultVal());
        }
    }

    /**
     * The listener receives the new total after each saved update; null disables notifications.
     */
    public void setListener(PedometerActivity.StepListener listener) {
        this.listener = listener;
    }

}

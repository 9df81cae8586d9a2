/*
 * Serializable record of one phone call and its recording, made mostly of public fields, plus an
 * untyped tag and a derived upload state. getViewState combines isUpload_local and
 * recordFile_local into a three-way state.
 */
package lorravan.com.componentlibrary.entity;

import java.io.Serializable;

public class UploadCallRecordInfoBean implements Serializable {

    public String recordFile_local;//录音文件路径

    public int isUpload_local;//是否上传

    public String uId_local;


    /**
     * Whatever is stored here is serialized with the bean, so it must itself be Serializable or be
     * null when the bean is written; otherwise serialization throws NotSerializableException.
     */
    private Object Tag;
    public Integer detailId;
    /**
     * Starts as "app", and stage below starts as "HOME"; the boxed Integer, Boolean and Long
     * fields start as null, not zero or false.
     */
    public String type ="app";
    public String jobId;//业务ID
    public String sessionId;
    public String jobStage ;
    public String sourceBusId;
    public String clueId;
    public String companyName;//公司名称
    public String contactId;//联系人ID
    public String contactName;//联系人名称
    public String callDirection;//呼叫类型：in：呼入，out：呼出
    public String caller;//主叫号码
    public String callee;//被叫号码
    public String calledNumber;//虚拟号码
    public String aiCustomerId;//是否对应AI用户ID;格式：0：不是     1：是
    public String startTime;//通话开始时间，格式：20201219173000
    public String endTime;//通话结束时间，格式：20201219173000
    public Integer duration;//录音文件时长
    public Boolean callFlag ;
    public String axbSerialNo;//通话唯一id
    public String imei;
    public String ccid;
    public String deviceType;
    public String recordFileName;//录音文件名称
    public String recordCosUrl;//录音文件地址
    public String source;
    public String customerId ;//客户id
    public Long startTimeLong ;//通话开始时间long
    public String callTime_local;//格式：2020-12-19 17:30:00

    public String callId;

    public String stage ="HOME";

    public Object getTag() {
        return Tag;
    }

    public void setTag(Object tag) {
        Tag = tag;
    }

    /**
     * Any nonzero isUpload_local gives 2 without checking the file. With 0, a non-empty
     * recordFile_local gives 1, and a null or empty path gives 0. Example: isUpload_local 0 with
     * path "a.mp3" returns 1, while isUpload_local 1 with a null path returns 2.
     */
    public int getViewState() {/////0 未上传 1 待上传 2 已上传

        if (isUpload_local == 0) {
            if (recordFile_local != null && recordFile_local.length() > 0) {
                return 1;//   待上传
            }
            return 0;///未上传
//                    文件不存在未上传
        }

        return 2;
    }
}

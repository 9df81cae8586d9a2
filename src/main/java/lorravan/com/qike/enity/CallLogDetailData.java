/*
 * Holds one call entry's id, start time, duration, recording URL and call and play flags.
 * Accessors read and write fields directly with no validation; unset numbers and flags stay 0 and
 * false.
 */
package lorravan.com.qike.enity;

public class CallLogDetailData {
    private boolean callFlag;
    private boolean canPlay;
    private int duration;
    private int id;
    private String recordCosUrl;
    /**
     * Kept as text and never parsed here, so its format is whatever the setter received.
     */
    private String startTime;

    public void setId(int id) {
        this.id = id;
    }


    public int getId() {
        return id;
    }


    public void setDuration(int duration) {
        this.duration = duration;
    }

    public int getDuration() {
        return duration;
    }


    public void setCallFlag(boolean callFlag) {
        this.callFlag = callFlag;
    }

    public boolean getCallFlag() {
        return callFlag;
    }

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    /**
     * Reads the same callFlag field as getCallFlag, so the two getters always agree.
     */
    public boolean isCallFlag() {
        return callFlag;
    }

    public String getRecordCosUrl() {
        return recordCosUrl;
    }

    public void setRecordCosUrl(String recordCosUrl) {
        this.recordCosUrl = recordCosUrl;
    }

    public boolean isCanPlay() {
        return canPlay;
    }

    public void setCanPlay(boolean canPlay) {
        this.canPlay = canPlay;
    }
}

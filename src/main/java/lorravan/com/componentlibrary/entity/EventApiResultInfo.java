package lorravan.com.componentlibrary.entity;

import java.util.List;

/**
 * Answer of a form event (EventAPI / eventResponse): with code 200 and resultStatus 0 the fields
 * in result.changedFields take new values; with resultStatus 1 result.resultMsg is shown.
 */
public class EventApiResultInfo {

    public int code;
    public int resultStatus;
    public EventResult result;

    /** The result part of the answer. */
    public static class EventResult {
        public List<ChangedFieldsInfo> changedFields;
        public String resultMsg;

        public List<ChangedFieldsInfo> getChangedFields() {
            return changedFields;
        }

        public String getResultMsg() {
            return resultMsg;
        }
    }

    public int getCode() {
        return code;
    }

    public int getResultStatus() {
        return resultStatus;
    }

    public EventResult getResult() {
        return result;
    }
}

/*
 * Models the alert-count response as a nested chain: result holds alertCount, which holds the
 * unhandled count. Only getters are defined.
 */
package lorravan.com.componentlibrary.htexceptionmanage.entity;

/**
 * 提醒数量的返回：{code, message, result:{alertCount:{noDealCount}}}
 */
public class AlertCountEntity {
    private AlertCountResult result;

    public static class AlertCountResult {
        private AlertCountInfo alertCount;

        public AlertCountInfo getAlertCount() {
            return alertCount;
        }
    }

    public AlertCountResult getResult() {
        return result;
    }
}

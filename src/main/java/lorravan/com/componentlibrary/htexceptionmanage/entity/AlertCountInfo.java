/*
 * Holds the unhandled alert count, kept as a string.
 */
package lorravan.com.componentlibrary.htexceptionmanage.entity;

/**
 * 提醒数量：未处理的条数
 */
public class AlertCountInfo {
    private String noDealCount;

    public String getNoDealCount() {
        return noDealCount;
    }
}

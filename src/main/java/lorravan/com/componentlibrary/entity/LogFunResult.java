/*
 * Holds the function log id returned in a logging response.
 */
package lorravan.com.componentlibrary.entity;

public class LogFunResult {
    public Long functionLogId;
}

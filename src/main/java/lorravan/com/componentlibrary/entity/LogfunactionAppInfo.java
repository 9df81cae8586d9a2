package lorravan.com.componentlibrary.entity;

/**
 * Holds the app, app version and portal ids of a log entry.
 */
public class LogfunactionAppInfo {
	public String app_id;
	public String app_version_id;
	public String portal_id;
}

/*
 * Two static strings that hold the device identifiers. The whole app shares them, and they start
 * as "1111" until code assigns new values.
 */
package lorravan.com.componentlibrary.entity;

public class MobileInfo {
	public static String imei = "1111";
	public static String imsi = "1111";
}

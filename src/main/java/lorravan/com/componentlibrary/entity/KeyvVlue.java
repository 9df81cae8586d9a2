/*
 * A public-field record for a key and value, tied to an app, app version and portal id.
 */
package lorravan.com.componentlibrary.entity;

public class KeyvVlue {
	public String app_id;
	public String app_version_id;
	public String portal_id;
	public String key;
	public String value;
}

/*
 * One notice item held in GetNoticeListByConditionResultRoot.result; several fields are typed
 * Object, so they take whatever value the parser gives them, and appId is a long.
 */
package lorravan.com.componentlibrary.ui.announcement.entity;

import java.io.Serializable;

public class GetNoticeListByConditionResult implements Serializable {

	public String newTag;
	public String id;
	public String url;
	public String title;
	public String time;
	public String otherInfo1;
	public String otherInfo2;
	public String iconurl;
	public String formId;
	public Object dataId;
	public Object adapterUrl;
	public long appId;
	public Object subSystemId;
	public Object iconTagValue;
	public Object empCisConfig;
	public Object todoFlag;

}

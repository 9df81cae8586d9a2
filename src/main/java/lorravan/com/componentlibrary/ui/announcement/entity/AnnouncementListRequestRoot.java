/*
 * Serializable query body whose fields are all strings, including the record index range, with
 * optional extra name/value conditions in otherConditions.
 */
package lorravan.com.componentlibrary.ui.announcement.entity;

import java.io.Serializable;
import java.util.ArrayList;

public class AnnouncementListRequestRoot implements Serializable {

	public String dbIdentifier;
	public String modelName;
	public String flag;
	public String appId;
	public String recordEndIndex;
	public String recordStartIndex;
	public String endTime;
	public String startTime;
	public String titleKeyWord;
	public String userId;
	/**
	 * 其他 附加条件
	 */
	public ArrayList<OtherConditionsRequest> otherConditions;

}

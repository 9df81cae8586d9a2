/*
 * Response envelope carrying a numeric code, a message and the list of notice items in result.
 */
package lorravan.com.componentlibrary.ui.announcement.entity;

import java.io.Serializable;
import java.util.ArrayList;

public class GetNoticeListByConditionResultRoot implements Serializable {

	public String msg;
	public Object debugMsg;
	public ArrayList<GetNoticeListByConditionResult> result;
	public int code;

}

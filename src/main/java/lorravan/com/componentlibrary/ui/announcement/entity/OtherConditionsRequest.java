/*
 * One extra name/value filter carried in AnnouncementListRequestRoot.otherConditions.
 */
package lorravan.com.componentlibrary.ui.announcement.entity;

import java.io.Serializable;

public class OtherConditionsRequest implements Serializable {

	public String fieldName;
	public String fieldValue;

}

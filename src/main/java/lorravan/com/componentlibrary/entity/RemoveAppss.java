/*
 * A serializable record of one app, with ids, codes, names, a picture path, creation and update
 * fields, two version strings, a selection flag and ownership ids. Almost every field is public,
 * so callers can read and write it directly or through the few accessors.
 */
package lorravan.com.componentlibrary.entity;

import java.io.Serializable;

public class RemoveAppss implements Serializable {
	public long appId;
	public String appCode;
	public String appName;
	public String appShortname;
	public String appDesc;
	public String pluginId;
	public String pluginCode;
	public String picPath;
	public long createBy;
	public String createTime;
	public String updateBy;
	public String updateTime;
	public String lastestVersion;
	public String lastestVersion2;
	/**
	 * Read through isCheck() and written through setCheck(). Being public, the field can also be
	 * written directly, bypassing setCheck.
	 */
	public boolean isCheck;
	public String getPicPath() {
		return picPath;
	}

	public void setPicPath(String picPath) {
		this.picPath = picPath;
	}

	public boolean isCheck() {
		return isCheck;
	}

	public void setCheck(boolean check) {
		isCheck = check;
	}

	public String compCode;
	public String logoPictureId;
	public String statusFlag;
	public String originalSystemId;
	public String compId;
	public long corpId;
	public long groupCorpId;
	public int appType;
	public String parentAppId;

}

/*
 * Public-field holder that pairs a document id, type and kind with application ids and an
 * OAConText.
 */
package lorravan.com.componentlibrary.entity;

import lorravan.com.componentlibrary.api.OAConText;

/**
 * 获取信息参数
 */
public class DocInfoParameters2 {

	public String DocId;
	public String DocType;
	public String Kind;
	public String app_id;
	public OAConText context;
	public String app_version_id;
	
	
}

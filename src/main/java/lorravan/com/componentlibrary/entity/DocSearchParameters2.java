/*
 * Serializable search parameters whose result window defaults to indices 0 through 15, with
 * ModelName defaulting to an empty string.
 */
package lorravan.com.componentlibrary.entity;

import lorravan.com.componentlibrary.api.OAConText;

import java.io.Serializable;

/**
 * 文档查询参数
 */
public class DocSearchParameters2 implements Serializable {
	/**
	 * The fixed serialVersionUID keeps written instances readable after rebuilds, as long as the
	 * field layout stays compatible.
	 */
	private static final long serialVersionUID = -8592118312872488357L;
	public String DbIdentifie;
	public String TodoFlag;
	public String Title;
	public String ModelName="";
	public String TimeoutValue;
	public String Importance;
	public int RecordStartIndex = 0;
	public int RecordEndIndex = 15;
	public String StartTime;
	public String EndTime;
	public String app_id;
	/**
	 * When context is non-null, OAConText must be Serializable, or writing this object throws
	 * NotSerializableException.
	 */
	public OAConText context;

}

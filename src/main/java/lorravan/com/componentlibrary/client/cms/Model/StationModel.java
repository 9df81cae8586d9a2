/*
 * Serializable bean for one station record, with a getter and setter for each uppercase field.
 * Beyond storage, it maps the STTP code to a numeric type and to a Chinese label. Its static
 * helpers build pinyin initials: getSpells walks a string, getFirstLetter encodes each non-ASCII
 * char as GBK, and convert turns the two bytes into a row-and-column number and looks it up in the
 * parallel range and letter tables.
 */
package lorravan.com.componentlibrary.client.cms.Model;

import lorravan.com.componentlibrary.client.cms.Widget.YCTool;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;

public class StationModel implements Serializable {

	private static final long serialVersionUID = -5426627250197099653L;

	public static String TYPE_NAME_ZQ = "水文站";
	public static String TYPE_NAME_RR = "水库站";
	public static String TYPE_NAME_ZZ = "水位站";
	public static String TYPE_NAME_TT = "潮位站";
	public static String TYPE_NAME_DD = "闸坝站";
	public static String TYPE_NAME_PP = "雨量站";
	public static String TYPE_NAME_UNKNOW = "未知类型";
	public static int STATION_TYPE_RIVER = 1;// 水文站
	public static int STATION_TYPE_RESERVOIR = 2;// 水库站
	public static int STATION_TYPE_ZZ = 3;// 水位站
	/**
	 * 编码
	 */
	private String STCD;
	/**
	 * 名称
	 */
	private String STNM;
	/**
	 * 站点类型
	 */
	private String STTP;
	/**
	 * 站点级别
	 */
	private String FRGRD;
	/**
	 * 水系名称
	 */
	private String HNNM;
	/**
	 * 河流名称
	 */
	private String RVNM;
	/**
	 * 流域名称
	 */
	private String BSNM;
	/**
	 * 站址
	 */
	private String STLC;
	/**
	 * 行政区划码
	 */
	private String ADDVCD;
	/**
	 * 经度
	 */
	private Double LGTD;
	/**
	 * 纬度
	 */
	private Double LTTD;
	/**
	 * 建站日期
	 */
	private String ESSTYM;
	/**
	 * 始报年月
	 */
	private String BGFRYM;
	/**
	 * 拼音
	 */
	private String stnmSpell;
	/**
	 * No setter is declared, so the getter returns this initial false unless the field is assigned
	 * some other way.
	 */
	private Boolean isNormWReliable = false;

	public String getSTCD() {
		return STCD;
	}

	public void setSTCD(String sTCD) {
		STCD = sTCD;
	}

	public String getSTNM() {
		return STNM;
	}

	public void setSTNM(String sTNM) {
		STNM = sTNM;
	}

	public String getSTTP() {
		return STTP;
	}

	public void setSTTP(String sTTP) {
		STTP = sTTP;
	}

	public String getFRGRD() {
		return FRGRD;
	}

	public void setFRGRD(String fRGRD) {
		FRGRD = fRGRD;
	}

	public String getHNNM() {
		return HNNM;
	}

	public void setHNNM(String hNNM) {
		HNNM = hNNM;
	}

	public String getRVNM() {
		return RVNM;
	}

	public void setRVNM(String rVNM) {
		RVNM = rVNM;
	}

	public String getBSNM() {
		return BSNM;
	}

	public void setBSNM(String bSNM) {
		BSNM = bSNM;
	}

	public String getSTLC() {
		return STLC;
	}

	public void setSTLC(String sTLC) {
		STLC = sTLC;
	}

	public String getADDVCD() {
		return ADDVCD;
	}

	public void setADDVCD(String aDDVCD) {
		ADDVCD = aDDVCD;
	}

	public Double getLGTD() {
		return LGTD;
	}

	public void setLGTD(Double lGTD) {
		LGTD = lGTD;
	}

	public Double getLTTD() {
		return LTTD;
	}

	public void setLTTD(Double lTTD) {
		LTTD = lTTD;
	}

	public String getESSTYM() {
		return ESSTYM;
	}

	public void setESSTYM(String eSSTYM) {
		ESSTYM = eSSTYM;
	}

	public String getBGFRYM() {
		return BGFRYM;
	}

	public void setBGFRYM(String bGFRYM) {
		BGFRYM = bGFRYM;
	}


	public Boolean getIsNormWReliable() {
		return isNormWReliable;
	}

	private String OBITMNM;

	public String getOBITMNM() {
		return OBITMNM;
	}

	public void setOBITMNM(String oBITMNM) {
		OBITMNM = oBITMNM;
	}

	/**
	 * Null and unlisted codes fall back to STATION_TYPE_RIVER, so "TT" yields 1 here while
	 * getStationTypeString labels it as a tide station.
	 */
	public int getStationType() {
		if (STTP == null)
			return STATION_TYPE_RIVER;
		if (STTP.equals("ZQ"))
			return STATION_TYPE_RIVER;
		if (STTP.equals("RR"))
			return STATION_TYPE_RESERVOIR;
		if (STTP.equals("ZZ"))
			return STATION_TYPE_ZZ;
		return STATION_TYPE_RIVER;
	}

	/**
	 * Checks six codes; null and any other code give TYPE_NAME_UNKNOW rather than a default type.
	 */
	public String getStationTypeString() {
		if (STTP == null)
			return TYPE_NAME_UNKNOW;
		if (STTP.equals("ZQ"))
			return TYPE_NAME_ZQ;
		if (STTP.equals("RR"))
			return TYPE_NAME_RR;
		if (STTP.equals("ZZ"))
			return TYPE_NAME_ZZ;
		if (STTP.equals("TT")) {
			return TYPE_NAME_TT;
		}
		if (STTP.equals("DD")) {
			return TYPE_NAME_DD;
		}
		if (STTP.equals("PP")) {
			return TYPE_NAME_PP;
		}
		return TYPE_NAME_UNKNOW;
	}


	static final int GB_SP_DIFF = 160;
	// 存放国标一级汉字不同读音的起始区位码
	static final int[] secPosValueList = { 1601, 1637, 1833, 2078, 2274, 2302,
			2433, 2594, 2787, 3106, 3212, 3472, 3635, 3722, 3730, 3858, 4027,
			4086, 4390, 4558, 4684, 4925, 5249, 5600 };
	// 存放国标一级汉字不同读音的起始区位码对应读音
	static final char[] firstLetter = { 'a', 'b', 'c', 'd', 'e', 'f', 'g', 'h',
			'j', 'k', 'l', 'm', 'n', 'o', 'p', 'q', 'r', 's', 't', 'w', 'x',
			'y', 'z' };

	/**
	 * 返回首字母
	 * 
	 * @param characters
	 *            汉字字符串
	 * @return 汉语拼音首字母
	 */
	public static String getSpells(String characters) {
		StringBuffer buffer = new StringBuffer();
		// characters must be non-null; chars below 128 are skipped by the shift test, so "A水"
		// contributes a letter only for its second char.
		for (int i = 0; i < characters.length(); i++) {
			char ch = characters.charAt(i);
			if ((ch >> 7) != 0) {
				Character temp = getFirstLetter(ch);
				// convert returns '-' for codes outside the table, and that '-' is appended too;
				// only null is dropped.
				if (temp != null) {
					buffer.append(String.valueOf(temp.charValue()));// 将得到的首字母存放到buffer中
				}
			}
		}
		return buffer.toString();
	}

	/**
	 * 获取一个汉字的拼音首字母。 GB码两个字节分别减去160，转换成10进制码组合就可以得到区位码
	 * 例如汉字“你”的GB码是0xC4/0xE3，分别减去0xA0（160）就是0x24/0x43
	 * 0x24转成10进制就是36，0x43是67，那么它的区位码就是3667，在对照表中读音为‘n’
	 */
	public static Character getFirstLetter(char ch) {

		byte[] uniCode = null;
		try {
			uniCode = String.valueOf(ch).getBytes("GBK");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			return null;
		}

		// A single-byte GBK result in 1..127 marks a non-Chinese char and returns null.
		if (uniCode[0] < 128 && uniCode[0] > 0) { // 非汉字
			return null;
		} else {
			return (convert(uniCode));
		}
	}

	/**
	 * 获取一个汉字的拼音首字母。 GB码两个字节分别减去160，转换成10进制码组合就可以得到区位码
	 * 例如汉字“你”的GB码是0xC4/0xE3，分别减去0xA0（160）就是0x24/0x43
	 * 0x24转成10进制就是36，0x43是67，那么它的区位码就是3667，在对照表中读音为‘n’
	 */
	static char convert(byte[] bytes) {
		char result = '-';
		int secPosValue = 0;
		int i;
		for (i = 0; i < bytes.length; i++) {
			// Bytes are signed, so for example 0xC4 is -60; -60 minus 160 wraps on the narrowing
			// store to 36, the same as unsigned 196 minus 160.
			bytes[i] -= GB_SP_DIFF;
		}
		// This combines row and column as row*100+column, so row 17 and column 0 give 1700.
		secPosValue = bytes[0] * 100 + bytes[1];
		// The 23 letters pair with 24 bounds, so secPosValueList[i+1] stays in range. For example,
		// 1700 lies in [1637, 1833) at i = 1 and gives 'b'. Values below 1601 or at or above 5600
		// keep '-'.
		for (i = 0; i < 23; i++) {
			if (secPosValue >= secPosValueList[i]
					&& secPosValue < secPosValueList[i + 1]) {
				result = firstLetter[i];
				break;
			}
		}
		return result;
	}

	public String getStnmSpell() {
		// Returns "" instead of the stored value when YCTool.isStringNull reports it. The spelling
		// is never derived from STNM here; it comes only through the setter.
		if (YCTool.isStringNull(stnmSpell)) {
			return "";
		}
		return stnmSpell;
	}

	public void setStnmSpell(String stnmSpell) {
		this.stnmSpell = stnmSpell;
	}
}

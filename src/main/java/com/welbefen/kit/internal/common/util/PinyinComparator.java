/*
 * Orders contacts by short pinyin, ignoring case, with blank values first and nulls last. Each
 * contact passed in is cast to ContactPeople.
 */
package com.welbefen.kit.internal.common.util;

import com.welbefen.kit.internal.common.bean.contact.ContactPeople;
import com.welbefen.kit.internal.common.bean.contact.IContact;

import java.util.Comparator;

public class PinyinComparator implements Comparator<IContact> {

	@Override
	public int compare(IContact contact_o1, IContact contact_o2) {
		// 获取比较的首字母

		String shortPinyin1 = ((ContactPeople) contact_o1).getShort_pinyin();
		String shortPinyin2 = ((ContactPeople) contact_o2).getShort_pinyin();
		// A null sorts after any non-null value; two nulls are equal.
		if (shortPinyin1 == null || shortPinyin2 == null) {
			return shortPinyin1 == null ? (shortPinyin2 == null ? 0 : 1) : -1;
		}

		String a = shortPinyin1.toLowerCase();
		String b = shortPinyin2.toLowerCase();

		// 判断是否为空""
		if (isEmpty(a) && isEmpty(b)) {
			return 0;
		} else if (isEmpty(a)) {
			return -1;
		} else if (isEmpty(b)) {
			return 1;
		}

		// Lowercasing first makes "Zs" compare as "zs", which sorts after "ab".
		return a.compareTo(b);
	}

	/**
	 * 判断 是否为空
	 */
	private boolean isEmpty(String str) {
		return ("".equals(str.trim()));

	}

}

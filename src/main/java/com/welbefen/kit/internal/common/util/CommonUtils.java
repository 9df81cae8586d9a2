/*
 * Static helpers that work independently of each other and keep no state, so calls need no order.
 * They match apps by id, build an android.resource URI for a resource id, append query parameters
 * to a URL, and check strings for digits. They also convert full-width characters to half-width,
 * normalise a few Chinese punctuation marks, and pull the first web URL out of text.
 */
package com.welbefen.kit.internal.common.util;

import android.content.ContentResolver;
import android.content.Context;
import android.content.res.Resources;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Patterns;

import com.welbefen.kit.internal.common.bean.appstore.AppInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CommonUtils {

	/**
	 * Ids are compared with TextUtils.equals, so two null ids count as a match; an empty list
	 * returns false.
	 */
	public static boolean isContain(List<AppInfo> put_app_list, AppInfo appInfo) {
		for (AppInfo app : put_app_list) {

			if (TextUtils.equals(app.getApp_id(), appInfo.getApp_id())) {
				return true;
			}
		}
		return false;
	}

	public static Uri getResourceUri(Context context, int resouceId) {
		try {
			// The URI authority comes from this package context, while the type and entry names
			// come from its resources.
			Context rawcontext = context.createPackageContext(context.getPackageName(), Context.CONTEXT_RESTRICTED);
			Resources resources = rawcontext.getResources();
			String appPkg = rawcontext.getPackageName();
			String resPkg = resources.getResourcePackageName(resouceId);
			String resType = resources.getResourceTypeName(resouceId);
			String resName = resources.getResourceEntryName(resouceId);
			Uri.Builder builder = new Uri.Builder();
			builder.scheme(ContentResolver.SCHEME_ANDROID_RESOURCE);
			builder.encodedAuthority(appPkg);
			builder.appendEncodedPath(resType);
			if (!appPkg.equals(resPkg)) {
				builder.appendEncodedPath(resPkg + ":" + resName);
			} else {
				builder.appendEncodedPath(resName);
			}
			return builder.build();
		} catch (Exception e) {
			return null;
		}
	}

	public static String addParamsToUrl(String url, String params, Boolean sinaAppEngine) {
		if (sinaAppEngine) {
			int startIndex = url.indexOf("#");
			if (startIndex == -1) {
				url = url + "#";
			}
		}
		// The separator depends on any existing '?', so "a?b=1" plus "c=2" gives "a?b=1&c=2", and
		// "a" gives "a?c=2".
		int startIndex = url.indexOf("?");
		if (startIndex == -1) {
			url = url + "?";
		} else {
			url = url + "&";
		}
		url = url + params;
		return url;
	}

	public static boolean isNumeric(String str) {
		// An empty string passes the loop untouched and counts as numeric.
		for (int i = 0; i < str.length(); i++) {
			if (Character.isDigit(str.charAt(i)) == false) {
				return false;
			}
		}
		return true;
	}

	/**
	 * 全角转半角
	 * 
	 * @param input
	 *            String.
	 * @return 半角字符串.
	 */
	public static String ToDBC(String input) {
		char[] c = input.toCharArray();
		for (int i = 0; i < c.length; i++) {
			// The ideographic space becomes an ASCII space; other full-width forms shift down by a
			// fixed offset, e.g. full-width 'Ａ' (65313) becomes 65, 'A'.
			if (c[i] == 12288) {
				c[i] = (char) 32;
				continue;
			}
			if (c[i] > 65280 && c[i] < 65375)
				c[i] = (char) (c[i] - 65248);
		}
		return new String(c);
	}

	public static String stringFilter(String str) {
		str = str.replaceAll("【", "[").replaceAll("】", "]").replaceAll("！", "!").replaceAll("：", ":");// 替换中文标号
		String regEx = "[『』]"; // 清除掉特殊字符
		Pattern p = Pattern.compile(regEx);
		Matcher m = p.matcher(str);
		return m.replaceAll("").trim();
	}

	public static String getFirstURLFromTextContent(String notifyContent) {
		String url = null;
		List<String> tokens = new ArrayList<String>();
		Matcher matcher = Patterns.WEB_URL.matcher(notifyContent);

		// Every match is collected, but only the first is returned; null means the text holds no
		// URL.
		while (matcher.find()) {
			tokens.add(matcher.group());
		}

		if (tokens.size() > 0) {
			url = tokens.get(0);
			// With that suffix in the text, the first match is cut at its last '-', if the match
			// contains one.
			if (notifyContent.contains("-来自凤凰新闻") && url.lastIndexOf("-") != -1) {
				url = url.substring(0, url.lastIndexOf("-"));
			}
		}
		return url;
	}
}

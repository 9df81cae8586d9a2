/*
 * Wraps fastjson to turn JSON text into typed objects, typed lists or lists of maps. org.json
 * objects are passed through their toString form. Parse errors are caught rather than thrown.
 * Single-object parsing then yields null, and list parsing yields an empty list. A separate helper
 * reads an InputStream into one string for feeding these parsers.
 */
package lorravan.com.componentlibrary.client.util;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class FastJsonUtils {
	/*
	 * 通过反射解析json数据
	 */

	/*
	 * 解析json对象
	 */
	public static <T> T getPerson(String jsonstring, Class<T> class1) {
		T t = null;
		try {
			// Invalid JSON or a type mismatch is printed and null is returned, so callers must
			// check for null.
			t = JSON.parseObject(jsonstring, class1);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return t;

	}

	/*
	 * 解析json对象
	 */
	public static <T> T getPerson(JSONObject jsonObject, Class<T> class1) {
		T t = null;
		try {
			// A null jsonObject fails inside the try and is caught as well, giving null.
			t = JSON.parseObject(jsonObject.toString(), class1);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return t;

	}

	/*
	 * 解析json数组对象 用法：如果返回 [{},{}]必须list<Person> list=getPersonList(str,
	 * Person.class); 若返回{[]}则list<Person> list=getPersonList(jsons.getString("info"),
	 * Person.class);
	 */
	public static <t> List<t> getPersonList(String jsonstring, Class<t> cla) {
		List<t> list = new ArrayList<t>();
		try {
			// Any parse failure replaces the result with a fresh empty list instead of
			// propagating.
			list = JSON.parseArray(jsonstring, cla);
		} catch (Exception e) {
			list = new ArrayList<t>();
		}
		return list;
	}

	/*
	 * 解析json数组对象 用法：如果返回 [{},{}]必须list<Person> list=getPersonList(str,
	 * Person.class); 若返回{[]}则list<Person> list=getPersonList(jsons.getString("info"),
	 * Person.class);
	 */
	public static <t> List<t> getPersonList(JSONArray jsonArray, Class<t> cla) {
		List<t> list = new ArrayList<t>();
		try {
			list = JSON.parseArray(jsonArray.toString(), cla);
		} catch (Exception e) {
			list = new ArrayList<t>();
		}
		return list;
	}

	/*
	 * 有坑在单独解析list是可以用以下方法
	 */
	public static <T> List<Map<String, Object>> getPersonListMap1(
			String jsonstring) {
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		try {
			// The anonymous TypeReference subclass keeps the generic List<Map<String, Object>>
			// type at runtime, so fastjson builds maps instead of beans.
			Type type = new TypeReference<List<Map<String, Object>>>() {
			}.getType();
			list = JSON.parseObject(jsonstring, type);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;
	}

	// 将java输入流转化为json字符串返回，一般情况下服务器返回的是json字符串
	public static String inputStream2String(InputStream in_st)
			throws IOException {
		BufferedReader in = new BufferedReader(new InputStreamReader(in_st));
		StringBuffer buffer = new StringBuffer();
		String line = "";
		// readLine strips line terminators, so lines are joined without newlines, e.g. "{\n}"
		// becomes "{}". That is harmless for JSON whitespace. The stream and reader are left open
		// for the caller to close.
		while ((line = in.readLine()) != null) {
			buffer.append(line);
		}
		return buffer.toString();
	}

}

/*
 * Serialises objects to JSON with Gson, keeping only @Expose fields. It also reads the keys, or
 * one key's value as text, from a String-to-Boolean map, and reads a file into a single string.
 */
package com.welbefen.kit.internal.common.util;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class JsonUtils {
	Gson gson = new Gson();

	public static String toJson(Object o) {
		// A new Gson is built on each call; fields without @Expose are left out of the output.
		return new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create().toJson(o);
	}

	public static List<String> getHashMapKey(HashMap<String, Boolean> map) {
		Iterator it = map.entrySet().iterator();
		List<String> list = new ArrayList<String>();
		while (it.hasNext()) {
			Map.Entry pairs = (Map.Entry) it.next();
			list.add(pairs.getKey().toString());
		}
		return list;
	}

	public static String getHashMapValue(HashMap<String, Boolean> map, String key) {
		String value = "";
		for (Map.Entry<String, Boolean> entry : map.entrySet()) {
			// The loop does not stop at a match; the Boolean becomes "true" or "false", and an
			// empty or absent key leaves "".
			if (!TextUtils.isEmpty(key) && key.equals(entry.getKey().toString()))
				value = entry.getValue().toString();
		}
		return value;
	}

	@SuppressWarnings("unused")
	private String getFileFromSD(String path) {
		String result = "";
		try {

			FileInputStream f = new FileInputStream(path);

			BufferedReader bis = new BufferedReader(new InputStreamReader(f));

			String line = "";
			while ((line = bis.readLine()) != null) {
				// Lines are joined without separators, and a read error returns whatever was read
				// before it.
				result += line;
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
}

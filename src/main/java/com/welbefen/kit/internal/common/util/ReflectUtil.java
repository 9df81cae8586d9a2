/*
 * Sets one bean field from a JSON array by calling its public setter, chosen by the field's name
 * and declared type. For String array fields the method name picks the action: replace the array,
 * merge new items into it, or remove items read through the getter. Accessor names are built by
 * capitalising the field name's first letter.
 */
package com.welbefen.kit.internal.common.util;

import com.alibaba.fastjson.JSONArray;
import com.welbefen.kit.internal.core.push.handle.SystemSyncMessageHandler;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ReflectUtil {

	/**
	 * The field must be declared on clazz itself, and its accessors must be public; any exception
	 * is printed and swallowed.
	 */
	public static void update(String method, Object object, Class<?> clazz, String fieldName, JSONArray value) {

		try {
			Field field = clazz.getDeclaredField(fieldName);

			field.setAccessible(true);
			Method m = clazz.getMethod(parSetName(field.getName()), field.getType());
			// Types are told apart by the text of the generic type; fields of other types are left
			// alone, and only the first array element is used here.
			if (field.getGenericType().toString().equals("class java.lang.String")) {
				m.invoke(object, value.getString(0));

			} else if (field.getGenericType().toString().equals("int")) {

				// ["42"] calls the setter with 42; a non-numeric string throws and is caught
				// below.
				m.invoke(object, Integer.parseInt(value.getString(0)));

			} else if (field.getGenericType().toString().equals("class [Ljava.lang.String;")) {
				String[] list = new String[value.size()];
				for (int i = 0; i < list.length; i++) {
					list[i] = value.getString(i);
				}
				if (method.equals(SystemSyncMessageHandler.METHOD_NAME_CHANGE)) {
					// Wrapping in Object[] passes the array as a single argument instead of
					// spreading it as varargs.
					m.invoke(object, new Object[] { list });

				} else {
					if (method.equals(SystemSyncMessageHandler.METHOD_NAME_ADD)) {
						List<String> added = Arrays.asList(list);
						Method getter = clazz.getMethod(parGetName(field.getName()));
						List<String> current = Arrays.asList((String[]) getter.invoke(object));
						List<String> merged = new ArrayList<String>();
						merged.addAll(current);
						// Current {a,b} plus {b,c} gives {a,b,c}; existing order and any existing
						// duplicates are kept.
						for (String item : added) {
							if (!merged.contains(item))
								merged.add(item);
						}
						m.invoke(object, new Object[] { merged.toArray(new String[merged.size()]) });

					} else if (method.equals(SystemSyncMessageHandler.METHOD_NAME_DELETE)) {
						List<String> removed = Arrays.asList(list);
						Method getter = clazz.getMethod(parGetName(field.getName()));
						List<String> current = Arrays.asList((String[]) getter.invoke(object));
						List<String> remaining = new ArrayList<String>();
						// Current {a,b,c} minus {b} gives {a,c}; any other method name leaves the
						// field unchanged.
						for (String item : current) {
							if (!removed.contains(item))
								remaining.add(item);
						}
						m.invoke(object, new Object[] { remaining.toArray(new String[remaining.size()]) });
					}

				}
			}

		} catch (Exception e) {

			e.printStackTrace();
		}

	}

	public static String parSetName(String fieldName) {
		if (null == fieldName || "".equals(fieldName)) {
			return null;
		}
		// "name" becomes "setName"; a null or empty name returns null.
		return "set" + fieldName.substring(0, 1).toUpperCase()
				+ fieldName.substring(1);
	}

	public static String parGetName(String fieldName) {
		if (null == fieldName || "".equals(fieldName)) {
			return null;
		}
		return "get" + fieldName.substring(0, 1).toUpperCase()
				+ fieldName.substring(1);
	}
}

/*
 * Builds an object of a given class from a HashMap or fastjson JSONObject by matching each public
 * one-argument method named "set…" to the key formed by dropping "set" and lowercasing the next
 * letter. setValue then coerces the value to the setter's parameter type before invoking it.
 * collectionConvert walks a List or JSONArray, sends JSONObject elements through mapToBean and
 * recurses into nested arrays. Errors are printed and skipped, so a field that cannot be filled
 * keeps its default.
 */
package com.welbefen.kit.internal.common.bean;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.welbefen.kit.internal.common.util.WBSysUtils;

import java.io.Serializable;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public abstract class AbstractPO implements Serializable {

    protected static final long serialVersionUID = 1L;

    /**
     * Uses the runtime class of this instance as the target, so a subclass call builds an object
     * of that subclass.
     */
    public Object mapToBean(Object obj) {
        Class<?> cla = getClass();
        return mapToBean(obj, cla);
    }

    /**
     * Returns null for null input; the target needs an accessible no-argument constructor, and a
     * failed instantiation is only printed.
     */
    public Object mapToBean(Object obj, Class<?> cla) {
        if (obj == null)
            return null;

        Object bean = null;

        try {
            bean = cla.newInstance();
        } catch (java.lang.InstantiationException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }

        // getMethods returns public methods including inherited ones; the index i passed to
        // setValue must refer to this same array.
        Method[] methods = cla.getMethods();

        for (int i = 0; i < methods.length; i++) {
            Method method = methods[i];

            String methodName = method.getName();
            if (methodName.startsWith("set")) {
                Class<?>[] parameterTypes = method.getParameterTypes();
                if (parameterTypes.length == 1) {
                    String fieldType = parameterTypes[0].getSimpleName();
                    try {

                        String tempField = methodName.substring(3);

                        // Example: "setDept_id" gives "Dept_id", then "dept_id", which must match
                        // the input key exactly.
                        String field = tempField.substring(0, 1).toLowerCase() + tempField.substring(1);
                        // Inputs that are neither a HashMap nor a JSONObject set nothing, and the
                        // bean comes back with default values.
                        if (obj instanceof HashMap) {

                            // A key that is present but mapped to null still reaches setValue,
                            // which drops it there.
                            if (((HashMap) obj).containsKey(field))
                                setValue(fieldType, ((HashMap) obj).get(field), i, methods, bean);

                        } else if (obj instanceof JSONObject) {
                            if (((JSONObject) obj).containsKey(field)) {
                                if (((JSONObject) obj).containsKey("attachments")) {

                                }
                                setValue(fieldType, ((JSONObject) obj).get(field), i, methods, bean);
                            }

                        }

                    } catch (Exception e) {

                        e.printStackTrace();
                    }

                }
            }
        } // end for
        return bean;
    }

    /**
     * Returns a new list in input order; elements that are neither JSONObject nor JSONArray are
     * dropped, and input that is not a List or JSONArray yields an empty list.
     */
    public List<?> collectionConvert(Object obj, Class<?> cla) {
        List ret = new ArrayList();
        if (obj instanceof List) {
            for (Object childObj : (List) obj) {
                if (childObj instanceof JSONObject) {
                    ret.add(mapToBean(childObj, cla));
                } else if (childObj instanceof JSONArray) {
                    // A nested array becomes a nested list rather than being flattened.
                    ret.add(collectionConvert(childObj, cla));
                }
            }
        } else if (obj instanceof JSONArray) {
            for (Object childObj : (JSONArray) obj) {
                if (childObj instanceof JSONObject) {
                    ret.add(mapToBean(childObj, cla));
                } else if (childObj instanceof JSONArray) {
                    ret.add(collectionConvert(childObj, cla));
                }
            }
        }
        return ret;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static void setValue(String fieldType, Object val, int i, Method[] methods, Object bean) {

        // Null and the empty string are skipped, so the setter is not called and the field keeps
        // its prior value.
        if (val != null && !val.equals("")) {
            try {
                if (fieldType.equals("String")) {
                    // Only Integer is converted to text; any other non-String value is passed as
                    // is, and invoke throws, which is caught below.
                    if (val instanceof Integer) {

                        methods[i].invoke(bean, String.valueOf(((Integer) val).intValue()));
                    } else {
                        methods[i].invoke(bean, val);
                    }
                } else if (fieldType.equals("int") || fieldType.equals("Integer")) {
                    // Goes through text: 12 or "12" becomes 12, while "12.5" throws
                    // NumberFormatException, which is caught and printed.
                    methods[i].invoke(bean, new Integer(val + ""));
                } else if (fieldType.equals("long") || fieldType.equals("Long")) {
                    methods[i].invoke(bean, new Long(val + ""));
                } else if (fieldType.equals("boolean") || fieldType.equals("Boolean")) {
                    // Boolean.valueOf is true only for "true" in any case, so "1" or "yes" set
                    // false.
                    methods[i].invoke(bean, Boolean.valueOf(val + ""));
                } else if (fieldType.equals("Date")) {

                    Date d = null;
                    if (val.getClass().getName().equals("java.util.Date")) {
                        d = (Date) val;
                    } else {
                        String fmt = "";
                        // A colon after the first character selects the hours:minutes pattern;
                        // otherwise only year, month and day are parsed. A null parse result
                        // leaves the field unset.
                        if (((String) val).indexOf(":") > 0) {
                            fmt = "yyyy-M-d HH:mm";
                        } else {
                            fmt = "yyyy-M-d";
                        }

                        d = WBSysUtils.parseDateTime(val + "", fmt);
                    }
                    if (d != null) {
                        methods[i].invoke(bean, d);
                    }
                } else if (fieldType.equals("byte[]")) {
                    // Bytes come from the value's text in the platform default charset and are
                    // passed as the single argument.
                    methods[i].invoke(bean, new Object[]{new String(val + "").getBytes()});
                } else {
                    // Any other type is passed unchanged, and a type mismatch makes invoke throw,
                    // which is caught below.
                    methods[i].invoke(bean, val);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

}

/*
 * Fills objects from Android Cursor rows by reflection. Each field declared on the target class
 * whose name equals a column name, and whose type is handled, receives that column's value, read
 * with the cursor getter that matches the field's type. getObject maps the first row and closes
 * the cursor; getObjects maps whatever row the cursor is on and leaves it open; getObjectList maps
 * every remaining row into a list and closes the cursor. All three create instances through
 * findBestSuitConstructor and call it without arguments. Fields without a matching column, of an
 * unhandled type, or whose read throws keep the values the constructor gave them.
 */
package lorravan.com.componentlibrary.unit;

import android.database.Cursor;
import android.util.Log;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;

public class DBUnitl {
    /**将游标转化为bean数据
     *
     * @param cls 目标类，属性名与数据库列名一致
     * @param cursor
     * @param <T>
     * @return
     */
        public static <T> T getObject(Class cls, Cursor cursor) {
            Constructor<?> ctor = findBestSuitConstructor(cls);  //找到构造器
            Object userInfo = null;
            if (cursor.moveToFirst()) {
                try {
                    // newInstance is called with no arguments, so cls needs a public no-argument
                    // constructor, which findBestSuitConstructor then picks as the one with the
                    // fewest parameters.
                    userInfo = ctor.newInstance();
                } catch (InstantiationException e) {
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                } catch (InvocationTargetException e) {
                    e.printStackTrace();
                }
                // Only fields declared on cls itself are filled; inherited fields are not returned
                // by getDeclaredFields.
                Field[] declaredFields = userInfo.getClass().getDeclaredFields();   //获取到属性
                for (int i = 0; i < declaredFields.length; i++) {
                    Field item = declaredFields[i];
                    item.setAccessible(true);  //如果时私有的设置true

                    // The field name is used unchanged as the column name, so a field user_id
                    // reads the column user_id.
                    Object tempCol = item.getName();
                    try {  //获取bean原始的值
                        item.get(userInfo);
                    } catch (IllegalAccessException e) {
                        e.printStackTrace();
                    }
                    // Class.toString gives "int", "long" and so on for primitives and "class
                    // java.lang.String" for String. That is why String is matched with contains
                    // and primitives with equals. Boxed types such as Integer fall through to the
                    // skip branch here.
                    String colType = item.getType().toString();  //获取类型
                    if (colType != null) {
                        Object val = null;
                        try {
                            int index = cursor.getColumnIndex(tempCol.toString()); //游标中没有此列跳过
                            if (index != -1) {  //如果存在将游标值，获取出来
                                if (colType.contains("String")) {
                                    String temp = cursor.getString(cursor.getColumnIndex(tempCol.toString()));
                                    // A SQL NULL in a text column becomes "" rather than null.
                                    if (temp == null) {
                                        temp = "";
                                    }
                                    val = temp;
                                } else if (colType.equals("int")) {
                                    val = cursor.getInt(cursor.getColumnIndex(tempCol.toString()));
                                } else if (colType.equals("double")) {
                                    val = cursor.getDouble(cursor.getColumnIndex(tempCol.toString()));
                                } else if (colType.equals("float")) {
                                    val = cursor.getFloat(cursor.getColumnIndex(tempCol.toString()));
                                } else if (colType.equals("boolean")) {
                                    // Booleans are stored as integers: only 1 reads as true, while
                                    // 0 or any other value reads as false.
                                    val = cursor.getInt(cursor.getColumnIndex(tempCol.toString())) == 1 ? true : false;
                                } else if (colType.equals("long")) {
                                    val = cursor.getLong(cursor.getColumnIndex(tempCol.toString()));
                                } else if (colType.equals("short")) {
                                    val = cursor.getShort(cursor.getColumnIndex(tempCol.toString()));
                                } else {
                                    continue;   //没有符合上面兼容的跳过
                                }
                            } else {
                                continue;
                            }
                        } catch (Exception e) {
                            // A failing read leaves the field at the value the constructor gave
                            // it, and the loop moves on to the next field.
                            continue; //任何异常都跳过这个循环
                        }
                        try {
                            item.setAccessible(true);//防止转化属性私有
                            item.set(userInfo, val);
                        } catch (IllegalAccessException e) {
                            Log.e("data", e.toString());
                        }
                    }
                }
            }
            cursor.close();
            return (T) userInfo;
        }

        /**
         * Uses the same mapping as getObject, but for the row the cursor is already on. It neither
         * moves nor closes the cursor, so the caller positions it first, for instance inside its
         * own moveToNext loop, and closes it afterwards. If the cursor is not on a row, each read
         * throws inside the try and the object comes back with its constructor values. Each call
         * returns a fresh instance.
         */
        public static <T> T getObjects(Class cls, Cursor cursor) {
            Constructor<?> ctor = findBestSuitConstructor(cls);
            Object userInfo = null;
            try {
                userInfo = ctor.newInstance();
            } catch (InstantiationException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            }
            Field[] declaredFields = userInfo.getClass().getDeclaredFields();
            for (int i = 0; i < declaredFields.length; i++) {
                Field item = declaredFields[i];
                item.setAccessible(true);

                Object tempCol = item.getName();
                try {
                    item.get(userInfo);
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }
                String colType = item.getType().toString();
                if (colType != null) {
                    Object val = null;
                    try {
                        int index = cursor.getColumnIndex(tempCol.toString()); //游标中没有此列跳过
                        if (index != -1) {  //如果存在将游标值，获取出来
                            if (colType.contains("String")) {
                                String temp = cursor.getString(cursor.getColumnIndex(tempCol.toString()));
                                if (temp == null) {
                                    temp = "";
                                }
                                val = temp;
                            } else if (colType.equals("int")) {
                                val = cursor.getInt(cursor.getColumnIndex(tempCol.toString()));
                            } else if (colType.equals("double")) {
                                val = cursor.getDouble(cursor.getColumnIndex(tempCol.toString()));
                            } else if (colType.equals("float")) {
                                val = cursor.getFloat(cursor.getColumnIndex(tempCol.toString()));
                            } else if (colType.equals("boolean")) {
                                val = cursor.getInt(cursor.getColumnIndex(tempCol.toString())) == 1 ? true : false;
                            } else if (colType.equals("long")) {
                                val = cursor.getLong(cursor.getColumnIndex(tempCol.toString()));
                            } else if (colType.equals("short")) {
                                val = cursor.getShort(cursor.getColumnIndex(tempCol.toString()));
                            } else {
                                continue;   //没有符合上面兼容的跳过
                            }
                        } else {
                            continue;
                        }
                    } catch (Exception e) {
                        continue; //任何异常都跳过这个循环
                    }
                    try {
                        item.setAccessible(true);
                        item.set(userInfo, val);
                    } catch (IllegalAccessException e) {
                        Log.e("data", e.toString());
                    }
                }
            }
            return (T) userInfo;
        }
        /**
         * Iterates with moveToNext from the cursor's current position. A freshly queried cursor
         * therefore yields every row, while one already advanced yields only the rest. One new
         * instance is built per row, and the cursor is closed at the end. An empty cursor gives an
         * empty list.
         */
        public static <T> List<T> getObjectList(Class cls, Cursor cursor) {
            List<T> userInfos = new ArrayList<>();
            Constructor<?> ctor = findBestSuitConstructor(cls);
            while (cursor.moveToNext()) {
                Object T = null;
                try {
                    T = ctor.newInstance();
                } catch (InstantiationException e) {
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                } catch (InvocationTargetException e) {
                    e.printStackTrace();
                }
                Field[] declaredFields = T.getClass().getDeclaredFields();   //获取到属性
                for (int i = 0; i < declaredFields.length; i++) {
                    Field item = declaredFields[i];
                    item.setAccessible(true);

                    Object tempCol = item.getName();
                    try {  //获取bean原始的值
                        item.get(T);
                    } catch (IllegalAccessException e) {
                        e.printStackTrace();
                    }
                    String colType = item.getType().toString();  //获取类型
                    if (colType != null) {
                        Object val = null;
                        try {
                            int index = cursor.getColumnIndex(tempCol.toString()); //游标中没有此列跳过
                            if (index != -1) {  //如果存在将游标值，获取出来
                                if (colType.contains("String")) {
                                    String temp = cursor.getString(cursor.getColumnIndex(tempCol.toString()));
                                    if (temp == null) {
                                        temp = "";
                                    }
                                    val = temp;
                                } else if (colType.toLowerCase().contains("int")) {
                                    val = cursor.getInt(cursor.getColumnIndex(tempCol.toString()));
                                } else if (colType.toLowerCase().contains("double")) {
                                    val = cursor.getDouble(cursor.getColumnIndex(tempCol.toString()));
                                } else if (colType.toLowerCase().contains("float")) {
                                    val = cursor.getFloat(cursor.getColumnIndex(tempCol.toString()));
                                } else if (colType.toLowerCase().contains("boolean")) {
                                    val = cursor.getInt(cursor.getColumnIndex(tempCol.toString())) == 1 ? true : false;
                                } else if (colType.toLowerCase().contains("long")) {
                                    val = cursor.getLong(cursor.getColumnIndex(tempCol.toString()));
                                } else if (colType.toLowerCase().contains("short")) {
                                    val = cursor.getShort(cursor.getColumnIndex(tempCol.toString()));
                                } else {
                                    continue;   //没有符合上面兼容的跳过
                                }
                            } else {
                                continue;
                            }
                        } catch (Exception e) {
                            continue; //任何异常都跳过这个循环
                        }
                        try {
                            item.setAccessible(true);
                            item.set(T, val);
                        } catch (IllegalAccessException e) {
                            Log.e("data", e.toString());
                        }
                    }
                }
                // The row object is added even when no column matched, so the list always has one
                // entry per row read.
                userInfos.add((T) T);
            }
            cursor.close();
            return userInfos;
        }
        /**
         * Returns true when str contains no lowercase character, so "ABC_1" and the empty string
         * give true and "aBC" gives false. Digits and symbols count as not lowercase.
         */
        private static boolean uppserOrLower(String str) {
            boolean upper = true;
            for (int i = 0; i < str.length(); i++) {
                char c = str.charAt(i);
                if (Character.isLowerCase(c)) {
                    // 如果字符小写。则为false
                    upper = false;
                    break;
                } else {
                    upper = true;
                }
            }
            return upper;
        }

        /**
         * Returns str unchanged when it has no lowercase letters, otherwise its upper-case form,
         * e.g. "user_id" becomes "USER_ID".
         */
        private static String upperCase(String str) {
            if (uppserOrLower(str)) {
                return str;
            } else {
                return str.toUpperCase();
            }
        }

        /**
         * Picks the public constructor with the fewest parameters, keeping the earlier one on
         * ties. getConstructors returns public constructors only, so private or package-level
         * constructors are never chosen.
         */
        private static Constructor<?> findBestSuitConstructor(Class<?> clazz) {
            final Constructor<?>[] ctors = clazz.getConstructors();
            Constructor<?> ctor = null;
            for (Constructor<?> ctorItem : ctors) {
                if (ctor == null) {
                    ctor = ctorItem;
                } else if (ctor.getParameterTypes().length > ctorItem
                        .getParameterTypes().length) {
                    ctor = ctorItem;
                }
            }
            // setAccessible lets newInstance succeed even when the class itself is not public.
            ctor.setAccessible(true);
            return ctor;
        }

}

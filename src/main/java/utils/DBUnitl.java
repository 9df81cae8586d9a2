/*
 * Maps rows of an Android database Cursor onto plain Java objects by reflection: each declared
 * field of the target class is filled from the column of the same name, converted according to the
 * field's type. The three public methods share that mapping and differ only in cursor handling.
 * getObject rewinds to the first row and closes the cursor. getObjects reads whatever row is
 * current and leaves the cursor open. getObjectList walks the remaining rows and then closes.
 * Every instance comes from the constructor that findBestSuitConstructor picks.
 */
package utils;

import android.database.Cursor;
import android.util.Log;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;

public class DBUnitl {

    /**
     * Reads only the first row, whatever the cursor's current position. It returns null when the
     * cursor has no rows, and it closes the cursor in both cases, so the caller must not use it
     * afterwards. The result is an unchecked cast, so the caller's T must match cls.
     */
    public static <T> T getObject(Class cls,Cursor cursor){
        //将类的构造方法设为公有，可使用外部反射
        Constructor<?> constructor = findBestSuitConstructor(cls);
        // moveToFirst returns false for an empty cursor, which skips building an entity and leaves
        // the result null.
        boolean Have= cursor.moveToFirst();
        Object entity = null;
        if(Have)
        {
            try {
                entity = constructor.newInstance();
            } catch (InstantiationException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            }
            Class<?> clazz = entity.getClass();
            // getDeclaredFields covers only fields declared on this class, not inherited ones, and
            // it includes static fields. A static primitive or String field with a matching column
            // is therefore written too.
            Field[] fields = clazz.getDeclaredFields();
            for (int i = 0; i < fields.length; i++) {
                Object value = null;
                Field field = fields[i];
                // Lets private fields be read and written below.
                field.setAccessible(true);
                String letter = field.getName();
                // upperCase returns the name unchanged, so the column name must equal the field
                // name exactly, including case.
                String property = upperCase(letter);

                try {
                    value = field.get(entity);
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }
                // Class.toString gives a bare name such as "int" for primitives but "class
                // java.lang.String" for reference types. That is why String is matched with
                // contains and primitives with equals. Boxed types such as Integer match no branch
                // and are skipped.
                String type = field.getType().toString();

                if (type != null){
                    try {

                        // contains matches any reference type whose name includes "String", not
                        // only java.lang.String.
                        if (type.contains("String") ){
                            value = cursor.getString(cursor.getColumnIndex(property.toString()));
                            // A NULL column becomes "", so String fields filled here are never
                            // null.
                            if (value==null)
                                value="";
                        } else if (type.equals("int")){
                            value = cursor.getInt(cursor.getColumnIndex(property.toString()));

                        } else if (type.equals("double")){
                            value = cursor.getDouble(cursor.getColumnIndex(property.toString()));
                        } else if (type.equals("float")){
                            value = cursor.getFloat(cursor.getColumnIndex(property.toString()));
                        } else if (type.equals("boolean")){
                            // Only 1 maps to true; every other stored integer, for example 0 or 2,
                            // gives false.
                            int flag= cursor.getInt(cursor.getColumnIndex(property.toString()));
                            if(flag==1)
                            {
                                value=true;
                            }
                            else
                                value=false;
                        } else if (type.equals("long")){
                            value = cursor.getLong(cursor.getColumnIndex(property.toString()));
                        } else if (type.equals("short")){
                            value = cursor.getShort(cursor.getColumnIndex(property.toString()));
                        } else {
                            // Unsupported field types are left at whatever value the constructor
                            // gave them.
                            continue;
                        }
                    }catch (Exception e){
                        continue;
                    }
                    try {

                        field.setAccessible(true);
                        field.set(entity, value);

                    } catch (IllegalAccessException e) {
                        Log.e("data",e.toString());
                    }
                }
            }
        }

        // Closing here means the cursor is consumed by this call.
        cursor.close();
        return (T)entity;
    }


    /**
     * Reads the row the cursor is currently on, without moving or closing it. The caller must
     * position the cursor, for example inside its own moveToNext loop, and close it later. The
     * field mapping mirrors getObject's, so a change to the type handling has to be made in all
     * three methods.
     */
    public static <T> T getObjects(Class cls,Cursor cursor){
        //将类的构造方法设为公有，可使用外部反射
        Constructor<?> constructor = findBestSuitConstructor(cls);

        Object entity = null;

            try {
                entity = constructor.newInstance();
            } catch (InstantiationException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            }
            Class<?> clazz = entity.getClass();
            Field[] fields = clazz.getDeclaredFields();
            for (int i = 0; i < fields.length; i++) {
                Object value = null;
                Field field = fields[i];
                field.setAccessible(true);
                String letter = field.getName();
                String property = upperCase(letter);

                try {
                    value = field.get(entity);
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }
                String type = field.getType().toString();

                if (type != null){
                    try {

                        if (type.contains("String") ){
                            value = cursor.getString(cursor.getColumnIndex(property.toString()));
                            if (value==null)
                                            value="";
                        } else if (type.equals("int")){
                            value = cursor.getInt(cursor.getColumnIndex(property.toString()));

                        } else if (type.equals("double")){
                            value = cursor.getDouble(cursor.getColumnIndex(property.toString()));
                        } else if (type.equals("float")){
                            value = cursor.getFloat(cursor.getColumnIndex(property.toString()));
                        } else if (type.equals("boolean")){
                            int flag= cursor.getInt(cursor.getColumnIndex(property.toString()));
                            if(flag==1)
                            {
                                value=true;
                            }
                            else
                                 value=false;
                        } else if (type.equals("long")){
                            value = cursor.getLong(cursor.getColumnIndex(property.toString()));
                        } else if (type.equals("short")){
                            value = cursor.getShort(cursor.getColumnIndex(property.toString()));
                        } else {
                            continue;
                        }
                    }catch (Exception e){
                        continue;
                    }
                    try {

                        field.setAccessible(true);
                        field.set(entity, value);

                    } catch (IllegalAccessException e) {
                        Log.e("data",e.toString());
                    }
                }
            }

        return (T)entity;
    }




    /**
     * moveToNext advances from the current position. A fresh cursor at position -1 therefore
     * yields every row, but rows up to a position already reached are not included. A cursor with
     * no remaining rows gives an empty list, not null. The cursor is closed afterwards.
     */
    public static <T> List<T> getObjectList(Class cls,Cursor cursor){

        List<T> list=new ArrayList<T>();
        //将类的构造方法设为公有，可使用外部反射
        Constructor<?> constructor = findBestSuitConstructor(cls);
        while (cursor.moveToNext()) {
            Object entity = null;
            try {
                // A new instance is built for each row, so list elements are distinct objects.
                entity = constructor.newInstance();
            } catch (InstantiationException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            }
            Class<?> clazz = entity.getClass();
            Field[] fields = clazz.getDeclaredFields();
            for (int i = 0; i < fields.length; i++) {
                Object value = null;
                Field field = fields[i];
                field.setAccessible(true);
                String letter = field.getName();
                String property = upperCase(letter);

                try {
                    value = field.get(entity);
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }
                String type = field.getType().toString();

                if (type != null){
                    try {

                        if (type.contains("String") ){
                            value = cursor.getString(cursor.getColumnIndex(property.toString()));
                            if (value==null)
                                            value="";
                        } else if (type.equals("int")){
                            value = cursor.getInt(cursor.getColumnIndex(property.toString()));

                        } else if (type.equals("double")){
                            value = cursor.getDouble(cursor.getColumnIndex(property.toString()));
                        } else if (type.equals("float")){
                            value = cursor.getFloat(cursor.getColumnIndex(property.toString()));
                        } else if (type.equals("boolean")){
                            int flag= cursor.getInt(cursor.getColumnIndex(property.toString()));
                            if(flag==1)
                            {
                                value=true;
                            }
                            else
                                 value=false;
                        } else if (type.equals("long")){
                            value = cursor.getLong(cursor.getColumnIndex(property.toString()));
                        } else if (type.equals("short")){
                            value = cursor.getShort(cursor.getColumnIndex(property.toString()));
                        } else {
                            continue;
                        }
                    }catch (Exception e){
                        continue;
                    }
                    try {

                        field.setAccessible(true);
                        field.set(entity, value);

                    } catch (IllegalAccessException e) {
                        Log.e("data",e.toString());
                    }
                }
            }
            list.add((T) entity);
        }
        cursor.close();
        return list;
    }

    /**
     * Returns its argument as is; field names are used directly as column names.
     */
    private static String upperCase(String str) {
        return str;
    }

    /**
     * Returns true when the string contains no lowercase letter. Digits and symbols don't count,
     * so "ID_2" gives true and "Id" gives false; an empty string gives true.
     */
    private static boolean uppserOrLower(String str){
        for (int i = 0; i < str.length(); i++) {
            if (Character.isLowerCase(str.charAt(i)))
                return false;
        }
        return true;
    }
    /**
     * Considers only public constructors and keeps the one with the fewest parameters. Because the
     * comparison is strict, the first constructor seen wins a tie. The class must declare at least
     * one public constructor.
     */
    private static Constructor<?> findBestSuitConstructor(Class<?> clazz) {

        Constructor<?> bestSuit = null;
        Constructor<?>[] constructors = clazz.getConstructors();
        for (Constructor<?> cons : constructors) {
            if (bestSuit == null) {
                bestSuit = cons;
            } else if (bestSuit.getParameterTypes().length > cons.getParameterTypes().length) {
                bestSuit = cons;
            }
        }
        bestSuit.setAccessible(true);
        return bestSuit;
    }
}

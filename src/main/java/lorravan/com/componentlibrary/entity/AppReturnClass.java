/*
 * Holds an Activity subclass together with one string value.
 */
package lorravan.com.componentlibrary.entity;

import android.app.Activity;

/**
 * activity 返回的指定类类型
 * 设置此参数，只会返回这个指定的类
 */
public class AppReturnClass {
   public Class<? extends Activity> mClass;
   public String value;
}

/*
 * Marks a type with one int, kept at run time so reflection can read it as the layout setting.
 */
package lorravan.com.componentlibrary.commonx.base.view.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * @Description activity 布局设置
 */
@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
public @interface ContentView {
    int value();
}

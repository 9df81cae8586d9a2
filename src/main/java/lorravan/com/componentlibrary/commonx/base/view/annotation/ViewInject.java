/*
 * Marks a field with a view id and an optional parent view id, default 0, both readable through
 * reflection at run time.
 */
package lorravan.com.componentlibrary.commonx.base.view.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * @Description View注入
 */
@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface ViewInject {
    int value(); // view的id

    int parentId() default 0; // 父view的id
}

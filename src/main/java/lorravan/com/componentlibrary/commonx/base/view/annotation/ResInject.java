/*
 * Marks a field with a resource id and a ResType, both kept at run time so reflection can read
 * which resource to bind.
 */
package lorravan.com.componentlibrary.commonx.base.view.annotation;

import lorravan.com.componentlibrary.commonx.base.view.ResType;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface ResInject {
    int id();

    ResType type(); // 资源类型
}

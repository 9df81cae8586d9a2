/*
 * Field marker annotation kept at runtime so reflective code can detect it; it carries no values.
 */
package lorravan.com.componentlibrary.entity;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.FIELD)//使用范围
@Retention(RetentionPolicy.RUNTIME)//注解生命周期
public @interface TreeNodeLabel {
}

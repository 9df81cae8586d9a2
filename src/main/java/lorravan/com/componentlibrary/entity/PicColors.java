/*
 * An empty class with no fields or methods.
 */
package lorravan.com.componentlibrary.entity;

public class PicColors {

}

/*
 * Lists kinds of resource value, from animations and colors to strings and arrays, one constant
 * per kind.
 */
package lorravan.com.componentlibrary.commonx.base.view;

/**
 * ResInject 注入的资源种类
 */
public enum ResType {
    Animation, Boolean, Color, ColorStateList, Dimension, DimensionPixelOffset, DimensionPixelSize,
    Drawable, Integer, IntArray, String, StringArray, Text, TextArray
}

package lorravan.com.componentlibrary.entity;

/**
 * The centre title of a chart (PicDataResult.center_title).
 */
public class CenterTitle {
}

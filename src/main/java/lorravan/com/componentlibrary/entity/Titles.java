package lorravan.com.componentlibrary.entity;

/**
 * The titles of a chart (PicDataResult.title).
 */
public class Titles {
}

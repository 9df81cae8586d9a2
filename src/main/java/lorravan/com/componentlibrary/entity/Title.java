package lorravan.com.componentlibrary.entity;

/**
 * The title of a chart legend (PicTitleMessage.title).
 */
public class Title {
}

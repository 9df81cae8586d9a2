package lorravan.com.componentlibrary.entity;

/**
 * A picture of a document (DetailActivity).
 */
public class PictureInfo {
}

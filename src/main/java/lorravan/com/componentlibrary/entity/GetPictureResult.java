package lorravan.com.componentlibrary.entity;

/**
 * Answer of the picture request of a document (DetailActivity).
 */
public class GetPictureResult {
}

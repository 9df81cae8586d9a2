package lorravan.com.componentlibrary.commonx.base.bitmap;

/**
 * 一次图片显示的设置，随加载完成的回调传回；未单独设置时为 null
 */
public class BitmapDisplayConfig {
}

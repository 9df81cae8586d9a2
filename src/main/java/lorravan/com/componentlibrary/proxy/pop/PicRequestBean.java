/*
 * Request parameter that carries only a picture id as text.
 */
package lorravan.com.componentlibrary.proxy.pop;

/**
 * 图片地址请求参数
 */
class PicRequestBean {

    public String pictureId;
}

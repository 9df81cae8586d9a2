package lorravan.com.componentlibrary.proxy.imageload;

import android.content.Context;

/**
 * Callers set the context through with() before showImage(); with() returns the loader for
 * chaining.
 */
public interface IGlide {

    /**
     * 显示图片
     *
     * @param imageConfiguration 图片参数配置类
     */
    void showImage(ImageLoaderOptions imageConfiguration);

    /**
     * 清理内存
     *
     * @param context 上下文
     */
    void cleanMemory(Context context);

    /**
     * 设置加载图片使用的上下文
     *
     * @param context 上下文
     * @return 图片加载器
     */
    IGlide with(Context context);
}

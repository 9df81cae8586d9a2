package lorravan.com.componentlibrary.client.util;

/**
 * 一键登录各步骤的耗时(毫秒)
 */
public class NetworkMgsUtils {
    /** SDK 初始化 */
    public static long INIT_COST_TIME;
    /** 预取号 */
    public static long PRE_COST_TIME;
}

package lorravan.com.componentlibrary.unit;

/* 
 * 直    接上传Log的CODE集合 
 */



public class LogAppCodeUtil {
    //  app启动时记录
    public final static String APP_FIRST_START="apponfirststart";
    // app状态从后台转入前台
    public final static String APP_RESUME="apponresume";
    //  app停止后再次启动
    public final static String APP_RESTART="apponrestart";
    // app由前台转入后台
    public final static String APP_PAUSE_TOBACK="apponpausetoback";


}

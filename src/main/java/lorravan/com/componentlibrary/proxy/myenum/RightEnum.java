/*
 * Each constant carries a string appId fixed by its constructor; half of the ten constants hold an
 * empty string.
 */
package lorravan.com.componentlibrary.proxy.myenum;

public enum RightEnum {
    YYZX(""),SYS(""),GZFX(""),FBXX("app_worksocial_sendnotice"),CJRW("app_worksocial_createtask"),ZZHD("app_worksocial_startactivity"),FQTP("app_worksocial_startvoting"),CJ(""),ZZHGL(""),WTFK("app_issuesreport");
    /**
     * Package-private and assigned once in the constructor.
     */
    String appId;
    RightEnum(String id){
        this.appId = id;
    }
}

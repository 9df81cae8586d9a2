/*
 * Six constants, each holding one label or key string in the public field s.
 */
package lorravan.com.componentlibrary.proxy.myenum;

public enum ButtomEnum {
    DB("待办"),
    TXL("通讯录"),
    GT("app_messages"),
    GZQ("app_worksocial"),
    CJ("插件"),
    ZY("主页");

    public String s;

    ButtomEnum(String s) {

        this.s = s;
    }
}

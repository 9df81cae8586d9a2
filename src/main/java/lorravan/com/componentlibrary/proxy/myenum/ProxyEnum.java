/*
 * Declares two plain constants, LEFT and BUTTOM, with no fields or behavior.
 */
package lorravan.com.componentlibrary.proxy.myenum;

public enum ProxyEnum {

    LEFT,BUTTOM
}

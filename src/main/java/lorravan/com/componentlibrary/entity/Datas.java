/*
 * Three public strings: a value, a name and a colour.
 */
package lorravan.com.componentlibrary.entity;

public class Datas {
    public String value;
    public String name;
    public String color;
}

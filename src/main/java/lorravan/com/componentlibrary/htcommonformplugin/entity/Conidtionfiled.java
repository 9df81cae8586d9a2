/*
 * A name and value pair, both empty by default, listed in Searchcondition.otherconditions.
 */
package lorravan.com.componentlibrary.htcommonformplugin.entity;

public class Conidtionfiled {
    public String filed_name = "";
    public String filed_value = "";
}

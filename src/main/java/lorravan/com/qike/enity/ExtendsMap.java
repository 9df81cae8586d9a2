/*
 * Empty class with no fields or methods, so its instances carry no data.
 */
package lorravan.com.qike.enity;

public class ExtendsMap{
}

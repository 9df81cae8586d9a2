/*
 * Declares an empty receiver class with no fields or methods.
 */
package lorravan.com.componentlibrary.client.receiver;

public class MobReceiver {
}

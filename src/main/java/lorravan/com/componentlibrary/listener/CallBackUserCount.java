/*
 * Callback that receives a single user count as an int.
 */
package lorravan.com.componentlibrary.listener;

public interface CallBackUserCount {

   void callUserCount(int count);
}

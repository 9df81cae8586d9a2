/*
 * Reports whether a request for people succeeded or failed, without passing any data.
 */
package lorravan.com.componentlibrary.listener;

public interface CallBackRequestListener {

    public void classBackRequstPeopleOnSuccess();

    public void classBackRequstPeopleOnFail();
}

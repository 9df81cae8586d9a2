/*
 * Reports the outcome of user loading along with progress text. The nested default class ignores
 * both calls, so it can be passed wherever nothing should happen.
 */
package lorravan.com.componentlibrary.listener;

public interface CallBackSuccess {

    void sysUserSuccess(boolean success);

    void setProgressbar(String info);
  /**
   * 默认实现
   * */
  class DefalutCallBackSuccess implements CallBackSuccess{

      @Override
      public void sysUserSuccess(boolean success) {

      }

      @Override
      public void setProgressbar(String info) {

      }
  }

}

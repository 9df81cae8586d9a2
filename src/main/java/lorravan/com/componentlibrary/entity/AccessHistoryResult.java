/*
 * Holds a log string with num and count values, all kept as strings and reached only through plain
 * getters and setters.
 */
package lorravan.com.componentlibrary.entity;

public class AccessHistoryResult {

  private String log;

  private String num;

  private String count;

  public void setLog(String log) {
    this.log = log;
  }

  public String getLog() {
    return log;
  }

  public void setNum(String num) {
    this.num = num;
  }

  public String getNum() {
    return num;
  }

  public void setCount(String count) {
    this.count = count;
  }

  public String getCount() {
    return count;
  }

}

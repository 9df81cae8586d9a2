/*
 * Holds a company name, a day count and an end Date. The setter stores the Date reference itself,
 * so a caller that mutates it afterwards changes this object too.
 */
package lorravan.com.qike.enity;

import java.util.Date;

public class OrderInfo {

    private String companyName;
    /**
     * Kept independently of orderEndTime; nothing here derives one value from the other.
     */
    private int surplusDayNum;
    private Date orderEndTime;

    public String getCompanyName() {
        return companyName;
    }

    public void setCompanyName(String companyName) {
        this.companyName = companyName;
    }

    public int getSurplusDayNum() {
        return surplusDayNum;
    }

    public void setSurplusDayNum(int surplusDayNum) {
        this.surplusDayNum = surplusDayNum;
    }

    public Date getOrderEndTime() {
        return orderEndTime;
    }

    public void setOrderEndTime(Date orderEndTime) {
        this.orderEndTime = orderEndTime;
    }
}

/*
 * Plain bean with a getter and setter for each field, so a JSON library can fill it by property
 * name; code is held as text, unlike the int code in UserInfoRoot.
 */
package lorravan.com.qike.enity;

/**
 * /api/company/order/info 的返回，code 为字符串 "200" 时 data 是订单信息
 */
public class OrderInfoRes {
    private String code;
    private String message;
    private OrderInfo data;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public OrderInfo getData() {
        return data;
    }

    public void setData(OrderInfo data) {
        this.data = data;
    }
}

/*
 * Wraps the create-order response: code and message report the outcome, and data carries the
 * payment parameters as a PayOrderInfo.
 */
package lorravan.com.qike.enity;

/**
 * /api/aicustomers/pay/create-order/app 的返回
 */
public class PayOrderInfoRes {
    private String code;
    private String message;
    private PayOrderInfo data;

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

    public PayOrderInfo getData() {
        return data;
    }

    public void setData(PayOrderInfo data) {
        this.data = data;
    }
}

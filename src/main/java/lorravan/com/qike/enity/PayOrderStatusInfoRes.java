/*
 * Wraps the order status query: code and message give the outcome of the request, and data pairs
 * the merchant order number with its status text.
 */
package lorravan.com.qike.enity;

/**
 * /api/aicustomers/pay/query-order 的返回；data.status 为 "PAID" 表示已支付
 */
public class PayOrderStatusInfoRes {
    private String code;
    private String message;
    private PayOrderStatus data;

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

    public PayOrderStatus getData() {
        return data;
    }

    public void setData(PayOrderStatus data) {
        this.data = data;
    }

    /**
     * Static, so it can be created without an outer instance; status is held as a string and
     * compared as text.
     */
    public static class PayOrderStatus {
        private String outTradeNo;
        private String status;

        public String getOutTradeNo() {
            return outTradeNo;
        }

        public void setOutTradeNo(String outTradeNo) {
            this.outTradeNo = outTradeNo;
        }

        public String getStatus() {
            return status;
        }

        public void setStatus(String status) {
            this.status = status;
        }
    }
}

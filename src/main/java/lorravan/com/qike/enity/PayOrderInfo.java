/*
 * Holds the payment parameters returned after placing an order, with a getter and setter for each
 * field for JSON binding.
 */
package lorravan.com.qike.enity;

/**
 * 下单后返回的微信支付参数
 */
public class PayOrderInfo {
    private String appId;
    private String mchId;
    private String payResp;
    private String nonceStr;
    /**
     * Boxed Long, so a missing timestamp stays null instead of becoming 0.
     */
    private Long timestamp;
    private String sign;
    /**
     * Merchant-side order number; the status response in PayOrderStatusInfoRes carries a field
     * with the same name.
     */
    private String outTradeNo;

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getMchId() {
        return mchId;
    }

    public void setMchId(String mchId) {
        this.mchId = mchId;
    }

    /** 预支付交易会话 id */
    public String getPayResp() {
        return payResp;
    }

    public void setPayResp(String payResp) {
        this.payResp = payResp;
    }

    public String getNonceStr() {
        return nonceStr;
    }

    public void setNonceStr(String nonceStr) {
        this.nonceStr = nonceStr;
    }

    public Long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(Long timestamp) {
        this.timestamp = timestamp;
    }

    public String getSign() {
        return sign;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }

    public String getOutTradeNo() {
        return outTradeNo;
    }

    public void setOutTradeNo(String outTradeNo) {
        this.outTradeNo = outTradeNo;
    }
}

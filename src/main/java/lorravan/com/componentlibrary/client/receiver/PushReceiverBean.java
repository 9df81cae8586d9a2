/*
 * Holds two plain beans for push handling: the incoming business push and the receipt sent back
 * for it. Both use public fields for direct JSON mapping.
 */
package lorravan.com.componentlibrary.client.receiver;

import com.alibaba.fastjson.JSONObject;

/**
 * 推送消息和推送回执的数据
 */
public class PushReceiverBean {

    /**
     * 一条业务推送：push_code 为推送类型，push_info 为 JSON 文本，解析后放进 mPush
     */
    public static class ReceiverBean {
        public String push_id;
        public String push_code;
        public String comp_code;
        public String push_title;
        public String push_info;
        public int is_need_receipt;
        public int is_need_alert;
        /**
         * Transient, so serializers that honor the modifier leave it out; push_info keeps the text
         * form.
         */
        public transient JSONObject mPush;
    }

    /**
     * 回执：哪条推送已被哪个用户收到
     */
    public static class RequestReceiptBean {
        public String push_id;
        public String user_id;
    }
}

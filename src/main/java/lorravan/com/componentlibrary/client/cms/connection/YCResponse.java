/*
 * Plain bean for one answer within a batched response. It carries the interface it answers, a
 * status code, a message and the payload as JSON text that the caller must decode.
 */
package lorravan.com.componentlibrary.client.cms.connection;

/**
 * 批量请求中一个接口的返回：interfaceName 对应请求的接口名，code 为 1 表示成功，data 为 JSON 文本
 */
public class YCResponse {
    private String interfaceName;
    private int code;
    private String message;
    private String data;

    public String getInterfaceName() {
        return interfaceName;
    }

    public void setInterfaceName(String interfaceName) {
        this.interfaceName = interfaceName;
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }
}

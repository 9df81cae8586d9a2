package lorravan.com.componentlibrary.entity;

/**
 * Answer of the credit-code lookup made after a scan; data is the client to open.
 */
public class Client {

    private String data;

    public String getData() {
        return data;
    }
}

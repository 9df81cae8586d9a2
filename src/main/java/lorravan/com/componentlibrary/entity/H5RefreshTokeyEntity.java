/*
 * Response envelope whose result is an H5RefreshTokenResult.
 */
package lorravan.com.componentlibrary.entity;

public class H5RefreshTokeyEntity {

    public int code;
    public String debugMsg;
    public String message;
    public H5RefreshTokenResult result;

    /**
     * result is printed with Object's default toString, because H5RefreshTokenResult does not
     * override it, so only its class name and hash code appear.
     */
    @Override
    public String toString() {
        return "H5RefreshTokeyEntity{" +
                "code=" + code +
                ", debugMsg='" + debugMsg + '\'' +
                ", message='" + message + '\'' +
                ", result=" + result +
                '}';
    }
}

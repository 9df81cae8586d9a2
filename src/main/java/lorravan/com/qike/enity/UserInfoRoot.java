/*
 * Wraps the user-info response: an int code, a message and a result object whose only field is the
 * QKUser.
 */
package lorravan.com.qike.enity;

/**
 * user/getInfo 的返回
 */
public class UserInfoRoot {
    private int code;
    private String message;
    private UserInfoResult result;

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

    public UserInfoResult getResult() {
        return result;
    }

    public void setResult(UserInfoResult result) {
        this.result = result;
    }

    public static class UserInfoResult {
        private QKUser QKUser;

        public QKUser getQKUser() {
            return QKUser;
        }

        public void setQKUser(QKUser QKUser) {
            this.QKUser = QKUser;
        }
    }
}

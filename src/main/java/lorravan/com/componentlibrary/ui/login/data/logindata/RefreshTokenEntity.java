package lorravan.com.componentlibrary.ui.login.data.logindata;

public class RefreshTokenEntity {
    /**
     * code : 200
     * message : 操作成功
     * debugMsg : null
     * result : {"accessToken":"xx","refreshToken":"xx"}
     */
    public int code;
    public String message;
    public String debugMsg;
    /**
     * Holds the access and refresh token pair from the response.
     */
    public RefreshTokenResult result;
}

package lorravan.com.componentlibrary.ui.login.data.logindata;

/**
 * Carries an access token and refresh token pair as public fields.
 */
public class RefreshTokenResult {
    /**
     * accessToken : xx
     * refreshToken : xx
     */
    public String accessToken;
    public String refreshToken;
}

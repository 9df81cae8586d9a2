package lorravan.com.componentlibrary.ui.login.data.logindata;

import java.io.Serializable;

/**
 * 登录用信息对象<br>
 * 该信息对象被用于登录逻辑
 */
public class LoginInfo implements Serializable {

	/**
	 * 版本ID号
	 */
	private static final long serialVersionUID = -7682122215486146655L;
	/**
	 * 组织ID
	 */
	public String groupCorpId;
	/**
	 * 用户名称
	 */
	public String loginName;
	/**
	 * 登录密码
	 */
	public String loginPassword;

}

package com.welbefen.yrrcb.safekeyboard;

import com.cfca.mobile.sipedit.SipEditText;

public class SipEditTextUtil {

	/**
	 * 	Description:设置输入密码的SipEditText<br/> 
	 * 	@param sipEditText(SipEditText对象)
	 * 	@param isEncryptData(是否加密输入数据)
	 * 	@param isNumberOnly(数字键盘还是带数字和字母的键盘)
	 * 	@param isNumDisorder(3 * 4数字乱序键盘 )
	 */
	public static void initSipEditText(SipEditText sipEditText, boolean isEncryptData,
			boolean isNumberOnly,boolean isNumDisorder){
		//服务器端随机数RS
		sipEditText.setServerRandom(DecryptUtil.SERVER_RANDOM);
		//是否加密数据
		sipEditText.setEncryptState(isEncryptData);
		//加密算法
		sipEditText.setCipherType(DecryptUtil.CIPER_TYPE_RSA);
		//输出密文类型
		sipEditText.setOutputValueType(DecryptUtil.OUTPUT_TYPE_ENCRY);
		//最大长度
		sipEditText.setPasswordMaxLength(20);
		//最小长度
		sipEditText.setPasswordMinLength(0);
		//键盘类别
		sipEditText.setSipKeyBoardType(isNumberOnly? 1 : 0);
		//不显示最后输入的字符
		sipEditText.setLastCharacterShown(false);
		//是否动画显示
		sipEditText.setKeyAnimation(true);
		//是否有声音
		sipEditText.setHasButtonClickSound(false);
		//是否乱序
		sipEditText.setKeyBoardDisorder(isNumDisorder);
		//是否隐藏
		sipEditText.setOutSideDisappear(false);
	}
}

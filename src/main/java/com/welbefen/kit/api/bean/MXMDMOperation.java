/*
 * Serializable settings holder: a flat set of private String, int and boolean fields, each reached
 * only through its own getter and setter, with no validation, conversion or logic linking one
 * field to another. Values are stored exactly as given, so any range or meaning an int or String
 * carries has to be enforced by whoever fills or reads the object. Every field starts at the Java
 * default (null, 0 or false) except pwdRetry. A fresh instance is therefore empty and is filled
 * through setters, in any order.
 */
package com.welbefen.kit.api.bean;

import java.io.Serializable;

/**
 * Because the class uses the default serial form, adding, removing, renaming or retyping a field
 * changes what previously serialized instances can be read back into.
 */
public class MXMDMOperation implements Serializable {
	/**
	 * GPSLimit is the only *Limit field typed String, while every other limit here is an int. Code
	 * reading them together has to treat this one as text and handle null, its value until the
	 * setter runs.
	 */
	private String GPSLimit;
	/**
	 * All VPN settings are Strings, VPNPort included, so the port is kept unparsed and nothing
	 * here checks that it is numeric.
	 */
	private String VPNAccount;

	private String VPNAddress;

	private String VPNDnsAddress;

	private String VPNName;

	private String VPNPort;

	private String VPNSharedSecret;

	private String VPNType;

	/**
	 * The int options have no range check. Each setter accepts any int, negatives included.
	 */
	private int WIFIAutojoin;

	private int WIFIHideNetwork;

	private int WIFILimit;

	private String WIFISSID;

	private String WIFIpwd;

	private int WIFItype;

	private int appOpenFileLimit;

	private int bluetoothLimit;

	private int cammelLimit;

	/**
	 * The four *_is_enable booleans default to false and are set independently of the option
	 * fields they sit beside. An option can therefore hold a value while its enable flag is still
	 * false.
	 */
	private boolean device_is_enable;

	private int mobileNetworkLimit;

	private int pwdHistory;

	private int pwdIntegrLength;

	private int pwdLenth;

	private int pwdNeedIntegrAndStr;

	/**
	 * pwdRetry alone starts at Integer.MAX_VALUE instead of 0. An instance whose setPwdRetry was
	 * never called reports the largest int here.
	 */
	private int pwdRetry = Integer.MAX_VALUE;
	private int pwdStrLength;
	private int pwdStrongerLevel;
	private int pwdSymbolLength;
	private boolean pwd_is_enable;
	private int screenCaptureLimit;

	private int touchIdLockLimit;

	private int videoConferencingLimit;

	private boolean vpn_is_enable;

	private boolean wifi_is_enable;

	/**
	 * This is the only constructor and it sets nothing, so every instance starts with the defaults
	 * above.
	 */
	public MXMDMOperation() {
	}

	public int getAppOpenFileLimit() {
		return this.appOpenFileLimit;
	}

	public int getBluetoothLimit() {
		return this.bluetoothLimit;
	}

	public int getCammelLimit() {
		return this.cammelLimit;
	}

	public String getGPSLimit() {
		return this.GPSLimit;
	}

	public int getMobileNetworkLimit() {
		return this.mobileNetworkLimit;
	}

	public int getPwdHistory() {
		return pwdHistory;
	}

	public int getPwdIntegrLength() {
		return pwdIntegrLength;
	}

	public int getPwdLenth() {
		return this.pwdLenth;
	}

	public int getPwdNeedIntegrAndStr() {
		return pwdNeedIntegrAndStr;
	}

	public int getPwdRetry() {
		return this.pwdRetry;
	}

	public int getPwdStrLength() {
		return pwdStrLength;
	}

	public int getPwdStrongerLevel() {
		return pwdStrongerLevel;
	}

	public int getPwdSymbolLength() {
		return pwdSymbolLength;
	}

	public int getScreenCaptureLimit() {
		return this.screenCaptureLimit;
	}

	public int getTouchIdLockLimit() {
		return this.touchIdLockLimit;
	}

	public int getVideoConferencingLimit() {
		return this.videoConferencingLimit;
	}

	public String getVPNAccount() {
		return this.VPNAccount;
	}

	public String getVPNAddress() {
		return this.VPNAddress;
	}

	public String getVPNDnsAddress() {
		return VPNDnsAddress;
	}

	public String getVPNName() {
		return this.VPNName;
	}

	public String getVPNPort() {
		return VPNPort;
	}

	public String getVPNSharedSecret() {
		return VPNSharedSecret;
	}

	public String getVPNType() {
		return this.VPNType;
	}

	public int getWIFIAutojoin() {
		return this.WIFIAutojoin;
	}

	public int getWIFIHideNetwork() {
		return this.WIFIHideNetwork;
	}

	public int getWIFILimit() {
		return this.WIFILimit;
	}

	public String getWIFIpwd() {
		return this.WIFIpwd;
	}

	public String getWIFISSID() {
		return this.WIFISSID;
	}

	public int getWIFItype() {
		return this.WIFItype;
	}

	/**
	 * Boolean accessors use the is prefix and keep the underscores, so isVpn_is_enable pairs with
	 * setVpn_is_enable. Bean-style tools derive property names from accessor names, so renaming
	 * one changes the property it exposes.
	 */
	public boolean isDevice_is_enable() {
		return device_is_enable;
	}

	public boolean isPwd_is_enable() {
		return pwd_is_enable;
	}

	public boolean isVpn_is_enable() {
		return vpn_is_enable;
	}

	public boolean isWifi_is_enable() {
		return wifi_is_enable;
	}

	public void setAppOpenFileLimit(int appOpenFileLimit) {
		this.appOpenFileLimit = appOpenFileLimit;
	}

	public void setBluetoothLimit(int bluetoothLimit) {
		this.bluetoothLimit = bluetoothLimit;
	}

	public void setCammelLimit(int cammelLimit) {
		this.cammelLimit = cammelLimit;
	}

	public void setDevice_is_enable(boolean device_is_enable) {
		this.device_is_enable = device_is_enable;
	}

	public void setGPSLimit(String GPSLimit) {
		this.GPSLimit = GPSLimit;
	}

	public void setMobileNetworkLimit(int mobileNetworkLimit) {
		this.mobileNetworkLimit = mobileNetworkLimit;
	}

	public void setPwd_is_enable(boolean pwd_is_enable) {
		this.pwd_is_enable = pwd_is_enable;
	}

	public void setPwdHistory(int pwdHistory) {
		this.pwdHistory = pwdHistory;
	}

	public void setPwdIntegrLength(int pwdIntegrLength) {
		this.pwdIntegrLength = pwdIntegrLength;
	}

	public void setPwdLenth(int pwdLenth) {
		this.pwdLenth = pwdLenth;
	}

	public void setPwdNeedIntegrAndStr(int pwdNeedIntegrAndStr) {
		this.pwdNeedIntegrAndStr = pwdNeedIntegrAndStr;
	}

	/**
	 * Passing 0 or a negative value replaces the Integer.MAX_VALUE default without any check.
	 */
	public void setPwdRetry(int pwdRetry) {
		this.pwdRetry = pwdRetry;
	}

	public void setPwdStrLength(int pwdStrLength) {
		this.pwdStrLength = pwdStrLength;
	}

	public void setPwdStrongerLevel(int pwdStrongerLevel) {
		this.pwdStrongerLevel = pwdStrongerLevel;
	}

	public void setPwdSymbolLength(int pwdSymbolLength) {
		this.pwdSymbolLength = pwdSymbolLength;
	}

	public void setScreenCaptureLimit(int screenCaptureLimit) {
		this.screenCaptureLimit = screenCaptureLimit;
	}

	public void setTouchIdLockLimit(int touchIdLockLimit) {
		this.touchIdLockLimit = touchIdLockLimit;
	}

	public void setVideoConferencingLimit(int videoConferencingLimit) {
		this.videoConferencingLimit = videoConferencingLimit;
	}

	public void setVPNAccount(String VPNAccount) {
		this.VPNAccount = VPNAccount;
	}

	public void setVPNAddress(String VPNAddress) {
		this.VPNAddress = VPNAddress;
	}

	public void setVPNDnsAddress(String VPNDnsAddress) {
		this.VPNDnsAddress = VPNDnsAddress;
	}

	public void setVPNName(String VPNName) {
		this.VPNName = VPNName;
	}

	public void setVPNPort(String VPNPort) {
		this.VPNPort = VPNPort;
	}

	public void setVPNSharedSecret(String VPNSharedSecret) {
		this.VPNSharedSecret = VPNSharedSecret;
	}

	public void setVPNType(String VPNType) {
		this.VPNType = VPNType;
	}

	public void setVpn_is_enable(boolean vpn_is_enable) {
		this.vpn_is_enable = vpn_is_enable;
	}

	public void setWifi_is_enable(boolean wifi_is_enable) {
		this.wifi_is_enable = wifi_is_enable;
	}

	public void setWIFIAutojoin(int WIFIAutojoin) {
		this.WIFIAutojoin = WIFIAutojoin;
	}

	public void setWIFIHideNetwork(int WIFIHideNetwork) {
		this.WIFIHideNetwork = WIFIHideNetwork;
	}

	public void setWIFILimit(int WIFILimit) {
		this.WIFILimit = WIFILimit;
	}

	public void setWIFIpwd(String WIFIpwd) {
		this.WIFIpwd = WIFIpwd;
	}

	public void setWIFISSID(String WIFISSID) {
		this.WIFISSID = WIFISSID;
	}

	public void setWIFItype(int WIFItype) {
		this.WIFItype = WIFItype;
	}
}

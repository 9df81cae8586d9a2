/*
 * Plain stand-in for the CFCA secure keyboard's input result (com.cfca.mobile.sipedit).
 */
package com.cfca.mobile.sipedit;

public class SipResult {
    private final String encryptRandomNum;
    private final String encryptInput;

    public SipResult(String encryptRandomNum, String encryptInput) {
        this.encryptRandomNum = encryptRandomNum;
        this.encryptInput = encryptInput;
    }

    public String getEncryptRandomNum() {
        return encryptRandomNum;
    }

    public String getEncryptInput() {
        return encryptInput;
    }
}

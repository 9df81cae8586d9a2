package com.welbefen.kit.api.bean;

/**
 * Result of the user's real-name check, stored per account.
 */
public class RealCheckInfo {

    private String certificateNo;

    public String getCertificateNo() {
        return certificateNo;
    }

    public void setCertificateNo(String certificateNo) {
        this.certificateNo = certificateNo;
    }
}

/*
 * Plain stand-in for the CFCA secure keyboard's error (com.cfca.mobile.log).
 */
package com.cfca.mobile.log;

public class CodeException extends Exception {
    public CodeException(String message) {
        super(message);
    }
}

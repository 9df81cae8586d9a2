/*
 * Plain EditText-based stand-in for the CFCA secure keyboard field (com.cfca.mobile.sipedit): a
 * password field on the system keyboard (digits only for keyboard type 1), limited to the maximum
 * length, every character hidden. It does no encryption: getEncryptData hands back the server random
 * as it was set and the typed text, or throws CodeException when the length is outside the minimum and
 * maximum. The settings that belong to the vendor's own keyboard (cipher and output type, key
 * animation, click sound, shuffled keys, closing on an outside touch) have nothing to act on here.
 */
package com.cfca.mobile.sipedit;

import android.content.Context;
import android.text.InputFilter;
import android.text.InputType;
import android.text.method.PasswordTransformationMethod;
import android.util.AttributeSet;
import android.widget.EditText;

import com.cfca.mobile.log.CodeException;

public class SipEditText extends EditText {
    private String serverRandom;
    private int maxLength = Integer.MAX_VALUE;
    private int minLength;

    public SipEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        setSipKeyBoardType(0);
    }

    public void setServerRandom(String serverRandom) {
        this.serverRandom = serverRandom;
    }

    public void setEncryptState(boolean encrypt) {
    }

    public void setCipherType(int type) {
    }

    public void setOutputValueType(int type) {
    }

    public void setPasswordMaxLength(int maxLength) {
        this.maxLength = maxLength;
        setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});
    }

    public void setPasswordMinLength(int minLength) {
        this.minLength = minLength;
    }

    /** 1: digits only; any other value: letters and digits. */
    public void setSipKeyBoardType(int type) {
        setInputType(type == 1 ? InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD
                : InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        setTransformationMethod(PasswordTransformationMethod.getInstance());
    }

    /** The system password field hides every character as typed. */
    public void setLastCharacterShown(boolean shown) {
    }

    public void setKeyAnimation(boolean animate) {
    }

    public void setHasButtonClickSound(boolean sound) {
    }

    public void setKeyBoardDisorder(boolean disorder) {
    }

    public void setOutSideDisappear(boolean disappear) {
    }

    public SipResult getEncryptData() throws CodeException {
        String input = getText() == null ? "" : getText().toString();
        if (input.length() < minLength || input.length() > maxLength) {
            throw new CodeException("input length " + input.length() + " is outside " + minLength + " to " + maxLength);
        }
        return new SipResult(serverRandom, input);
    }
}

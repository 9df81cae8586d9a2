package com.welbefen.kit.ui.widget.safeKeyboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import org.junit.Test;

public class EncryptDecryptUtilsTest {

    /** The same password typed twice is kept under different ciphertexts, and each reads back as typed. */
    @Test
    public void equalPasswordsEncryptDifferentlyAndReadBack() throws Exception {
        String first = EncryptDecryptUtils.encrypt("zs123456");
        String second = EncryptDecryptUtils.encrypt("zs123456");
        assertNotEquals(first, second);
        assertEquals("zs123456", EncryptDecryptUtils.decrypt(first));
        assertEquals("zs123456", EncryptDecryptUtils.decrypt(second));
    }
}

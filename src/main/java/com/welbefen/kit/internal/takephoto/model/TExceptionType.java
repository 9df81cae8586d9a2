/*
 * Each failure kind carries the message that is shown to the user in a toast.
 */
package com.welbefen.kit.internal.takephoto.model;

/**
 * Why taking a photo failed.
 */
public enum TExceptionType {
    TYPE_NO_CAMERA("No camera app to take the photo"),
    TYPE_WRITE_FAIL("The photo could not be saved");

    private final String stringValue;

    TExceptionType(String stringValue) {
        this.stringValue = stringValue;
    }

    public String getStringValue() {
        return stringValue;
    }
}

package com.welbefen.kit.exception;

public class MXException {
}

package com.welbefen.kit.api;

public class MXOperationManagerFactory {
}

package com.welbefen.kit.internal.core;

public class NotificationBuilder {
}

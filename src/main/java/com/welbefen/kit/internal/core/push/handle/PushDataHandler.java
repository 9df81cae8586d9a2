package com.welbefen.kit.internal.core.push.handle;

public interface PushDataHandler {
}

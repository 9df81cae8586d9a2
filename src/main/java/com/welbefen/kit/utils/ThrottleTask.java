package com.welbefen.kit.utils;

public abstract class ThrottleTask {
}

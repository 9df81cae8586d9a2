package com.welbefen.kit.permission.rom;

public class RomUtils {
}

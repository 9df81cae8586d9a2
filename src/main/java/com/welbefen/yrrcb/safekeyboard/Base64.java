package com.welbefen.yrrcb.safekeyboard;

public class Base64 {
}

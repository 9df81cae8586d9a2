package com.welbefen.kit.internal.third.grid;

public class DynamicGridView {
}

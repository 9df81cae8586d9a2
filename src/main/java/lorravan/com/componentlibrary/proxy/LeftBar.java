/*
 * Holds three drawable ids for one bar item and returns the one matching its style. getColor gives
 * the red drawable for RED, the blue one for BLUE, and the general one for any other value, null
 * included. stylesEnum is public and mutable, so the result follows later changes to it.
 */
package lorravan.com.componentlibrary.proxy;

import lorravan.com.componentlibrary.myEnum.StylesEnum;

/**
 * 侧边栏、底部栏一项的图标：通用、红色、蓝色三种风格各一张，按当前风格取用
 */
public class LeftBar {
    public StylesEnum stylesEnum;
    private final int drawableGeneral;
    private final int drawableRed;
    private final int drawableBlue;

    public LeftBar(StylesEnum stylesEnum, int drawableGeneral, int drawableRed, int drawableBlue) {
        this.stylesEnum = stylesEnum;
        this.drawableGeneral = drawableGeneral;
        this.drawableRed = drawableRed;
        this.drawableBlue = drawableBlue;
    }

    /**
     * 当前风格的图标
     */
    public int getColor() {
        if (stylesEnum == StylesEnum.RED) {
            return drawableRed;
        }
        return stylesEnum == StylesEnum.BLUE ? drawableBlue : drawableGeneral;
    }
}

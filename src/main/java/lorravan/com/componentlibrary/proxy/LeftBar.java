package lorravan.com.componentlibrary.proxy;

import lorravan.com.componentlibrary.myEnum.StylesEnum;

/**
 * 侧边栏或底部栏一项的外观：风格颜色和三张图(平常、选中、不可用)
 */
public class LeftBar {
    public StylesEnum stylesEnum;
    public int drawable;
    public int drawableSelected;
    public int drawableDisabled;

    public LeftBar(StylesEnum stylesEnum, int drawable, int drawableSelected, int drawableDisabled) {
        this.stylesEnum = stylesEnum;
        this.drawable = drawable;
        this.drawableSelected = drawableSelected;
        this.drawableDisabled = drawableDisabled;
    }
}

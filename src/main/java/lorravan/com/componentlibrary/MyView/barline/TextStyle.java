package lorravan.com.componentlibrary.MyView.barline;

/**
 * Text style of a watermark: colour (#RRGGBB), size in sp, alignment and weight ("bold" or
 * "normal").
 */
public class TextStyle {

    private String color = "#CCCCCC";
    private int fontSize = 30;
    private String align = "center";
    private String fontWeight = "normal";

    public String getColor() {
        return color;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public int getFontSize() {
        return fontSize;
    }

    public void setFontSize(int fontSize) {
        this.fontSize = fontSize;
    }

    public String getAlign() {
        return align;
    }

    public void setAlign(String align) {
        this.align = align;
    }

    public String getFontWeight() {
        return fontWeight;
    }
}

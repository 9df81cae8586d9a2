/*
 * A value holder for one tile: a background colour, a background image URL, text, a text alignment
 * and a descriptive object string.
 */
package lorravan.com.componentlibrary.entity;

public class Metro {
	/**
	 * Kept as a String here, while InfoRegion stores its background colour as an int.
	 */
	String BackColor;
	String BackGroundImageURL;
	String Text;
	int TextAlign;
	String AppDescObject;

	public String getBackColor() {
		return BackColor;
	}

	public void setBackColor(String backColor) {
		BackColor = backColor;
	}

	public String getBackGroundImageURL() {
		return BackGroundImageURL;
	}

	public void setBackGroundImageURL(String backGroundImageURL) {
		BackGroundImageURL = backGroundImageURL;
	}

	public String getText() {
		return Text;
	}

	public void setText(String text) {
		Text = text;
	}

	public int getTextAlign() {
		return TextAlign;
	}

	public void setTextAlign(int textAlign) {
		TextAlign = textAlign;
	}

	public String getAppDescObject() {
		return AppDescObject;
	}

	public void setAppDescObject(String appDescObject) {
		AppDescObject = appDescObject;
	}

}

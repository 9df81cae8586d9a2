/*
 * Plain data for a banner: display text, a background image URL, an integer text alignment and an
 * AppDescObject string, each with a getter and setter. The fields are package-private, so code in
 * the same package can also read them directly.
 */
package lorravan.com.componentlibrary.entity;

public class Banner {

  String Text;

  String BackGroundImageURL;

  int TextAlign;

  String AppDescObject;

  public String getText() {
    return Text;
  }

  public void setText(String text) {
    Text = text;
  }

  public String getBackGroundImageURL() {
    return BackGroundImageURL;
  }

  public void setBackGroundImageURL(String backGroundImageURL) {
    BackGroundImageURL = backGroundImageURL;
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

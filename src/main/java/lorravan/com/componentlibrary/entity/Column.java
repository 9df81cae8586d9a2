/*
 * Serializable column definition: id, header text, an int With, text alignment, visibility, a
 * DataField string and a type number, each with a plain getter and setter.
 */
package lorravan.com.componentlibrary.entity;

import java.io.Serializable;

public class Column implements Serializable{

  String ID;

  String Text;

  int With;

  int TextAlign;

  /**
   * Defaults to false, so isVisible returns false until setVisible(true) is called.
   */
  boolean Visible;

  String DataField;

  int Type;

  public String getID() {
    return ID;
  }

  public void setID(String iD) {
    ID = iD;
  }

  public String getText() {
    return Text;
  }

  public void setText(String text) {
    Text = text;
  }

  public int getWith() {
    return With;
  }

  public void setWith(int with) {
    With = with;
  }

  public int getTextAlign() {
    return TextAlign;
  }

  public void setTextAlign(int textAlign) {
    TextAlign = textAlign;
  }

  public boolean isVisible() {
    return Visible;
  }

  public void setVisible(boolean visible) {
    Visible = visible;
  }

  public String getDataField() {
    return DataField;
  }

  public void setDataField(String dataField) {
    DataField = dataField;
  }

  public int getType() {
    return Type;
  }

  public void setType(int type) {
    Type = type;
  }

}

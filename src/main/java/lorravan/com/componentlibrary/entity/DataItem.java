/*
 * Data for one item: an id, a chart colour and a text colour as ints, a text font name, a
 * description, a data value string and an array of ValueItems. Each field sits behind a plain
 * getter and setter.
 */
package lorravan.com.componentlibrary.entity;

public class DataItem {

  String ID;

  int ChartColor;

  String TextFont;

  int TextColor;

  String Des;

  String DataValue;

  ValueItems[] valueItems;

  public String getID() {
    return ID;
  }

  public void setID(String iD) {
    ID = iD;
  }

  public int getChartColor() {
    return ChartColor;
  }

  public void setChartColor(int chartColor) {
    ChartColor = chartColor;
  }

  public String getTextFont() {
    return TextFont;
  }

  public void setTextFont(String textFont) {
    TextFont = textFont;
  }

  public int getTextColor() {
    return TextColor;
  }

  public void setTextColor(int textColor) {
    TextColor = textColor;
  }

  public String getDes() {
    return Des;
  }

  public void setDes(String des) {
    Des = des;
  }

  public String getDataValue() {
    return DataValue;
  }

  public void setDataValue(String dataValue) {
    DataValue = dataValue;
  }

  /**
   * Returns the stored array itself, so changes made to its elements show up in this item.
   */
  public ValueItems[] getValueItems() {
    return valueItems;
  }

  public void setValueItems(ValueItems[] valueItems) {
    this.valueItems = valueItems;
  }

}

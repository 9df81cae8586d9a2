/*
 * A plain value holder for one item: an id, a numeric value, a data value string, chart and text
 * colours, a font name and a description.
 */
package lorravan.com.componentlibrary.entity;

public class Item {
	/**
	 * The fields are package-private, so classes in the same package can set them without the
	 * setters.
	 */
	int ChartColor;
	String ID;
	int ItemValue;
	String DataValue;
	String TextFont;
	int TextColor;
	String Des;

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

	public int getItemValue() {
		return ItemValue;
	}

	public void setItemValue(int itemValue) {
		ItemValue = itemValue;
	}

	public String getDataValue() {
		return DataValue;
	}

	public void setDataValue(String dataValue) {
		DataValue = dataValue;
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

}

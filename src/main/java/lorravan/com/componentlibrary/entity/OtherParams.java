/*
 * Holds the names of the home, colour and font styles in use, each as a String with a getter and a
 * setter.
 */
package lorravan.com.componentlibrary.entity;

public class OtherParams {
	private String using_home_style;
	private String using_color_style;

	public String getUsing_home_style() {
		return using_home_style;
	}

	public void setUsing_home_style(String using_home_style) {
		this.using_home_style = using_home_style;
	}

	public String getUsing_color_style() {
		return using_color_style;
	}

	public void setUsing_color_style(String using_color_style) {
		this.using_color_style = using_color_style;
	}

	public String getUsing_font_style() {
		return using_font_style;
	}

	public void setUsing_font_style(String using_font_style) {
		this.using_font_style = using_font_style;
	}

	/**
	 * Declared after its accessors. Where a field is declared in the class does not change its
	 * behaviour.
	 */
	private String using_font_style;
}

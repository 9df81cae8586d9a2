/*
 * Holds a page description with banners, a column count, a background image URL and a
 * two-dimensional grid of tiles. The page can be filled from JSON with fastjson.
 */
package lorravan.com.componentlibrary.entity;

import com.alibaba.fastjson.JSON;

public class PageResult {
    Banner[] BannerItems;
    int ColumnCount;
    String BackGroundImageURL;
    Metro[][] MetroItems;

	/**
	 * fastjson parses the text into a temporary PageResult, and the four fields are then copied
	 * onto this object. Fields missing from the JSON overwrite the current values with null or 0.
	 * Parse errors from fastjson go to the caller through the declared Exception.
	 */
	public void parseJson(String json) throws Exception {
		PageResult pageresult = JSON.parseObject(json, PageResult.class);
		this.BannerItems = pageresult.BannerItems;
		this.ColumnCount = pageresult.ColumnCount;
		this.BackGroundImageURL = pageresult.BackGroundImageURL;
		this.MetroItems = pageresult.MetroItems;
	}

	public Banner[] getBannerItems() {
		return BannerItems;
	}

	public void setBannerItems(Banner[] bannerItems) {
		BannerItems = bannerItems;
	}

	public int getColumnCount() {
		return ColumnCount;
	}

	public void setColumnCount(int columnCount) {
		ColumnCount = columnCount;
	}

	public String getBackGroundImageURL() {
		return BackGroundImageURL;
	}

	public void setBackGroundImageURL(String backGroundImageURL) {
		BackGroundImageURL = backGroundImageURL;
	}

	/**
	 * The outer array and each inner array can differ in length. Nothing here ties them to
	 * ColumnCount.
	 */
	public Metro[][] getMetroItems() {
		return MetroItems;
	}

	public void setMetroItems(Metro[][] metroItems) {
		MetroItems = metroItems;
	}

}

/*
 * Serializable value holder for a favorite entry with an fid, an stcd string and an order number,
 * read and written through getters and setters.
 */
package lorravan.com.componentlibrary.client.cms.connection;

import java.io.Serializable;

public class FavoriteObject implements Serializable {

	/**
	 * Fixed so that instances serialized earlier stay readable while the fields stay compatible.
	 */
	private static final long serialVersionUID = 3932090672485657970L;

	Integer orderNumber;
	Integer fid;
	String stcd;

	public FavoriteObject() {

	}

	/**
	 * orderNumber stays null here; the fields are boxed Integers, so the no-argument constructor
	 * leaves every field null.
	 */
	public FavoriteObject(int fid, String stcd) {

		this.fid = fid;
		this.stcd = stcd;
	}

	public String getStcd() {
		return stcd;
	}

	public void setStcd(String stcd) {
		this.stcd = stcd;
	}

	public Integer getFid() {
		return fid;
	}

	public void setFid(Integer fid) {
		this.fid = fid;
	}

	public Integer getOrderNumber() {
		return orderNumber;
	}

	public void setOrderNumber(Integer orderNumber) {
		this.orderNumber = orderNumber;
	}

}

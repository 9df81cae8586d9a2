/*
 * Serializable bean with four string fields and plain getters and setters, no logic.
 */
package lorravan.com.componentlibrary.client.cms.Model;

import java.io.Serializable;

public class AreaRainModel implements Serializable {
	private static final long serialVersionUID = 6762614125698302166L;
	private String SJFQ;
	private String QYMZ;
	private String QYID;
	private String QYQZ;
	public String getSJFQ() {
		return SJFQ;
	}
	public void setSJFQ(String sJFQ) {
		SJFQ = sJFQ;
	}
	public String getQYMZ() {
		return QYMZ;
	}
	public void setQYMZ(String qYMZ) {
		QYMZ = qYMZ;
	}
	public String getQYID() {
		return QYID;
	}
	public void setQYID(String qYID) {
		QYID = qYID;
	}
	public String getQYQZ() {
		return QYQZ;
	}
	public void setQYQZ(String qYQZ) {
		QYQZ = qYQZ;
	}
	
}

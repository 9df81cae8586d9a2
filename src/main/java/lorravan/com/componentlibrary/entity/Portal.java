/*
 * Holds a portal's id, code, name and description as Strings, each with a getter and a setter.
 */
package lorravan.com.componentlibrary.entity;

public class Portal {
	private String portalCode;
	private String portalDesc;

	public void setPortalDesc(String portalDesc) {
		this.portalDesc = portalDesc;
	}

	public String getPortalDesc() {
		return this.portalDesc;
	}

	public void setPortalName(String portalName) {
		this.portalName = portalName;
	}

	public String getPortalName() {
		return this.portalName;
	}

	/**
	 * These fields are declared after some of their accessors. Every field of the class is still
	 * private and reached only through the setters and getters.
	 */
	private String portalName;
	private String portalId;

	public void setPortalId(String portalId) {
		this.portalId = portalId;
	}

	public String getPortalId() {
		return this.portalId;
	}

	public void setPortalCode(String portalCode) {
		this.portalCode = portalCode;
	}

	public String getPortalCode() {
		return this.portalCode;
	}

}

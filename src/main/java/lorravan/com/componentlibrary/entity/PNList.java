/*
 * Carries one portal paired with the network it belongs to, all as public strings readable
 * directly or through getters.
 */
package lorravan.com.componentlibrary.entity;

import java.io.Serializable;

/**
 * A portal (and its chat network) that the user may enter.
 */
public class PNList implements Serializable {

    public String portalId;
    public String portalName;
    /**
     * These ids are stored as given, with no check that they agree with networkName or
     * networkCode.
     */
    public String mxAppid;
    public String mxNetworkId;
    public String networkName;
    public String networkCode;

    public String getPortalId() {
        return portalId;
    }

    public String getPortalName() {
        return portalName;
    }

    public String getMxAppid() {
        return mxAppid;
    }

    public String getMxNetworkId() {
        return mxNetworkId;
    }

    public String getNetworkName() {
        return networkName;
    }

    public String getNetworkCode() {
        return networkCode;
    }
}

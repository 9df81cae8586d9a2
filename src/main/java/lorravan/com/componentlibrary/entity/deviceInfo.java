/*
 * Serializable device description made only of public String fields; even flags such as
 * hasBluetooth are text, not booleans.
 */
package lorravan.com.componentlibrary.entity;

import java.io.Serializable;

public class deviceInfo implements Serializable {
    public String deviceModel;
    public String deviceProductor;
    public String deviceSn;
    public String devRam;
    public String networkingMode;
    public String hasInfraRed;
    public String hasBluetooth;
    public String screenResolution;
    public String gmsRange;
}

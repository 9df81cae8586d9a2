/*
 * Wraps the list of DeviceUserListResultItem entries; the list stays null unless something assigns
 * it.
 */
package lorravan.com.componentlibrary.entity;

import java.io.Serializable;
import java.util.ArrayList;

public class DeviceUserListResult implements Serializable {
    public ArrayList<DeviceUserListResultItem> dcUserDeviceBindList;
}

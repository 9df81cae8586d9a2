/*
 * Serializable request holding a user id and a group corp id.
 */
package lorravan.com.componentlibrary.entity;

import java.io.Serializable;

public class DeviceSafeConfigRequest implements Serializable {
    public String userId;
    public String groupCorpId;
}

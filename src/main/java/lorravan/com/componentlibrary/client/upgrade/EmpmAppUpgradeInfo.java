/*
 * Plain bean for the update-check reply, with public fields for direct JSON mapping.
 */
package lorravan.com.componentlibrary.client.upgrade;

import com.welbefen.kit.internal.common.bean.AppUpgradeInfo;

/**
 * appclientversion/hasnewappversion 的返回；没有新版本时 result 为空
 */
public class EmpmAppUpgradeInfo {
    public int code;
    public String message;
    public AppUpgradeInfo result;
}

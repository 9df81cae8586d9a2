/*
 * Request body for saving shortcuts: a shortcut string plus a context object.
 */
package lorravan.com.componentlibrary.ui.appcenter.data;

import lorravan.com.componentlibrary.api.OAConText;

public class OcuSaveEntity {
    public String Shortoucs;
    public OAConText Context;
}

/*
 * Declares nothing but its serialVersionUID, so its instances carry no data.
 */
package com.welbefen.kit.internal.common.bean;

import java.io.Serializable;

public class LicensedModules implements Serializable {

    private static final long serialVersionUID = 1L;

}

/*
 * A notification record that adds no fields to AbstractPO and only fixes its own serialVersionUID.
 */
package com.welbefen.kit.internal.common.bean;

public class WBNotificationPO extends AbstractPO {

    private static final long serialVersionUID = 1L;

}

/*
 * Describes one field of the address-book card template. It holds a label, field name, protect
 * mode and secret flag as text, a display order, an active flag kept as an int, whether the field
 * may be edited, and an action code. All values are read-only here. The class is Serializable and
 * travels inside SYS_User as mTD_User.
 */
package lorravan.com.componentlibrary.entity;

import java.io.Serializable;

/**
 * A field of the address-book card template (its label, order and whether it may be edited).
 */
public class TD_User implements Serializable {

    private String disLabel;
    private String fieldName;
    private String protect_mode;
    private String secretFlag;
    private int disOrder;
    private int isActive;
    private boolean enabledEdit;
    private int action;

    public String getDisLabel() {
        return disLabel;
    }

    public String getFieldName() {
        return fieldName;
    }

    public String getProtect_mode() {
        return protect_mode;
    }

    public String getSecretFlag() {
        return secretFlag;
    }

    public int getDisOrder() {
        return disOrder;
    }

    public int getIsActive() {
        return isActive;
    }

    public int getAction() {
        return action;
    }

    public boolean isEnabledEdit() {
        return enabledEdit;
    }
}

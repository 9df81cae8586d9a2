/*
 * Serializable request holder with three String ids, each public and also reachable through a
 * getter and setter. cis_id is a String here but a Long in EmpCisInfo, so moving a value between
 * the two needs a conversion.
 */
package lorravan.com.componentlibrary.entity;

import java.io.Serializable;

public class EmpCisparameter  implements Serializable{
    public String portal_id ;
    public String cis_id;
    public String user_id;


    public String getUser_id() {
        return user_id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public String getPortal_id() {
        return portal_id;
    }

    public void setPortal_id(String portal_id) {
        this.portal_id = portal_id;
    }

    public String getCis_id() {
        return cis_id;
    }

    public void setCis_id(String cis_id) {
        this.cis_id = cis_id;
    }
}

/*
 * Serializable bean for one account record tied to a cis entry. It holds account ids and names,
 * the cis code, name and numeric id, and status fields. Each field is public and also has a getter
 * and setter, so reading the field directly and calling the getter give the same value.
 */
package lorravan.com.componentlibrary.entity;

import java.io.Serializable;

public class EmpCisInfo implements Serializable {
    public  String account_id;
    public String cis_code;
    public String cis_name;
    public String user_id;
    public String account_name;
    public String account_login;
    public String status_msg;
    /**
     * cis_id is a boxed Long, so it is null until set and getCis_id can return null; unboxing a
     * null into a long throws NullPointerException.
     */
    public Long   cis_id;
    /**
     * status_flag and apply_type are primitive ints, so they read as 0 when never assigned.
     */
    public int    status_flag;
    public int    apply_type;


    /**
     * The accessors keep the snake_case field names, for example getAccount_id for account_id.
     */
    public String getAccount_id() {
        return account_id;
    }


    public void setAccount_id(String account_id) {
        this.account_id = account_id;
    }


    public Long getCis_id() {
        return cis_id;
    }

    public void setCis_id(Long cis_id) {
        this.cis_id = cis_id;
    }

    public int getStatus_flag() {
        return status_flag;
    }

    public void setStatus_flag(int status_flag) {
        this.status_flag = status_flag;
    }

    public String getCis_name() {
        return cis_name;
    }

    public void setCis_name(String cis_name) {
        this.cis_name = cis_name;
    }

    public String getUser_id() {
        return user_id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public String getCis_code() {
        return cis_code;
    }

    public void setCis_code(String cis_code) {
        this.cis_code = cis_code;
    }

    public String getAccount_name() {
        return account_name;
    }

    public void setAccount_name(String account_name) {
        this.account_name = account_name;
    }

    public String getAccount_login() {
        return account_login;
    }

    public void setAccount_login(String account_login) {
        this.account_login = account_login;
    }

    public String getStatus_msg() {
        return status_msg;
    }

    public void setStatus_msg(String status_msg) {
        this.status_msg = status_msg;
    }

    public int getApply_type() {
        return apply_type;
    }

    public void setApply_type(int apply_type) {
        this.apply_type = apply_type;
    }
}

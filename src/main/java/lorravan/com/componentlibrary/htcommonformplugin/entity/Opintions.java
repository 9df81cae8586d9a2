/*
 * Public-field record of one opinion: the author's ids and name, the opinion text and its save
 * time.
 */
package lorravan.com.componentlibrary.htcommonformplugin.entity;

import java.io.Serializable;

/**
 * 通用表单字段上已有的一条意见
 */
public class Opintions implements Serializable {
    public String UserID;
    public String LoginName;
    public String userName;
    public String opinionText;
    public String saveTime;
}

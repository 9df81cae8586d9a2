/*
 * Request naming an app, a schedule and a user; appId is a primitive long.
 */
package lorravan.com.componentlibrary.entity;

import java.io.Serializable;

public class SchusersCertainRequest implements Serializable {

    public long appId;
    public String schId;
    public String userId;

}

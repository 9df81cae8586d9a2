/*
 * Serializable holder of a group corp id, user id and portal id list.
 */
package lorravan.com.componentlibrary.homepage;

import java.io.Serializable;
import java.util.ArrayList;

public class RequestCountBean implements Serializable{

    public String groupCorpId;
    public String userId;
    public ArrayList<String> portalIdList;

}

/*
 * Serializable login account state: identities keyed by network id, the joined networks, and a map
 * from network id to the user id in that network. addNetworkInfo and removeNetworkInfo keep the
 * network list and that map in step. addUserIdentify records identities and tracks the main and
 * current identity.
 */
package com.welbefen.kit.internal.common.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UserAccount implements Serializable {

    private static final long    serialVersionUID  = 7286007667795187070L;

    private int                  account_id;
    private String               email;
    private String               login_name;
    private String               feedback_channel;
    /**
     * Keyed by String.valueOf(network id); one identity per network, so adding another for the
     * same network replaces it.
     */
    private Map<String, UserIdentity> identityMap       = new HashMap<String, UserIdentity>();
    private List<WBNetworkPO>    joined_networks   = new ArrayList<WBNetworkPO>();
    /**
     * Network id to with_user_id, both as strings; only addNetworkInfo and removeNetworkInfo keep
     * it matched to joined_networks, and the setters replace it wholesale.
     */
    private Map<String, String>  networkIdentifyMap = new HashMap<String, String>();
    /**
     * Id of the most recently added identity flagged as home user.
     */
    private int mainIdentityID;
    /**
     * Filled automatically only by the first home-user identity while it is still null; later home
     * identities do not replace it.
     */
    private UserIdentity currentIdentity;

    private int push_client_id;
    private String push_channel_id;

    public int getAccount_id() {
        return account_id;
    }

    public void setAccount_id(int account_id) {
        this.account_id = account_id;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getLogin_name() {
        return login_name;
    }

    public void setLogin_name(String login_name) {
        this.login_name = login_name;
    }

    public String getFeedback_channel() {
        return feedback_channel;
    }

    public void setFeedback_channel(String feedback_channel) {
        this.feedback_channel = feedback_channel;
    }

    public Map<String, UserIdentity> getIdentityMap() {
        return identityMap;
    }

    public void setIdentityMap(Map<String, UserIdentity> identityMap) {
        this.identityMap = identityMap;
    }

    public List<WBNetworkPO> getJoined_networks() {
        return joined_networks;
    }

    public void setJoined_networks(List<WBNetworkPO> joined_networks) {
        this.joined_networks = joined_networks;
    }

    public Map<String, String> getNetworkIdentifyMap() {
        return networkIdentifyMap;
    }

    public void setNetworkIdentifyMap(Map<String, String> networkIdentifyMap) {
        this.networkIdentifyMap = networkIdentifyMap;
    }

    public int getMainIdentityID() {
        return mainIdentityID;
    }

    public void setMainIdentityID(int mainIdentityID) {
        this.mainIdentityID = mainIdentityID;
    }

    public UserIdentity getCurrentIdentity() {
        return currentIdentity;
    }

    public void setCurrentIdentity(UserIdentity currentIdentity) {
        this.currentIdentity = currentIdentity;
    }

    public int getPush_client_id() {
        return push_client_id;
    }

    public void setPush_client_id(int push_client_id) {
        this.push_client_id = push_client_id;
    }

    public String getPush_channel_id() {
        return push_channel_id;
    }

    public void setPush_channel_id(String push_channel_id) {
        this.push_channel_id = push_channel_id;
    }

    /**
     * Null is ignored; the new entry goes to the end of the list, so re-adding a network moves it
     * to the end.
     */
    public void addNetworkInfo(WBNetworkPO networkPO) {
        if (networkPO != null) {
            removeNetworkInfo(networkPO.getId());//不论之前是否存在相同networkID的网络，都先移除之前的，再添加进去
            joined_networks.add(networkPO);
            //同时要修改networkID与userID的映射集合
            networkIdentifyMap.put(String.valueOf(networkPO.getId()), String.valueOf(networkPO.getWith_user_id()));
        }
    }

    /**
     * Iterates a copy because removing from joined_networks inside its own for-each would throw
     * ConcurrentModificationException. It removes every entry with the id, and the map entry is
     * removed even when no entry matched.
     */
    public void removeNetworkInfo(int networkId) {
        List<WBNetworkPO> copy = new ArrayList<WBNetworkPO>();
        copy.addAll(joined_networks);
        for (WBNetworkPO po : copy) {
            if (po.getId() == networkId) {
                joined_networks.remove(po);
            }
        }
        //同时需要修改networkID与userID的映射集合
        networkIdentifyMap.remove(String.valueOf(networkId));
    }

    /**
     * Identities without the home flag leave mainIdentityID and currentIdentity unchanged.
     */
    public void addUserIdentify(UserIdentity identity) {
        if (identity != null) {
            identityMap.put(String.valueOf(identity.getNetwork_id()), identity);
            if (identity.isHome_user()) {
                this.mainIdentityID = identity.getId();
                if (this.currentIdentity == null) {
                    this.currentIdentity = identity;
                }
            }
        }
    }

    /**
     * Does not touch mainIdentityID or currentIdentity, which may still refer to the removed
     * identity.
     */
    public void removeUserIdentify(int network_id) {
        identityMap.remove(String.valueOf(network_id));
    }

}

/*
 * Holds one identity of the user: profile, network and department fields, joined group ids,
 * display categories and a map of domains. Beyond plain accessors, getAvatar_url resolves relative
 * avatar paths against the configured server host while getAvatar_urlForDB returns the stored
 * text, addDomain inserts into the domain map keyed by the domain's id as a string, and
 * getCurrentGroup looks a group up in the MXCacheManager group cache, but only when its id is
 * listed in joined_groups.
 */
package com.welbefen.kit.internal.common.bean;

import com.welbefen.kit.MXKit;
import com.welbefen.kit.internal.common.cache.MXCacheManager;
import java.io.File;
import java.io.Serializable;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The user's identity in one network, parsed by UserInfoParser from the login and sync replies.
 */
public class UserIdentity implements Serializable {

    private static final long serialVersionUID = 1L;

    private int id;
    private String name;
    private int network_id;
    private String network_name;
    private String network_unique_name;
    private boolean external_network;
    private String avatar_url;
    private boolean admin;
    private String type;
    private boolean home_user;
    private int following_feed_unseen_count;
    private int dept_id;
    private String dept_code;
    private String dept_name;
    private String dept_ref_id;
    private String area_code;
    private String mobile;
    private String nick_name;
    private int default_domain_id;
    /**
     * Group ids as strings; getCurrentGroup matches them against String.valueOf of an int, so "42"
     * matches 42 but "042" or " 42" does not.
     */
    private List<String> joined_groups;
    private List<UserGroupCategory> displayGroupCategories;
    private List<String> displayGroups;
    /**
     * A LinkedHashMap, so iteration follows the order domains were first added; setDomainMap can
     * swap in any Map, or null, which addDomain later replaces with a new empty LinkedHashMap.
     */
    private Map<String, Domain> domainMap = new LinkedHashMap<String, Domain>();

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getNetwork_id() {
        return network_id;
    }

    public void setNetwork_id(int network_id) {
        this.network_id = network_id;
    }

    public String getNetwork_name() {
        return network_name;
    }

    public void setNetwork_name(String network_name) {
        this.network_name = network_name;
    }

    public String getNetwork_unique_name() {
        return network_unique_name;
    }

    public void setNetwork_unique_name(String network_unique_name) {
        this.network_unique_name = network_unique_name;
    }

    public boolean isExternal_network() {
        return external_network;
    }

    public void setExternal_network(boolean external_network) {
        this.external_network = external_network;
    }

    public void setAvatar_url(String avatar_url) {
        this.avatar_url = avatar_url;
    }

    public boolean isAdmin() {
        return admin;
    }

    public void setAdmin(boolean admin) {
        this.admin = admin;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public boolean isHome_user() {
        return home_user;
    }

    public void setHome_user(boolean home_user) {
        this.home_user = home_user;
    }

    public int getFollowing_feed_unseen_count() {
        return following_feed_unseen_count;
    }

    public void setFollowing_feed_unseen_count(int following_feed_unseen_count) {
        this.following_feed_unseen_count = following_feed_unseen_count;
    }

    public int getDept_id() {
        return dept_id;
    }

    public void setDept_id(int dept_id) {
        this.dept_id = dept_id;
    }

    public String getDept_code() {
        return dept_code;
    }

    public void setDept_code(String dept_code) {
        this.dept_code = dept_code;
    }

    public String getDept_name() {
        return dept_name;
    }

    public void setDept_name(String dept_name) {
        this.dept_name = dept_name;
    }

    public String getDept_ref_id() {
        return dept_ref_id;
    }

    public void setDept_ref_id(String dept_ref_id) {
        this.dept_ref_id = dept_ref_id;
    }

    public String getArea_code() {
        return area_code;
    }

    public void setArea_code(String area_code) {
        this.area_code = area_code;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getNick_name() {
        return nick_name;
    }

    public void setNick_name(String nick_name) {
        this.nick_name = nick_name;
    }

    public int getDefault_domain_id() {
        return default_domain_id;
    }

    public void setDefault_domain_id(int default_domain_id) {
        this.default_domain_id = default_domain_id;
    }

    public List<String> getJoined_groups() {
        return joined_groups;
    }

    public void setJoined_groups(List<String> joined_groups) {
        this.joined_groups = joined_groups;
    }

    public List<UserGroupCategory> getDisplayGroupCategories() {
        return displayGroupCategories;
    }

    public void setDisplayGroupCategories(List<UserGroupCategory> displayGroupCategories) {
        this.displayGroupCategories = displayGroupCategories;
    }

    public List<String> getDisplayGroups() {
        return displayGroups;
    }

    public void setDisplayGroups(List<String> displayGroups) {
        this.displayGroups = displayGroups;
    }

    public Map<String, Domain> getDomainMap() {
        return domainMap;
    }

    public void setDomainMap(Map<String, Domain> domainMap) {
        this.domainMap = domainMap;
    }

    /**
     * A relative path gets the server host, as WBPersonPO.getAvatar_url does.
     */
    public String getAvatar_url() {
        // Null, empty and values starting with http (so https too) pass through untouched.
        if (avatar_url == null || "".equals(avatar_url) || avatar_url.startsWith("http")) {
            return avatar_url;
        }
        String host = MXKit.getInstance().getKitConfiguration().getServerHost();
        return avatar_url.startsWith(File.separator) ? host + avatar_url : host + File.separator + avatar_url;
    }

    /**
     * The path as the server sent it, for the database.
     */
    public String getAvatar_urlForDB() {
        // Unlike getAvatar_url this never adds the host, so a value stored and reloaded through
        // setAvatar_url stays relative and is resolved again on each read.
        return avatar_url;
    }

    /**
     * Adds or replaces a joined domain, keyed by its id.
     */
    public void addDomain(Domain domain) {
        // Covers a map set to null through setDomainMap, so adding does not fail on a missing map.
        if (domainMap == null) {
            domainMap = new LinkedHashMap<String, Domain>();
        }
        // The key is String.valueOf(domain.getId()), so a domain whose id is already present
        // replaces the earlier one, and in a LinkedHashMap the replaced entry keeps its first
        // position. A null domain throws NullPointerException here.
        domainMap.put(String.valueOf(domain.getId()), domain);
    }

    /**
     * The cached group with this id when this identity has joined it, otherwise null.
     */
    public GroupPO getCurrentGroup(int groupId) {
        String key = String.valueOf(groupId);
        // A null joined_groups list counts as joining nothing. Example: groupId 42 with
        // joined_groups ["7", "42"] passes and the cache is asked for key "42"; with ["7"] the
        // method returns null without touching the cache.
        if (joined_groups == null || !joined_groups.contains(key)) {
            return null;
        }
        // The group itself comes from the shared cache, not from this object, so the result
        // reflects whatever MXCacheManager holds at the time of the call.
        return MXCacheManager.getInstance().cachedGroups().get(key);
    }

}

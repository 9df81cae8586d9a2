/*
 * Turns fastjson objects into the app's user beans: an account, an identity with its joined groups
 * and domains, conversation OCU info, menu entries and a person built from an OCU. Each public
 * parse method returns null for a null input and otherwise fills a fresh bean field by field, with
 * fastjson's defaults (0, false or null) standing in for absent keys. Parsing an identity also
 * writes to shared state: every group it meets goes to the MXCacheManager singleton through
 * cacheGroupList, category groups once per category and plain groups in one batch after the loop.
 * Group ids are kept on the identity as strings.
 */
package com.welbefen.kit.internal.common.parser;

import android.content.Context;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.welbefen.kit.internal.common.bean.ConversationMenuInfo;
import com.welbefen.kit.internal.common.bean.Domain;
import com.welbefen.kit.internal.common.bean.GroupPO;
import com.welbefen.kit.internal.common.bean.MenuInfo;
import com.welbefen.kit.internal.common.bean.UserAccount;
import com.welbefen.kit.internal.common.bean.UserGroupCategory;
import com.welbefen.kit.internal.common.bean.UserIdentity;
import com.welbefen.kit.internal.common.bean.WBPersonPO;
import com.welbefen.kit.internal.common.bean.im.ConversationOcuInfo;
import com.welbefen.kit.internal.common.cache.MXCacheManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 用户信息解析类 用户账号信息和用户身份信息
 */
public class UserInfoParser {

    /**
     * 解析用户账号信息
     */
    public UserAccount parseUserAccount(JSONObject language) {
        if (language == null) {
            return null;
        }
        UserAccount userAccount = new UserAccount();
        // getIntValue yields 0 and getString null when a key is missing, so an empty object still
        // produces an account with zero ids and null strings.
        userAccount.setAccount_id(language.getIntValue("account_id"));
        userAccount.setEmail(language.getString("email"));
        userAccount.setLogin_name(language.getString("login_name"));
        userAccount.setFeedback_channel(language.getString("feedback_channel"));
        userAccount.setPush_client_id(language.getIntValue("push_client_id"));
        userAccount.setPush_channel_id(language.getString("push_channel_id"));
        return userAccount;
    }

    /**
     * 解析用户身份信息
     */
    public UserIdentity parseUserIdentity(Context context, JSONObject language) {
        if (language == null) {
            return null;
        }
        UserIdentity userIdentity = new UserIdentity();
        userIdentity.setId(language.getIntValue("id"));
        userIdentity.setName(language.getString("name"));
        userIdentity.setNetwork_id(language.getIntValue("network_id"));
        userIdentity.setNetwork_name(language.getString("network_name"));
        userIdentity.setNetwork_unique_name(language.getString("network_unique_name"));
        userIdentity.setExternal_network(language.getBooleanValue("external_network"));
        userIdentity.setAvatar_url(language.getString("avatar_url"));
        userIdentity.setAdmin(language.getBooleanValue("admin"));
        userIdentity.setType(language.getString("type"));
        // handleJoinedGroups returns at once when the array is absent, leaving the identity's
        // group lists unset rather than empty.
        JSONArray joined_groups = language.getJSONArray("joined_groups");
        handleJoinedGroups(userIdentity, joined_groups);
        userIdentity.setHome_user(language.getBooleanValue("home_user"));
        userIdentity.setFollowing_feed_unseen_count(language.getIntValue("following_feed_unseen_count"));
        userIdentity.setDept_id(language.getIntValue("dept_id"));
        userIdentity.setDept_code(language.getString("dept_code"));
        userIdentity.setDept_name(language.getString("dept_name"));
        userIdentity.setArea_code(language.getString("area_code"));
        // dept_ref_id is set only when the key exists, even if its value is null, so an absent key
        // keeps whatever a new UserIdentity holds by default.
        if (language.containsKey("dept_ref_id")) {
            userIdentity.setDept_ref_id(language.getString("dept_ref_id"));
        }
        // The mobile number comes from the cellvoice1 key and the nickname from nickname, not from
        // keys named after the setters.
        userIdentity.setMobile(language.getString("cellvoice1"));
        userIdentity.setNick_name(language.getString("nickname"));
        userIdentity.setDefault_domain_id(language.getIntValue("default_domain_id"));
        // Domains are passed to addDomain one by one in array order; a missing array adds none.
        handleJoinedDomains(userIdentity, language.getJSONArray("joined_domains"));
        return userIdentity;
    }

    public ConversationOcuInfo parseOcuInfo(JSONObject jsonObject) {
        if (jsonObject == null) {
            return null;
        }
        // Returns null both for a null input and when ocu_info is absent; otherwise construct
        // fills the bean from the nested object.
        JSONObject mInfo = jsonObject.getJSONObject("ocu_info");
        ConversationOcuInfo info = null;
        if (mInfo != null) {
            info = new ConversationOcuInfo();
            info.construct(mInfo);
        }
        return info;
    }

    public MenuInfo parseMenuInfo(JSONObject jsonObject) {
        if (jsonObject == null) {
            return null;
        }
        MenuInfo menuInfo = new MenuInfo();
        menuInfo.setId(jsonObject.getIntValue("id"));
        menuInfo.setName(jsonObject.getString("name"));
        // The menu order is read from the display_order key.
        menuInfo.setOrder(jsonObject.getIntValue("display_order"));
        menuInfo.setIdentifier(jsonObject.getString("identifier"));
        // Only the id of the constructed OCU bean is kept, as a string; when ocu_info is missing,
        // ocuId is never set. Example: an ocu_info whose id reads back as 42 gives ocuId "42".
        JSONObject mInfo = jsonObject.getJSONObject("ocu_info");
        if (mInfo != null) {
            ConversationOcuInfo info = new ConversationOcuInfo();
            info.construct(mInfo);
            menuInfo.setOcuId(String.valueOf(info.getId()));
        }
        return menuInfo;
    }

    public ConversationMenuInfo parseOcuMenuInfo(JSONObject jsonObject) {
        if (jsonObject == null) {
            return null;
        }
        ConversationMenuInfo menuInfo = new ConversationMenuInfo();
        menuInfo.setId(jsonObject.getIntValue("id"));
        menuInfo.setName(jsonObject.getString("name"));
        menuInfo.setAvatar_url(jsonObject.getString("avatar_url"));
        menuInfo.setFollowed_by_current(jsonObject.getBooleanValue("followed_by_current"));
        menuInfo.setType(jsonObject.getString("type"));
        // Same ocu_info handling as parseMenuInfo: only the constructed bean's id is kept,
        // converted with String.valueOf.
        JSONObject mInfo = jsonObject.getJSONObject("ocu_info");
        if (mInfo != null) {
            ConversationOcuInfo info = new ConversationOcuInfo();
            info.construct(mInfo);
            menuInfo.setOcuId(String.valueOf(info.getId()));
        }
        return menuInfo;
    }

    public WBPersonPO parsePersonInfoFromOcu(JSONObject jsonObject) {
        if (jsonObject == null) {
            return null;
        }
        WBPersonPO wbPersonPO = new WBPersonPO();
        //角色是服务号
        wbPersonPO.setRole_code(3);
        // A missing id becomes 0 through getIntValue.
        wbPersonPO.setId(jsonObject.getIntValue("id"));
        wbPersonPO.setAvatar_url(jsonObject.getString("avatar_url"));
        wbPersonPO.setName(jsonObject.getString("name"));
        wbPersonPO.setCellvoice1(jsonObject.getString("cellvoice1"));
        return wbPersonPO;
    }

    /**
     * 处理群组信息 这里需要特别注意对category的处理
     */
    private void handleJoinedGroups(UserIdentity userIdentity, JSONArray joined_groups) {
        if (joined_groups == null) {
            return;
        }
        // joinedGroups gathers every group id, those inside categories first and then plain ones;
        // displayGroups holds only the plain ids, and insertGroups the plain GroupPO beans waiting
        // to be cached.
        List<String> joinedGroups = new ArrayList<String>();
        List<UserGroupCategory> displayGroupCategories = new ArrayList<UserGroupCategory>();
        List<String> displayGroups = new ArrayList<String>();
        List<GroupPO> insertGroups = new ArrayList<GroupPO>();
        // Each element is cast to JSONObject as it is read, so the array must hold objects;
        // entries are handled in array order.
        for (JSONObject joined_group : (Iterable<JSONObject>) (Iterable) joined_groups) {
            String type = joined_group.getString("type");
            // Only a type equal to "category" takes this branch; a null, empty or any other type
            // is parsed as a plain group.
            if (type != null && !"".equals(type) && "category".equals(type)) {
                UserGroupCategory displayGroupCategory = new UserGroupCategory();
                displayGroupCategory.setId(joined_group.getIntValue("id"));
                displayGroupCategory.setName(joined_group.getString("name"));
                displayGroupCategory.setCategory_type(joined_group.getIntValue("category_type"));
                displayGroupCategory.setOrder_number(joined_group.getIntValue("order_number"));
                displayGroupCategory.setLimit_size(joined_group.getIntValue("limit_size"));
                displayGroupCategory.setType(type);
                JSONArray groups = joined_group.getJSONArray("groups");
                // The category's id is set above before this call because handleCategoryGroups
                // stamps it on each group; that method also caches the groups and stores their ids
                // on the category.
                this.handleCategoryGroups(displayGroupCategory, groups);
                displayGroupCategories.add(displayGroupCategory);
                // Example: a category holding groups 5 and 6 followed by plain group 9 gives
                // joined groups ["5", "6", "9"] and display groups ["9"].
                if (displayGroupCategory.getGroups() != null && !displayGroupCategory.getGroups().isEmpty()) {
                    joinedGroups.addAll(displayGroupCategory.getGroups());
                }
            } else {
                GroupPO group = new GroupPO();
                handleGroup(group, joined_group);
                insertGroups.add(group);
                displayGroups.add(String.valueOf(group.getId()));
            }
        }
        // Plain groups are cached in one batch even when the list is empty, and both display lists
        // are set on the identity either way.
        MXCacheManager.getInstance().cacheGroupList(insertGroups);
        userIdentity.setDisplayGroupCategories(displayGroupCategories);
        userIdentity.setDisplayGroups(displayGroups);
        if (!displayGroups.isEmpty()) {
            // Plain group ids are appended after all category group ids, whatever their position
            // in the array.
            joinedGroups.addAll(displayGroups);
        }
        userIdentity.setJoined_groups(joinedGroups);
    }

    /**
     * 处理用户身份中加入的domain信息
     */
    private void handleJoinedDomains(UserIdentity userIdentity, JSONArray joined_domains) {
        if (joined_domains == null) {
            return;
        }
        for (JSONObject domainValue : (Iterable<JSONObject>) (Iterable) joined_domains) {
            Domain domain = new Domain();
            handleDomain(domain, domainValue);
            userIdentity.addDomain(domain);
        }
    }

    /**
     * 处理分类中的组信息
     */
    private void handleCategoryGroups(UserGroupCategory userGroupCategory, JSONArray categoryGroups) {
        if (categoryGroups == null) {
            return;
        }
        List<String> groups = new ArrayList<String>();
        List<GroupPO> insertGroups = new ArrayList<GroupPO>();
        // Each group gets the category's id as its category_id, so the caller must set that id on
        // the category first.
        for (JSONObject categoryGroup : (Iterable<JSONObject>) (Iterable) categoryGroups) {
            GroupPO group = new GroupPO();
            handleGroup(group, categoryGroup);
            group.setCategory_id(userGroupCategory.getId());
            insertGroups.add(group);
            groups.add(String.valueOf(group.getId()));
        }
        // Caching happens once per category, so an identity with three categories makes three
        // calls here plus the plain-group call in handleJoinedGroups.
        MXCacheManager.getInstance().cacheGroupList(insertGroups);
        userGroupCategory.setGroups(groups);
    }

    /**
     * 处理组信息
     */
    private void handleGroup(GroupPO group, JSONObject jsonObject) {
        // On a null element the GroupPO keeps its default fields, and the caller still caches it
        // and records its id.
        if (jsonObject == null) {
            return;
        }
        group.setId(jsonObject.getIntValue("id"));
        group.setName(jsonObject.getString("name"));
        group.setPublic(jsonObject.getBooleanValue("public"));
        group.setUpdates_count(jsonObject.getIntValue("updates_count"));
        group.setMembers_count(jsonObject.getIntValue("members_count"));
        group.setApi_url(jsonObject.getString("api_url"));
        group.setAvatar_url(jsonObject.getString("avatar_url"));
        group.setWeb_url(jsonObject.getString("web_url"));
        group.setAdmin(jsonObject.getBooleanValue("admin"));
        group.setType(jsonObject.getString("type"));
        group.setMain(jsonObject.getBooleanValue("main"));
        // Marked as joined without reading the JSON, since every caller passes entries from the
        // user's joined groups.
        group.setHas_joined("true");
        group.setFree_leave(jsonObject.getBooleanValue("free_leave"));
        group.setGroup_type(jsonObject.getString("group_type"));
        group.setLimit_post(jsonObject.getBooleanValue("limit_post"));
        // Unlike the flags above, limit_post_reply and display_order are read as boxed values,
        // which come back null instead of false or 0 when the key is missing.
        group.setLimit_post_reply(jsonObject.getBoolean("limit_post_reply"));
        JSONArray userIds = jsonObject.getJSONArray("can_post_user_ids");
        List<String> userIdCollection = new ArrayList<String>();
        if (userIds != null) {
            // Each id is stored through toString, so numeric ids 7 and 8 become "7" and "8"; an
            // absent array leaves an empty list rather than null.
            for (int i = 0; i < userIds.size(); ++i) {
                userIdCollection.add(userIds.get(i).toString());
            }
        }
        group.setCan_post_user_ids(userIdCollection);
        group.setDisplay_order(jsonObject.getInteger("display_order"));
    }

    /**
     * 处理domain信息
     */
    private void handleDomain(Domain domain, JSONObject element) {
        // A null element leaves the Domain at its defaults, and handleJoinedDomains still adds it
        // to the identity.
        if (element == null) {
            return;
        }
        domain.setCan_exit(element.getBooleanValue("can_exit"));
        domain.setCreated_at(element.getString("created_at"));
        domain.setCustom_number(element.getString("custom_number"));
        domain.setDescription(element.getString("description"));
        domain.setDomain_type(element.getString("domain_type"));
        // id, network_id and parent_id fall back to 0 when absent.
        domain.setId(element.getIntValue("id"));
        domain.setName(element.getString("name"));
        domain.setNetwork_id(element.getIntValue("network_id"));
        domain.setParent_id(element.getIntValue("parent_id"));
        domain.setPhoto_url(element.getString("photo_url"));
        domain.setSerial_number(element.getString("002001001"));
        domain.setUpdated_at(element.getString("updated_at"));
    }
}

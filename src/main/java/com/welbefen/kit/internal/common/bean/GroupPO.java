/*
 * Holds one group's data in snake_case fields with plain accessors, plus three methods that do
 * work: isLimit_post_reply turns a three-state Boolean into a plain flag, getAvatar_url prefixes
 * relative paths with the configured server host on each call, and compareTo gives the order used
 * when groups are sorted. The public flag is read through isPublic_group but written only through
 * setPublic, as there is no setPublic_group.
 */
package com.welbefen.kit.internal.common.bean;

import com.welbefen.kit.MXKit;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * A circle group. Filled by UserInfoParser, by mapToBean from the server JSON (property names are
 * the JSON keys; the key "public" goes to setPublic) and by ReflectUtil from sync signals.
 */
public class GroupPO extends AbstractPO implements Comparable<GroupPO> {

    private static final long serialVersionUID = 1L;

    private int id;
    private String name;
    private boolean public_group;
    private int updates_count;
    private int members_count;
    private String api_url;
    private String avatar_url;
    private String web_url;
    private boolean admin;
    private String type;
    private boolean main;
    private String has_joined;
    private String has_joined_by;
    private boolean free_leave;
    private String group_type;
    private boolean limit_post;
    /**
     * Boxed so null can stay distinct from false; no getter returns the raw value.
     */
    private Boolean limit_post_reply;
    /**
     * Starts as an empty list, so getCan_post_user_ids is non-null unless null is passed to the
     * setter, which keeps the caller's list rather than copying it.
     */
    private List<String> can_post_user_ids = new ArrayList<String>();
    /**
     * Boxed so null can mean no order was given; compareTo reads null as Integer.MAX_VALUE.
     */
    private Integer display_order;
    private int category_id;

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

    public boolean isPublic_group() {
        return public_group;
    }

    public int getUpdates_count() {
        return updates_count;
    }

    public void setUpdates_count(int updates_count) {
        this.updates_count = updates_count;
    }

    public int getMembers_count() {
        return members_count;
    }

    public void setMembers_count(int members_count) {
        this.members_count = members_count;
    }

    public String getApi_url() {
        return api_url;
    }

    public void setApi_url(String api_url) {
        this.api_url = api_url;
    }

    public void setAvatar_url(String avatar_url) {
        this.avatar_url = avatar_url;
    }

    public String getWeb_url() {
        return web_url;
    }

    public void setWeb_url(String web_url) {
        this.web_url = web_url;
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

    public boolean isMain() {
        return main;
    }

    public void setMain(boolean main) {
        this.main = main;
    }

    public String getHas_joined() {
        return has_joined;
    }

    public void setHas_joined(String has_joined) {
        this.has_joined = has_joined;
    }

    public String getHas_joined_by() {
        return has_joined_by;
    }

    public void setHas_joined_by(String has_joined_by) {
        this.has_joined_by = has_joined_by;
    }

    public boolean isFree_leave() {
        return free_leave;
    }

    public void setFree_leave(boolean free_leave) {
        this.free_leave = free_leave;
    }

    public String getGroup_type() {
        return group_type;
    }

    public void setGroup_type(String group_type) {
        this.group_type = group_type;
    }

    public boolean isLimit_post() {
        return limit_post;
    }

    public void setLimit_post(boolean limit_post) {
        this.limit_post = limit_post;
    }

    public void setLimit_post_reply(Boolean limit_post_reply) {
        this.limit_post_reply = limit_post_reply;
    }

    public List<String> getCan_post_user_ids() {
        return can_post_user_ids;
    }

    public void setCan_post_user_ids(List<String> can_post_user_ids) {
        this.can_post_user_ids = can_post_user_ids;
    }

    public Integer getDisplay_order() {
        return display_order;
    }

    public void setDisplay_order(Integer display_order) {
        this.display_order = display_order;
    }

    public int getCategory_id() {
        return category_id;
    }

    public void setCategory_id(int category_id) {
        this.category_id = category_id;
    }

    public void setPublic(boolean public_group) {
        this.public_group = public_group;
    }

    /**
     * A missing "limit_post_reply" key leaves replies unlimited.
     */
    public boolean isLimit_post_reply() {
        // Boolean.TRUE.equals never unboxes, so a null field returns false instead of throwing
        // NullPointerException.
        return Boolean.TRUE.equals(limit_post_reply);
    }

    /**
     * A relative path gets the server host, as WBPersonPO.getAvatar_url does.
     */
    public String getAvatar_url() {
        // Null, empty and absolute values (any starting with http, which covers https) are
        // returned unchanged.
        if (avatar_url == null || "".equals(avatar_url) || avatar_url.startsWith("http")) {
            return avatar_url;
        }
        String host = MXKit.getInstance().getKitConfiguration().getServerHost();
        return avatar_url.startsWith(File.separator) ? host + avatar_url : host + File.separator + avatar_url;
    }

    /**
     * Groups sort by the server's display_order (groups without one last), then by id.
     */
    @Override
    public int compareTo(GroupPO another) {
        // Example: orders 3 and null compare as 3 against Integer.MAX_VALUE, so the group with 3
        // sorts first; a group whose order is exactly Integer.MAX_VALUE ties with unordered groups
        // and falls through to the id check.
        int order = display_order == null ? Integer.MAX_VALUE : display_order;
        int otherOrder = another.display_order == null ? Integer.MAX_VALUE : another.display_order;
        if (order != otherOrder) {
            // Compared with < rather than by subtraction, which would overflow: 2,147,483,647
            // minus -1 wraps to a negative number and would invert the order.
            return order < otherOrder ? -1 : 1;
        }
        // Ties on order sort by ascending id; 0 comes back only when both order and id are equal.
        return id < another.id ? -1 : (id == another.id ? 0 : 1);
    }
}

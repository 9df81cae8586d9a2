/*
 * Holds a service account menu as a tree in which each node has an id, name, type code, content
 * string and optional sub menus. construct fills a node from a fastjson object and recurses into
 * "sub_menus", so a single call on the top entry builds the whole tree.
 */
package com.welbefen.kit.internal.common.bean.im;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A menu of a service account (OCU): type 0 opens sub menus, 1 a web page, 2 an API call and
 * 3 a preset text.
 */
public class ConversationOcuMenu implements Serializable {

    private static final long serialVersionUID = 1L;

    private int id;
    private String name;
    private int menu_type;
    private String content;
    private List<ConversationOcuMenu> subMenus;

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

    public int getMenu_type() {
        return menu_type;
    }

    public void setMenu_type(int menu_type) {
        this.menu_type = menu_type;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public List<ConversationOcuMenu> getSubMenus() {
        return subMenus;
    }

    public void setSubMenus(List<ConversationOcuMenu> subMenus) {
        this.subMenus = subMenus;
    }

    /**
     * Fills this menu and its sub menus from the "menus" entry of the OCU JSON.
     */
    public void construct(JSONObject object) {
        // A null object leaves every field untouched, so the node keeps its defaults: 0 for the
        // ints and null for the rest.
        if (object == null) {
            return;
        }
        // getIntValue returns 0 when the key is missing, so an absent id or menu_type reads as 0,
        // which for menu_type is the sub-menu type.
        id = object.getIntValue("id");
        name = object.getString("name");
        menu_type = object.getIntValue("menu_type");
        content = object.getString("content");
        // When there is no "sub_menus" array, subMenus stays as it was (null on a new node), so
        // readers must null-check it.
        JSONArray subs = object.getJSONArray("sub_menus");
        if (subs != null) {
            // A fresh list replaces any earlier sub menus, so calling construct twice does not
            // duplicate entries.
            subMenus = new ArrayList<ConversationOcuMenu>();
            for (int i = 0; i < subs.size(); i++) {
                ConversationOcuMenu sub = new ConversationOcuMenu();
                // Recursion goes as deep as the menu nesting. A null array element reaches the
                // early return above, so it still adds a sub menu with default fields.
                sub.construct(subs.getJSONObject(i));
                subMenus.add(sub);
            }
        }
    }

}

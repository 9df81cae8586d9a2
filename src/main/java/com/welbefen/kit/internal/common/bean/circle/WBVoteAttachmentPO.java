/*
 * Holds the state of one vote attached to a circle post as a plain bean built on AbstractPO. It
 * carries identifiers, URLs, the title, date strings, option-count limits and per-viewer flags
 * such as whether the viewer has voted, owns the vote or may see results. Every field is set and
 * read through its own accessor. Only setOptions does any work, turning either a fastjson
 * JSONArray or an existing ArrayList into the typed list of WBVoteOptionPO entries. Dates, the
 * selected index and the option-count limits stay as strings, so any parsing or comparison happens
 * in the code that reads them.
 */
package com.welbefen.kit.internal.common.bean.circle;

import com.alibaba.fastjson.JSONArray;
import com.welbefen.kit.internal.common.bean.AbstractPO;

import java.util.ArrayList;

public class WBVoteAttachmentPO extends AbstractPO {
    private static final long serialVersionUID = -1411899722742804433L;
    private int                id;
    private int                mini_app_id;
    private String             api_url;

    private int                users_voted;
    private String             title;
    /**
     * Start and end dates are the raw strings supplied; is_due and not_start are separate flags
     * that are set independently and are not computed from these dates here.
     */
    private String             end_date;
    private boolean            is_due;
    private String             start_date;
    private boolean            can_modify;
    private String             select_index;
    private boolean            has_voted;
    private String             m_url;
    private boolean            see_result;
    private ArrayList<WBVoteOptionPO>   options;
    /**
     * The option-count limits are stored as strings and are not checked against the size of
     * options or against each other in this class.
     */
    private String max_option_quantity;
    private String min_option_quantity;
    private String api_update_url;
    private boolean is_owner;
    private boolean not_start;

    public String getApi_update_url() {
        return api_update_url;
    }

    public void setApi_update_url(String api_update_url) {
        this.api_update_url = api_update_url;
    }

    public boolean isIs_owner() {
        return is_owner;
    }

    public void setIs_owner(boolean is_owner) {
        this.is_owner = is_owner;
    }

    public boolean isNot_start() {
        return not_start;
    }

    public void setNot_start(boolean not_start) {
        this.not_start = not_start;
    }

    public String getSelect_index() {
        return select_index;
    }

    public void setSelect_index(String select_index) {
        this.select_index = select_index;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getMini_app_id() {
        return mini_app_id;
    }

    public void setMini_app_id(int mini_app_id) {
        this.mini_app_id = mini_app_id;
    }

    public String getApi_url() {
        return api_url;
    }

    public void setApi_url(String api_url) {
        this.api_url = api_url;
    }

    public int getUsers_voted() {
        return users_voted;
    }

    public void setUsers_voted(int users_voted) {
        this.users_voted = users_voted;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getEnd_date() {
        return end_date;
    }

    public void setEnd_date(String end_date) {
        this.end_date = end_date;
    }

    public boolean isIs_due() {
        return is_due;
    }

    public void setIs_due(boolean is_due) {
        this.is_due = is_due;
    }

    /**
     * Returns the list held by the bean itself, so changes made by the caller show up here; it
     * stays null until setOptions receives a JSONArray or an ArrayList.
     */
    public ArrayList<WBVoteOptionPO> getOptions() {
        return options;
    }

    public void setMax_option_quantity(String max_option_quantity) {
        this.max_option_quantity = max_option_quantity;
    }

    public String getMax_option_quantity() {
        return max_option_quantity;
    }

    public void setMin_option_quantity(String min_option_quantity) {
        this.min_option_quantity = min_option_quantity;
    }

    public String getMin_option_quantity() {
        return min_option_quantity;
    }

    public void setStart_date(String start_date) {
        this.start_date = start_date;
    }

    public String getStart_date() {
        return start_date;
    }

    public void setCan_modify(boolean can_modify) {
        this.can_modify = can_modify;
    }

    public boolean isCan_modify() {
        return can_modify;
    }

    public boolean isHas_voted() {
        return has_voted;
    }

    public void setHas_voted(boolean has_voted) {
        this.has_voted = has_voted;
    }

    public String getM_url() {
        return m_url;
    }

    public void setM_url(String m_url) {
        this.m_url = m_url;
    }

    public void setSee_result(boolean see_result) {
        this.see_result = see_result;
    }

    public boolean isSee_result() {
        return see_result;
    }

    /**
     * Takes Object so the same setter accepts either raw fastjson data or a list that has already
     * been converted. A null or any other type leaves the current options unchanged rather than
     * clearing them.
     */
    public void setOptions(Object options) {
        if (options != null && options instanceof JSONArray) {
            // collectionConvert comes from AbstractPO; a fresh WBVoteOptionPO is created only to
            // call it, and its result is cast to the typed list.
            this.options = (ArrayList<WBVoteOptionPO>) (new WBVoteOptionPO()).collectionConvert(options,
                                                                                                WBVoteOptionPO.class);
        } else if (options != null && options instanceof ArrayList) {
            // The list is adopted by reference, and because generic types are erased the cast does
            // not look at the elements, so a non-option element surfaces only when it is read.
            this.options = (ArrayList<WBVoteOptionPO>) options;
        }

    }

}

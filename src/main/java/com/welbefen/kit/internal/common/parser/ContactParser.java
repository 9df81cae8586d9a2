/*
 * Turns a contact listing into one list of departments and people, both typed as IContact. The
 * JSONObject overload takes its "items" array and hands it to the JSONArray overload, passing
 * along a parent department id that, unless it is -999, becomes the dept_id of each person.
 */
package com.welbefen.kit.internal.common.parser;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.welbefen.kit.internal.common.bean.contact.ContactDepartment;
import com.welbefen.kit.internal.common.bean.contact.ContactPeople;
import com.welbefen.kit.internal.common.bean.contact.IContact;

import java.util.ArrayList;
import java.util.List;

public class ContactParser {

    public List<IContact> parseContactList(JSONObject json, int parentDeptID) {
        if (null == json) return null;
        return parseContactList((JSONArray) json.get("items"), parentDeptID);
    }

    /**
     * A null array yields null rather than an empty list. Entries whose "type" is "department"
     * become ContactDepartment; every other entry, whatever its type, becomes ContactPeople.
     */
    public List<IContact> parseContactList(JSONArray array, int parentDeptID) {
        List<IContact> contactList = new ArrayList<>();
        if (null == array) return null;
        for (JSONObject object : array.toJavaList(JSONObject.class)) {
            if ("department".equals(object.getString("type"))) {
                ContactDepartment department = new ContactDepartment(IContact.ContactType.DEPARTMENT);
                department.setDept_id(object.getIntValue("id"));
                department.setShort_name(object.getString("short_name"));
                department.setFull_name(object.getString("full_name"));
                if (parentDeptID != -999) {
                    department.setParent_dept_id(parentDeptID);
                }
                department.setDept_code(object.getString("dept_code"));
                department.setParent_dept_code(object.getString("parent_dept_code"));
                department.setParent_dept_id(object.getIntValue("parent_dept_id"));
                contactList.add(department);
            } else {
                // set dept_id in the parent departemnt page.
                ContactPeople people = new ContactPeople(IContact.ContactType.PEOPLE);
                people.setPerson_id(object.getIntValue("id"));
                people.setPerson_name(object.getString("name"));
                people.setAccount_id(object.getIntValue("account_id"));
                people.setRole_code((object.getIntValue("role_code")));
                people.setAvatar_url(object.getString("avatar_url"));
                people.setShort_pinyin(object.getString("short_pinyin"));
                people.setPinyin(object.getString("pinyin"));
                // Phone numbers come from the keys "cellvoice1" and "workvoice", not from keys
                // named after the setters.
                people.setMobile_number(object.getString("cellvoice1"));
                people.setWork_number(object.getString("workvoice"));
                people.setDept_name(object.getString("dept_name"));
                people.setEmail(object.getString("email"));
                people.setLogin_name(object.getString("login_name"));
                people.setCall_phones(object.getString("call_phones"));
                people.setEmail_exts(object.getString("email_exts"));
                people.setAdmin(object.getBooleanValue("admin"));
                people.setPermission(object.getIntValue("permission"));
                people.setDept_code(object.getString("dept_code"));
                people.setTitle(object.getString("title"));
                // Any exception while reading or setting "dept_id" is printed and swallowed, so
                // the person is still added with the other fields already set.
                try {
                    people.setDept_id(object.getInteger("dept_id"));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // An absent "online" key leaves whatever ContactPeople holds by default.
                if (object.containsKey("online")) {
                    people.setOnline(object.getString("online"));
                }
                // A parent id other than -999 overrides the dept_id read from the JSON, so every
                // person listed under that department gets its id.
                if (parentDeptID != -999) {
                    people.setDept_id(parentDeptID);
                }
                contactList.add(people);
            }
        }
        return contactList;
    }
}

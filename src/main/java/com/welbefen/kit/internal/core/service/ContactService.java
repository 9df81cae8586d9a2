/*
 * Wraps the contacts backend for an Android client: organisation tree paging, people searches,
 * group members, person detail, personal and VIP contact lists, a dial-back request and a check
 * for a new contacts data file. Each network method fills a RequestParams with a verb, an
 * MXInterface endpoint and name/value pairs, builds an MXHttpCallBack whose success and failure
 * hand the result to its inherited mCallBack, attaches the caller's WBViewCallBack and runs an
 * MXHttpClientAsync task. Results therefore arrive later through the view callback, never as
 * return values. Replies go through ContactParser unless a noParse flag asks for the raw object,
 * and the sync methods and loadPersonDetail write what they parse into DBStoreHelper tables before
 * reporting. The local list methods instead return directly from
 * DBStoreHelper.getInstance(context), keyed by the current user's id.
 */
package com.welbefen.kit.internal.core.service;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.internal.common.bean.ContactsDataUpdateInfo;
import com.welbefen.kit.internal.common.bean.UserDetailShow;
import com.welbefen.kit.internal.common.bean.WBPersonExtension;
import com.welbefen.kit.internal.common.bean.contact.ContactPeople;
import com.welbefen.kit.internal.common.bean.contact.IContact;
import com.welbefen.kit.internal.common.cache.cipher.MXCacheEngine;
import com.welbefen.kit.internal.common.db.cipher.DBStoreHelper;
import com.welbefen.kit.internal.common.parser.ContactParser;
import com.welbefen.kit.internal.core.MXInterface;
import com.welbefen.kit.internal.core.MXMethod;
import com.welbefen.kit.internal.core.RequestParams;
import com.welbefen.kit.internal.core.http.MXHttpCallBack;
import com.welbefen.kit.internal.core.http.MXHttpClientAsync;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Holds no fields: every call builds its own RequestParams and callback, so calls share no state
 * through this object.
 */
public class ContactService {
    /**
     * Builds the name search callback. queryConact takes a new one for each call, so every
     * search reports to its own view callback.
     */
    private MXHttpCallBack queryConactByNameCallBack() {
        // mCallBack here belongs to the returned MXHttpCallBack, not to this service, so each new
        // callback reports to whatever view callback is attached to it.
        return new MXHttpCallBack() {

            @Override
            public void success(Object object) {
                ContactParser contactParser = new ContactParser();
                // The reply is cast to JSONObject, so the search endpoint must answer with an
                // object; -999 goes in the parent-id slot, the same literal every flat search in
                // this class passes.
                mCallBack.success(contactParser.parseContactList((JSONObject) object, -999));
            }

            @Override
            public void failure(MXError error) {
                mCallBack.failure(error);
            }

        };
    }

    /**
     * Asks the server for the current contacts data file, sending the caller's known version as
     * contacts_version. A null version leaves that parameter out completely, so the request
     * carries no version at all.
     */
    public void checkContactsUpdate(String version, final WBViewCallBack viewCallBack) {

        RequestParams requestParams = new RequestParams();
        requestParams.setRequestType(MXMethod.GET);
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        requestParams.setWbinterface(MXInterface.SQLITE_CONTACTS);
        if (version != null)
            params.add(new BasicNameValuePair("contacts_version", version));
        requestParams.setHeaders(null);
        requestParams.setFiles(null);
        requestParams.setParams(params);

        MXHttpCallBack callBack = new MXHttpCallBack() {

            @Override
            public void success(Object object) {

                JSONObject data = (JSONObject) object;
                // An empty reply is reported as success with null, so callers must handle a null
                // result on the success path, not only in failure.
                if (data == null) {
                    mCallBack.success(null);
                    return;
                }
                ContactsDataUpdateInfo dataUpdateInfo = new ContactsDataUpdateInfo();
                // fastjson's getIntValue and getLongValue give 0 for a missing key, while
                // getString gives null, so an absent field shows up as 0 or null in the
                // ContactsDataUpdateInfo.
                dataUpdateInfo.setNetwork_id(data.getIntValue("network_id"));
                dataUpdateInfo.setFile_url(data.getString("file_url"));
                dataUpdateInfo.setVersion(data.getString("version"));
                dataUpdateInfo.setMd5(data.getString("md5"));
                dataUpdateInfo.setFile_size(data.getLongValue("file_size"));
                mCallBack.success(dataUpdateInfo);
            }

            @Override
            public void failure(MXError error) {
                mCallBack.failure(error);
            }
        };

        // The view callback is attached before execute, so it is already in place when the async
        // task delivers its result.
        callBack.setViewCallBack(viewCallBack);
        MXHttpClientAsync clientAsyncTask = new MXHttpClientAsync(callBack);
        clientAsyncTask.execute(requestParams);
    }

    /**
     * Short form: page size "20" and parsed results, passed on to the full overload.
     */
    public void loadPersonAndDeptList(int last_dept_id, int last_user_id, final int parent_id, boolean isAllDept, boolean isOnlyDept, final WBViewCallBack viewCallBack) {

        loadPersonAndDeptList(last_dept_id, last_user_id, parent_id, isAllDept, isOnlyDept, String.valueOf(20), false, viewCallBack);
    }

    /**
     * Caller picks the page size; results are still parsed because noParse is false.
     */
    public void loadPersonAndDeptList(int last_dept_id, int last_user_id, final int parent_id, boolean isAllDept, boolean isOnlyDept, String limit, final WBViewCallBack viewCallBack) {

        loadPersonAndDeptList(last_dept_id, last_user_id, parent_id, isAllDept, isOnlyDept, limit, false, viewCallBack);
    }

    /**
     * Loads one page of departments and people under parent_id. last_dept_id and last_user_id act
     * as paging cursors and are sent only when positive, so 0 asks for the first page. Example:
     * last_dept_id 0, last_user_id 57, parent_id 3, limit "20" sends last_user_id=57, parent_id=3,
     * limit=20, then all_dept and only_dept.
     */
    public void loadPersonAndDeptList(int last_dept_id, int last_user_id, final int parent_id, boolean isAllDept, boolean isOnlyDept, String limit, final boolean noParse, final WBViewCallBack viewCallBack) {

        RequestParams requestParams = new RequestParams();
        requestParams.setRequestType(MXMethod.GET);
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        if (last_dept_id > 0)
            params.add(new BasicNameValuePair("last_dept_id", String.valueOf(last_dept_id)));

        if (last_user_id > 0)
            params.add(new BasicNameValuePair("last_user_id", String.valueOf(last_user_id)));

        // A parent_id of 0 or less leaves parent_id out of the query entirely.
        if (parent_id > 0) {
            params.add(new BasicNameValuePair("parent_id", String.valueOf(parent_id)));
        }
        // limit is sent exactly as given; this overload applies no default of its own.
        params.add(new BasicNameValuePair("limit", limit));

        // 参数增加all_dept，all_dept值为true时，返回组织架构全部子部门；值为false时，返回指定部门下一级部门
        // 参数增加only_dept,only_dept值为true时，只返回部门列表；值为false时，除返回部门列表外还返回用户列表
        params.add(new BasicNameValuePair("all_dept", String.valueOf(isAllDept)));
        params.add(new BasicNameValuePair("only_dept", String.valueOf(isOnlyDept)));

        requestParams.setHeaders(null);
        requestParams.setFiles(null);
        requestParams.setParams(params);
        requestParams.setWbinterface(MXInterface.CONTACT_LIST);
        MXHttpCallBack callBack = new MXHttpCallBack() {
            @Override
            public void success(Object object) {
                // With noParse the raw reply object goes to the view untouched, and the caller
                // must do its own parsing.
                if (noParse) {
                    mCallBack.success(object);
                    return;
                }
                ContactParser contactParser = new ContactParser();
                // The same parent_id used in the query is handed to the parser, so a caller must
                // not change it between request and reply; it is final for that reason.
                mCallBack.success(contactParser.parseContactList((JSONObject) object, parent_id));

            }

            @Override
            public void failure(MXError error) {
                mCallBack.failure(error);
            }
        };
        callBack.setViewCallBack(viewCallBack);

        MXHttpClientAsync clientAsyncTask = new MXHttpClientAsync(callBack);
        clientAsyncTask.execute(requestParams);

    }

    /**
     * Short form with limit "20"; note the full overload takes limit before customDepReferncesIDs,
     * so the argument order differs between the two.
     */
    public void loadCustomDepPeopleData(int last_dept_id, int last_user_id, final int parent_id, final String customDepReferncesIDs, boolean isAllDept, boolean personalContactEnable, final WBViewCallBack viewCallBack) {
        loadCustomDepPeopleData(last_dept_id, last_user_id, parent_id, String.valueOf(20), customDepReferncesIDs, isAllDept, personalContactEnable, viewCallBack);
    }
    /**
     * 自定义树加载入口
     * customDepReferncesIDs：该值为需要显示的自定义树的code码，多个code使用，分割
     * personalContactEnable:true 表示显示个人联系人 false表示不显示个人联系人
     */
    public void loadCustomDepPeopleData(int last_dept_id, int last_user_id, final int parent_id, String limit, final String customDepReferncesIDs, boolean isAllDept, boolean personalContactEnable, final WBViewCallBack viewCallBack) {

        RequestParams requestParams = new RequestParams();
        requestParams.setRequestType(MXMethod.GET);
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        if (last_dept_id > 0)
            params.add(new BasicNameValuePair("last_dept_id", String.valueOf(last_dept_id)));

        if (last_user_id > 0)
            params.add(new BasicNameValuePair("last_user_id", String.valueOf(last_user_id)));

        // specific_dept_codes is sent only when non-empty; null or "" loads without that filter.
        if (!TextUtils.isEmpty(customDepReferncesIDs))
            params.add(new BasicNameValuePair("specific_dept_codes", customDepReferncesIDs));

        if (parent_id > 0) {
            params.add(new BasicNameValuePair("parent_id", String.valueOf(parent_id)));
        }
        params.add(new BasicNameValuePair("limit", limit));

        params.add(new BasicNameValuePair("all_dept", String.valueOf(isAllDept)));
        // Unlike loadPersonAndDeptList there is no only_dept flag; personalContactEnable travels
        // as with_contacts in "true"/"false" form.
        params.add(new BasicNameValuePair("with_contacts",String.valueOf(personalContactEnable)));

        requestParams.setHeaders(null);
        requestParams.setFiles(null);
        requestParams.setParams(params);
        // Custom-tree endpoint; the reply is parsed as a JSONObject against parent_id, just like
        // the standard tree.
        requestParams.setWbinterface(MXInterface.CONTACT_LIST_CUSTOM);
        MXHttpCallBack callBack = new MXHttpCallBack() {
            @Override
            public void success(Object object) {
                ContactParser contactParser = new ContactParser();
                mCallBack.success(contactParser.parseContactList((JSONObject) object, parent_id));

            }

            @Override
            public void failure(MXError error) {
                mCallBack.failure(error);
            }
        };
        callBack.setViewCallBack(viewCallBack);

        MXHttpClientAsync clientAsyncTask = new MXHttpClientAsync(callBack);
        clientAsyncTask.execute(requestParams);

    }

    /**
     * 用于自定义组织架构的模糊搜索
     *
     * @param condition
     * @param custom_dept_id
     * @param customDepReferncesIDs
     * @param viewCallBack
     */
    public void blurSearchLoadCustomDepPeopleData(String condition, final int custom_dept_id, String customDepReferncesIDs, final WBViewCallBack viewCallBack) {

        RequestParams requestParams = new RequestParams();
        requestParams.setRequestType(MXMethod.GET);
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        // q and specific_dept_codes are added without any check, so a null or empty condition or
        // code string is still sent, unlike searchContact, which drops an empty condition.
        params.add(new BasicNameValuePair("q", condition));
        // 自定义组织架构标识id
        params.add(new BasicNameValuePair("specific_dept_codes", customDepReferncesIDs));
        // from_dept_id narrows the search only when custom_dept_id is positive; the same id is
        // handed to the parser either way.
        if (custom_dept_id > 0) {
            params.add(new BasicNameValuePair("from_dept_id", String.valueOf(custom_dept_id)));
        }
        requestParams.setHeaders(null);
        requestParams.setFiles(null);
        requestParams.setParams(params);
        // Same endpoint as loadCustomDepPeopleData; only the parameter set tells the two requests
        // apart.
        requestParams.setWbinterface(MXInterface.CONTACT_LIST_CUSTOM);
        MXHttpCallBack callBack = new MXHttpCallBack() {
            @Override
            public void success(Object object) {
                ContactParser contactParser = new ContactParser();
                mCallBack.success(contactParser.parseContactList((JSONObject) object, custom_dept_id));

            }

            @Override
            public void failure(MXError error) {
                mCallBack.failure(error);
            }
        };
        callBack.setViewCallBack(viewCallBack);

        MXHttpClientAsync clientAsyncTask = new MXHttpClientAsync(callBack);
        clientAsyncTask.execute(requestParams);

    }

    /**
     * Loads members of group groupID through the autocomplete endpoint, one page at a time. Each
     * argument is sent only when positive, and pageSize is encoded into models as "user:<n>", so
     * pageSize 30 gives models=user:30.
     */
    public void loadGroupPeopleData(int groupID, int pageSize, int page, final WBViewCallBack viewCallBack) {

        RequestParams requestParams = new RequestParams();
        requestParams.setRequestType(MXMethod.GET);
        List<NameValuePair> params = new ArrayList<NameValuePair>();

        if (groupID > 0)
            params.add(new BasicNameValuePair("g", String.valueOf(groupID)));

        if (pageSize > 0)
            params.add(new BasicNameValuePair("models", "user" + ":" + String.valueOf(pageSize)));

        if (page > 0)
            params.add(new BasicNameValuePair("page", String.valueOf(page)));

        requestParams.setHeaders(null);
        requestParams.setFiles(null);
        requestParams.setParams(params);
        requestParams.setWbinterface(MXInterface.CONTACT_AUTOCOMPLETE);
        MXHttpCallBack callBack = new MXHttpCallBack() {
            @Override
            public void success(Object object) {
                ContactParser contactParser = new ContactParser();
                // This endpoint's reply is cast to JSONArray, unlike the tree endpoints, which
                // return objects.
                mCallBack.success(contactParser.parseContactList((JSONArray) object, -999));

            }

            @Override
            public void failure(MXError error) {
                mCallBack.failure(error);
            }
        };
        callBack.setViewCallBack(viewCallBack);

        MXHttpClientAsync clientAsyncTask = new MXHttpClientAsync(callBack);
        clientAsyncTask.execute(requestParams);

    }

    /**
     * Same endpoint and models encoding as loadGroupPeopleData, with the text filter in q; no page
     * is sent, so there is no way to ask for later pages here.
     */
    public void searchGroupPeopleData(int groupID, int limit, String condition, final WBViewCallBack viewCallBack) {

        RequestParams requestParams = new RequestParams();
        requestParams.setRequestType(MXMethod.GET);
        List<NameValuePair> params = new ArrayList<NameValuePair>();

        if (groupID > 0)
            params.add(new BasicNameValuePair("g", String.valueOf(groupID)));

        if (limit > 0)
            params.add(new BasicNameValuePair("models", "user" + ":" + String.valueOf(limit)));

        // A null or empty condition drops q, leaving only the group and limit filters.
        if (null != condition && !"".equals(condition)) {
            params.add(new BasicNameValuePair("q", condition));
        }

        requestParams.setHeaders(null);
        requestParams.setFiles(null);
        requestParams.setParams(params);
        requestParams.setWbinterface(MXInterface.CONTACT_AUTOCOMPLETE);
        MXHttpCallBack callBack = new MXHttpCallBack() {
            @Override
            public void success(Object object) {
                ContactParser contactParser = new ContactParser();
                mCallBack.success(contactParser.parseContactList((JSONArray) object, -999));

            }

            @Override
            public void failure(MXError error) {
                mCallBack.failure(error);
            }
        };
        callBack.setViewCallBack(viewCallBack);

        MXHttpClientAsync clientAsyncTask = new MXHttpClientAsync(callBack);
        clientAsyncTask.execute(requestParams);

    }

    /**
     * General people search. q goes out only when non-empty, from_dept_id only when parent_id is
     * positive, the limit is fixed at 50, and include_departments is sent as "true" or "false"
     * every time.
     */
    public void searchContact(String condition, int parent_id, final boolean noParse, boolean include_departments, final WBViewCallBack viewCallBack) {

        RequestParams requestParams = new RequestParams();
        requestParams.setRequestType(MXMethod.GET);
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        if (null != condition && !"".equals(condition)) {
            params.add(new BasicNameValuePair("q", condition));
        }
        if (parent_id > 0) {
            params.add(new BasicNameValuePair("from_dept_id", String.valueOf(parent_id)));
        }

        // 默认设置 返回50个结果
        params.add(new BasicNameValuePair("limit", "50"));

        params.add(new BasicNameValuePair("include_departments", String.valueOf(include_departments)));

        requestParams.setHeaders(null);
        requestParams.setFiles(null);
        requestParams.setParams(params);
        requestParams.setWbinterface(MXInterface.CONTACT_SEARCH);
        MXHttpCallBack callBack = new MXHttpCallBack() {
            @Override
            public void success(Object object) {

                // noParse returns the raw reply for callers that parse it themselves.
                if (noParse) {
                    mCallBack.success(object);
                    return;
                }
                ContactParser contactParser = new ContactParser();
                // parent_id is not passed on here: results are parsed with -999 whatever
                // from_dept_id was sent.
                mCallBack.success(contactParser.parseContactList((JSONObject) object, -999));

            }

            @Override
            public void failure(MXError error) {
                mCallBack.failure(error);
            }
        };
        callBack.setViewCallBack(viewCallBack);

        MXHttpClientAsync clientAsyncTask = new MXHttpClientAsync(callBack);
        clientAsyncTask.execute(requestParams);

    }

    /**
     * Local read of the personal contact table for currentUserID; no request is sent and the list
     * comes straight back from DBStoreHelper.
     */
    public List<ContactPeople> loadPersonalList(Context context, int currentUserID) {
        return DBStoreHelper.getInstance(context).queryPersonalPeopleConactList(currentUserID);

    }

    /**
     * Filtered local read; condition goes to DBStoreHelper unchanged, so its matching rules decide
     * what counts as a hit.
     */
    public List<ContactPeople> queryPersonalListWithCondition(Context context, int currentUserID, String condition) {
        return DBStoreHelper.getInstance(context).queryPersonalPeopleConactListWithCondition(currentUserID, condition);

    }

    /**
     * Searches by name with a callback of its own per call, so the reply is always parsed and never
     * returned raw. The limit is fixed at 50, as in searchContact.
     */
    public void queryConact(String condition, final WBViewCallBack viewCallBack) {

        RequestParams requestParams = new RequestParams();
        requestParams.setRequestType(MXMethod.GET);
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        // An empty condition drops q, but the request still goes out with limit=50 alone.
        if (null != condition && !"".equals(condition)) {
            params.add(new BasicNameValuePair("q", condition));
        }

        // 默认设置 返回50个结果
        params.add(new BasicNameValuePair("limit", "50"));

        requestParams.setHeaders(null);
        requestParams.setFiles(null);
        requestParams.setParams(params);
        requestParams.setWbinterface(MXInterface.CONTACT_SEARCH);
        MXHttpCallBack callBack = queryConactByNameCallBack();
        callBack.setViewCallBack(viewCallBack);
        MXHttpClientAsync clientAsyncTask = new MXHttpClientAsync(callBack);
        clientAsyncTask.execute(requestParams);

    }

    /**
     * Writes cList into the local personal table for currentUserID only; the server is not told,
     * which is syncPersonalContactToServer's job. The int returned is whatever DBStoreHelper
     * reports.
     */
    public int addPersonalContact(Context context, int currentUserID, List<ContactPeople> cList) {

        return DBStoreHelper.getInstance(context).insertPersonalContact(cList, currentUserID);
    }

    /**
     * Local removal of one person for currentUserID; no network request.
     */
    public int removePersonalContactInfo(Context context, int currentUserID, int personID) {

        return DBStoreHelper.getInstance(context).removePersonalContactInfo(currentUserID, personID);
    }

    /**
     * Local membership test for personID in currentUserID's personal list.
     */
    public boolean checkPersonalContact(Context context, int currentUserID, int personID) {

        return DBStoreHelper.getInstance(context).checkPersonalConact(currentUserID, personID);
    }

    /**
     * VIP counterpart of loadPersonalList, reading the VIP table for currentUserID.
     */
    public List<ContactPeople> loadVipList(Context context, int currentUserID) {
        return DBStoreHelper.getInstance(context).queryVipConactList(currentUserID);

    }

    /**
     * Filtered local read of the VIP table; condition goes to DBStoreHelper unchanged.
     */
    public List<ContactPeople> queryVipListWithCondition(Context context, int currentUserID, String condition) {
        return DBStoreHelper.getInstance(context).queryVipContactListWithCondition(currentUserID, condition);

    }

    /**
     * Local VIP insert only; syncVipContactToServer handles the server side.
     */
    public int addVipContact(Context context, int currentUserID, List<ContactPeople> cList) {

        return DBStoreHelper.getInstance(context).insertVipContact(cList, currentUserID);
    }

    /**
     * Local VIP removal for currentUserID; no network request.
     */
    public int removeVipContactInfo(Context context, int currentUserID, int personID) {

        return DBStoreHelper.getInstance(context).removeVipContactInfo(currentUserID, personID);
    }

    /**
     * Local VIP membership test for personID.
     */
    public boolean checkVipContact(Context context, int currentUserID, int personID) {

        return DBStoreHelper.getInstance(context).checkVipConact(currentUserID, personID);
    }

    /**
     * Fetches one person's detail. personId and currentUserID are placed into the endpoint path
     * through insertParam, so the params list stays empty.
     */
    public void loadPersonDetail(int personId, int currentUserID, WBViewCallBack viewCallBack) {
        List<NameValuePair> params = new ArrayList<NameValuePair>();

        RequestParams requestParams = new RequestParams();
        requestParams.setRequestType(MXMethod.GET);
        requestParams.setWbinterface(MXInterface.GET_PERSONAL_INFO.insertParam(String.valueOf(personId), String.valueOf(currentUserID)));
        requestParams.setHeaders(null);
        requestParams.setFiles(null);
        requestParams.setParams(params);

        MXHttpCallBack callBack = new MXHttpCallBack() {
            @Override
            public void success(Object object) {
                // The whole reply is mapped to a WBPersonExtension first; the nested user_info
                // map, when present, is mapped separately and merged into it.
                WBPersonExtension wbPersonExtension = (WBPersonExtension) new WBPersonExtension().mapToBean(object);

                // The reply is cast to HashMap, so this endpoint's result must arrive as a map,
                // unlike the JSONObject and JSONArray casts elsewhere.
                HashMap userInfoMap = (HashMap) object;

                Object userExtension = userInfoMap.get("user_info");
                if (userExtension != null) {
                    wbPersonExtension.merge((WBPersonExtension) new WBPersonExtension().mapToBean(userExtension));
                }
                // user_show, when present, is converted to a list of UserDetailShow and set on the
                // bean; when absent the bean keeps whatever mapToBean gave it.
                Object userShowObj = userInfoMap.get("user_show");
                if (userShowObj != null) {
                   List<UserDetailShow> temp= ( List<UserDetailShow>)new UserDetailShow().collectionConvert(userShowObj, UserDetailShow.class);
                    wbPersonExtension.setUserShow(temp);
                }


                // Storage comes before the callback: contact table, VIP table, then the person
                // cache, so the view is told only after the local copies are updated. mContext is
                // the callback's own, not this service's.
                DBStoreHelper.getInstance(mContext).updateContactInfo(wbPersonExtension);
                DBStoreHelper.getInstance(mContext).updateVipContactInfo(wbPersonExtension);
                MXCacheEngine.getInstance(mContext).saveCachePerson(wbPersonExtension);
                // 更新数据后更新缓存
                mCallBack.success(wbPersonExtension);

            }

            @Override
            public void failure(MXError error) {
                mCallBack.failure(error);
            }
        };

        callBack.setViewCallBack(viewCallBack);
        MXHttpClientAsync clientAsyncTask = new MXHttpClientAsync(callBack);
        clientAsyncTask.execute(requestParams);
    }

    /**
     * Posts a department id to the personal-contact endpoint; the reply is a JSONArray of people
     * that are then stored in currentUserID's personal table.
     */
    public void syncPersonalContactToServer(final int currentUserID, int deptID, WBViewCallBack viewCallBack) {

        RequestParams requestParams = new RequestParams();
        requestParams.setRequestType(MXMethod.POST);
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        requestParams.setParams(params);
        requestParams.setWbinterface(MXInterface.SYNC_PERSONAL_CONTACT_DEPT_TO_SERVER.insertParam(deptID));
        requestParams.setHeaders(null);
        requestParams.setFiles(null);

        MXHttpCallBack callBack = new MXHttpCallBack() {
            @Override
            public void success(Object object) {

                // A null reply reports success with null and writes nothing locally.
                if (object == null) {
                    mCallBack.success(null);
                    return;
                }
                JSONArray data = (JSONArray) object;

                ContactParser contactParser = new ContactParser();
                List<IContact> contactList = contactParser.parseContactList(data, -999);

                DBStoreHelper dbStoreHelper = DBStoreHelper.getInstance(mContext);
                if (contactList != null && !contactList.isEmpty()) {

                    List<ContactPeople> peopleList = new ArrayList<ContactPeople>();

                    // Every parsed entry is cast to ContactPeople, so this reply must hold people
                    // only.
                    for (IContact contact : contactList) {
                        peopleList.add((ContactPeople) contact);
                    }

                    if (!peopleList.isEmpty()) {
                        // Deleting and then inserting the same list means rows already stored for
                        // these people are replaced by the data just returned.
                        dbStoreHelper.deletePersonalContact(peopleList, currentUserID);

                        dbStoreHelper.insertPersonalContact(peopleList, currentUserID);

                    }

                }

                // The parsed list, which may be null or empty, goes to the view as is.
                mCallBack.success(contactList);

            }

            @Override
            public void failure(MXError error) {
                mCallBack.failure(error);
            }
        };

        callBack.setViewCallBack(viewCallBack);
        MXHttpClientAsync clientAsyncTask = new MXHttpClientAsync(callBack);
        clientAsyncTask.execute(requestParams);

    }

    /**
     * Adds (POST with an empty parameter list) or removes (DELETE, no parameters set) one person
     * on the server; local tables are left alone and the raw reply is passed through.
     */
    public void syncPersonalContactToServer(final boolean isAdd, final int personID, WBViewCallBack viewCallBack) {
        RequestParams requestParams = new RequestParams();
        if (isAdd) {
            requestParams.setRequestType(MXMethod.POST);
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            requestParams.setParams(params);
        } else {
            requestParams.setRequestType(MXMethod.DELETE);
        }
        // personID is in the endpoint path for both verbs, so add and remove share one MXInterface
        // constant.
        requestParams.setWbinterface(MXInterface.SYNC_PERSONAL_CONTACT_TO_SERVER.insertParam(personID));
        requestParams.setHeaders(null);
        requestParams.setFiles(null);

        MXHttpCallBack callBack = new MXHttpCallBack() {
            @Override
            public void success(Object object) {
                mCallBack.success(object);
            }

            @Override
            public void failure(MXError error) {
                mCallBack.failure(error);
            }
        };

        callBack.setViewCallBack(viewCallBack);
        MXHttpClientAsync clientAsyncTask = new MXHttpClientAsync(callBack);
        clientAsyncTask.execute(requestParams);
    }

    /**
     * Pulls personal contacts from the server into currentUserID's table. isShowAllPersonalContact
     * picks the endpoint, and the ids already held locally go out as user_ids; with none, params
     * is set to null.
     */
    public void syncPersonalContactFromServer(final int currentUserID, List<String> localPersonals, boolean isShowAllPersonalContact, WBViewCallBack viewCallBack) {

        RequestParams requestParams = new RequestParams();
        requestParams.setRequestType(MXMethod.GET);
        if (!isShowAllPersonalContact) {
            requestParams.setWbinterface(MXInterface.SYNC_PERSONAL_CONTACT_FROM_SERVER);
        } else {
            requestParams.setWbinterface(MXInterface.SYNC_PERSONAL_CONTACT_ALL_FROM_SERVER);
        }

        if (localPersonals != null && !localPersonals.isEmpty()) {
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            // Joins the ids with commas. Example: ["12","40"] becomes "12,40," and then "12,40".
            // Any non-empty list leaves a trailing comma, so the trim runs each time.
            StringBuffer buffer = new StringBuffer();
            for (int i = 0; i < localPersonals.size(); i++) {
                buffer.append(localPersonals.get(i));
                buffer.append(",");
            }
            String result = buffer.toString();

            if (result.indexOf(",") != -1) {
                result = result.substring(0, result.length() - 1);
            }
            params.add(new BasicNameValuePair("user_ids", result));
            requestParams.setParams(params);
        } else {
            requestParams.setParams(null);
        }
        requestParams.setHeaders(null);
        requestParams.setFiles(null);

        MXHttpCallBack callBack = new MXHttpCallBack() {
            @Override
            public void success(Object object) {

                if (object == null) {
                    mCallBack.success(null);
                    return;
                }

                JSONObject jo = (JSONObject) object;
                // Returned people sit under "items"; when the key is missing, data is null and
                // goes to the parser as is.
                com.alibaba.fastjson.JSONArray data = jo.getJSONArray("items");

                ContactParser contactParser = new ContactParser();
                List<IContact> contactList = contactParser.parseContactList(data, -999);

                DBStoreHelper dbStoreHelper = DBStoreHelper.getInstance(mContext);

                // Returned people are inserted for currentUserID; a null or empty list skips the
                // insert.
                if (contactList != null && !contactList.isEmpty()) {

                    List<ContactPeople> resultList = new ArrayList<ContactPeople>();

                    for (IContact contact : contactList) {
                        resultList.add((ContactPeople) contact);
                    }

                    dbStoreHelper.insertPersonalContact(resultList, currentUserID);
                }

                // meta.deleted_ids names people to drop. The removal runs after the insert, so an
                // id found in both items and deleted_ids ends up removed.
                JSONObject meta = jo.getJSONObject("meta");
                if (meta != null) {
                    JSONArray ary = meta.getJSONArray("deleted_ids");
                    if (ary != null && !ary.isEmpty()) {
                        List<ContactPeople> deleteItems = new ArrayList<ContactPeople>();

                        for (int i = 0; i < ary.size(); i++) {
                            // Only person_id is set on each placeholder; Integer.parseInt throws
                            // NumberFormatException for a non-numeric id.
                            ContactPeople contact = new ContactPeople(IContact.ContactType.PEOPLE);
                            contact.setPerson_id(Integer.parseInt(ary.getString(i)));
                            deleteItems.add(contact);
                        }

                        dbStoreHelper.deletePersonalContact(deleteItems, currentUserID);

                    }

                }

                // The view gets only the parsed items; the deleted ids are applied locally but not
                // reported.
                mCallBack.success(contactList);

            }

            @Override
            public void failure(MXError error) {
                mCallBack.failure(error);
            }
        };

        callBack.setViewCallBack(viewCallBack);
        MXHttpClientAsync clientAsyncTask = new MXHttpClientAsync(callBack);
        clientAsyncTask.execute(requestParams);

    }

    /**
     * Posts phoneNumber to the dial-back endpoint; the raw reply is passed to the view.
     */
    public void requestWaitForDial(String phoneNumber, WBViewCallBack viewCallBack) {
        RequestParams requestParams = new RequestParams();
        requestParams.setRequestType(MXMethod.POST);
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("phone_number", phoneNumber));
        requestParams.setParams(params);
        requestParams.setWbinterface(MXInterface.REQUEST_DIAL_BACK);
        requestParams.setHeaders(null);
        requestParams.setFiles(null);
        MXHttpCallBack callBack = new MXHttpCallBack() {
            @Override
            public void success(Object object) {
                mCallBack.success(object);
            }

            @Override
            public void failure(MXError error) {
                mCallBack.failure(error);
            }
        };

        callBack.setViewCallBack(viewCallBack);
        MXHttpClientAsync clientAsyncTask = new MXHttpClientAsync(callBack);
        clientAsyncTask.execute(requestParams);
    }

    /**
     * VIP add posts user_ids to a collection endpoint, while removal puts personID into a DELETE
     * endpoint's path, so the two verbs use different MXInterface constants, unlike the personal
     * methods.
     */
    public void syncVipContactToServer(boolean isAdd, int personID, WBViewCallBack viewCallBack) {
        RequestParams requestParams = new RequestParams();

        if (isAdd) {
            requestParams.setRequestType(MXMethod.POST);
            requestParams.setWbinterface(MXInterface.SYNC_VIP_CONTACT_TO_SERVER_POST);
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair("user_ids", String.valueOf(personID)));
            requestParams.setParams(params);
        } else {
            requestParams.setRequestType(MXMethod.DELETE);
            requestParams.setWbinterface(MXInterface.SYNC_VIP_CONTACT_TO_SERVER_DELETE.insertParam(personID));
        }

        requestParams.setHeaders(null);
        requestParams.setFiles(null);

        MXHttpCallBack callBack = new MXHttpCallBack() {
            @Override
            public void success(Object object) {
                mCallBack.success(object);
            }

            @Override
            public void failure(MXError error) {
                mCallBack.failure(error);
            }
        };

        callBack.setViewCallBack(viewCallBack);
        MXHttpClientAsync clientAsyncTask = new MXHttpClientAsync(callBack);
        clientAsyncTask.execute(requestParams);
    }

    /**
     * Same flow as syncPersonalContactFromServer but with one fixed endpoint and the VIP table.
     */
    public void syncVipContactFromServer(final int currentUserID, List<String> localVips, WBViewCallBack viewCallBack) {

        RequestParams requestParams = new RequestParams();
        requestParams.setRequestType(MXMethod.GET);
        requestParams.setWbinterface(MXInterface.SYNC_VIP_CONTACT_FROM_SERVER);

        if (localVips != null && !localVips.isEmpty()) {
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            StringBuffer buffer = new StringBuffer();
            for (int i = 0; i < localVips.size(); i++) {
                buffer.append(localVips.get(i));
                buffer.append(",");
            }
            String result = buffer.toString();

            // Strips the trailing comma; for ["5","9"] the buffer holds "5,9," and the result is
            // "5,9".
            if (result.indexOf(",") != -1) {
                result = result.substring(0, result.length() - 1);
            }
            params.add(new BasicNameValuePair("user_ids", result));
            requestParams.setParams(params);
        } else {
            requestParams.setParams(null);
        }
        requestParams.setHeaders(null);
        requestParams.setFiles(null);

        MXHttpCallBack callBack = new MXHttpCallBack() {
            @Override
            public void success(Object object) {

                if (object == null) {
                    mCallBack.success(null);
                    return;
                }

                JSONObject jo = (JSONObject) object;
                com.alibaba.fastjson.JSONArray data = jo.getJSONArray("items");

                ContactParser contactParser = new ContactParser();
                List<IContact> contactList = contactParser.parseContactList(data, -999);

                DBStoreHelper dbStoreHelper = DBStoreHelper.getInstance(mContext);

                // Returned VIP people are inserted first; each entry is cast to ContactPeople.
                if (contactList != null && !contactList.isEmpty()) {
                    List<ContactPeople> resultList = new ArrayList<ContactPeople>();
                    for (IContact contact : contactList) {
                        resultList.add((ContactPeople) contact);
                    }
                    dbStoreHelper.insertVipContact(resultList, currentUserID);
                }

                // Deletes follow the insert, so an id in both items and deleted_ids ends up
                // removed from the VIP table; a non-numeric id throws NumberFormatException.
                JSONObject meta = jo.getJSONObject("meta");
                if (meta != null) {
                    JSONArray ary = meta.getJSONArray("deleted_ids");
                    if (ary != null && !ary.isEmpty()) {
                        List<ContactPeople> deleteItems = new ArrayList<ContactPeople>();
                        for (int i = 0; i < ary.size(); i++) {
                            ContactPeople contact = new ContactPeople(IContact.ContactType.PEOPLE);
                            contact.setPerson_id(Integer.parseInt(ary.getString(i)));
                            deleteItems.add(contact);
                        }
                        dbStoreHelper.deleteVipContact(deleteItems, currentUserID);

                    }

                }

                // Only the parsed items reach the view, possibly null.
                mCallBack.success(contactList);

            }

            @Override
            public void failure(MXError error) {
                mCallBack.failure(error);
            }
        };

        callBack.setViewCallBack(viewCallBack);
        MXHttpClientAsync clientAsyncTask = new MXHttpClientAsync(callBack);
        clientAsyncTask.execute(requestParams);

    }

    /**
     * Loads the users of department deptId. dept_id is sent even when 0 or negative, unlike the
     * tree loaders, which drop non-positive ids.
     */
    public void loadAllUserByDeptID(final int deptId, boolean include_subdivision, boolean include_detail, final boolean noParse, WBViewCallBack viewCallBack) {

        RequestParams requestParams = new RequestParams();
        requestParams.setRequestType(MXMethod.GET);
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("dept_id", String.valueOf(deptId)));
        // 是否包含子部门
        params.add(new BasicNameValuePair("include_subdivision", String.valueOf(include_subdivision)));
        // 增加变量 include_detail 该变量为true时，返回结果包含用户的含职位等身份信息
        params.add(new BasicNameValuePair("include_detail", String.valueOf(include_detail)));
        requestParams.setHeaders(null);
        requestParams.setFiles(null);
        requestParams.setParams(params);
        requestParams.setWbinterface(MXInterface.CONTACT_ALL_USERS);
        MXHttpCallBack callBack = new MXHttpCallBack() {
            @Override
            public void success(Object object) {
                // noParse returns the raw reply; otherwise it is cast to JSONArray and parsed
                // against deptId.
                if (noParse) {
                    mCallBack.success(object);
                    return;
                }
                ContactParser contactParser = new ContactParser();
                mCallBack.success(contactParser.parseContactList((JSONArray) object, deptId));

            }

            @Override
            public void failure(MXError error) {
                mCallBack.failure(error);
            }
        };
        callBack.setViewCallBack(viewCallBack);

        MXHttpClientAsync clientAsyncTask = new MXHttpClientAsync(callBack);
        clientAsyncTask.execute(requestParams);

    }

    /**
     * Fetches the full department list with no parameters and passes the raw reply on without
     * parsing.
     */
    public void loadAllDept(WBViewCallBack viewCallBack) {

        RequestParams requestParams = new RequestParams();
        requestParams.setRequestType(MXMethod.GET);
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        requestParams.setHeaders(null);
        requestParams.setFiles(null);
        requestParams.setParams(params);
        requestParams.setWbinterface(MXInterface.CONTACT_ALL_DEPT);
        MXHttpCallBack callBack = new MXHttpCallBack() {
            @Override
            public void success(Object object) {
                mCallBack.success(object);
            }

            @Override
            public void failure(MXError error) {
                mCallBack.failure(error);
            }
        };
        callBack.setViewCallBack(viewCallBack);

        MXHttpClientAsync clientAsyncTask = new MXHttpClientAsync(callBack);
        clientAsyncTask.execute(requestParams);

    }

    /**
     * Posts confirm_info to the same per-person endpoint that syncPersonalContactToServer posts to
     * with an empty body; the reply is passed through raw.
     */
    public void sendVerificationInfo(int personId, String confirmInfo, WBViewCallBack viewCallBack) {
        RequestParams requestParams = new RequestParams();
        requestParams.setRequestType(MXMethod.POST);
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("confirm_info", confirmInfo));
        requestParams.setHeaders(null);
        requestParams.setFiles(null);
        requestParams.setParams(params);
        requestParams.setWbinterface(MXInterface.SYNC_PERSONAL_CONTACT_TO_SERVER.insertParam(personId));
        MXHttpCallBack callBack = new MXHttpCallBack() {
            @Override
            public void success(Object object) {
                mCallBack.success(object);
            }

            @Override
            public void failure(MXError error) {
                mCallBack.failure(error);
            }
        };
        callBack.setViewCallBack(viewCallBack);

        MXHttpClientAsync clientAsyncTask = new MXHttpClientAsync(callBack);
        clientAsyncTask.execute(requestParams);

    }

}

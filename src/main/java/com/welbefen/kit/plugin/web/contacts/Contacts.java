/*
 * Bridges web-page calls to the native contact picker: execute parses the page's arguments for the
 * actions it handles, turns a picker request into ContactsParams, and starts the picker through
 * ContactIntentAdapter with one of four request codes. When the picker returns, onActivityResult
 * turns the ContactsResult extra into a JSON object {success, data} and hands it to
 * onUserSelectListener. That listener is the state shared between the two halves, and its
 * JSONObject callbacks pass the object to callbackContext.success. A pick therefore reaches the
 * page only through the CallbackContext of the latest execute call, so execute must run before the
 * matching result arrives.
 */
package com.welbefen.kit.plugin.web.contacts;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.welbefen.kit.MXUIEngine;
import com.welbefen.kit.R;
import com.welbefen.kit.internal.common.bean.WBPersonPO;
import com.welbefen.kit.internal.common.bean.contact.ContactDepartment;
import com.welbefen.kit.internal.common.bean.contact.ContactsParams;
import com.welbefen.kit.internal.common.bean.contact.ContactsResult;
import com.welbefen.kit.internal.common.cache.MXCacheManager;
import com.welbefen.kit.internal.common.util.StringUtils;
import com.welbefen.kit.internal.contact.ContactDetailPublicActivity;
import com.welbefen.kit.ui.contacts.ContactIntentAdapter;
import com.welbefen.kit.ui.web.WebManager;

import java.util.ArrayList;
import java.util.List;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.engine.mx.MXCordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Contacts extends MXCordovaPlugin {

    /**
     * Rebuilt on every execute call, so it always captures that call's CallbackContext;
     * onActivityResult and rebackDepartmentDatas read it to answer the page.
     */
    private WebManager.OnUserSelectListener onUserSelectListener;

    @Override
    public boolean execute(String action, JSONArray args, final CallbackContext callbackContext) throws JSONException {
        // Assigned before the action is even checked, so any call, including an empty or unknown
        // action, makes later picker results go to that call's context.
        onUserSelectListener = new WebManager.OnUserSelectListener() {
            @Override
            public void onMutiSelect(JSONObject result) {
                callbackContext.success(result);
            }

            @Override
            public void onSingleSelect(JSONObject result) {
                callbackContext.success(result);
            }

            // The String overloads do nothing here; every path in this class passes JSONObject
            // results.
            @Override
            public void onMutiSelect(String result) {

            }

            @Override
            public void onSingleSelect(String result) {

            }
        };
        // An empty or null action is rejected before any parsing.
        if (TextUtils.isEmpty(action)) {
            return false;
        }
        if (action.equals("selectUsers")) {
            JSONObject jsonObject = null;
            // If the first argument is not a JSON object, getJSONObject throws, the catch leaves
            // jsonObject null, and the positional form below is used instead.
            try {
                jsonObject = args.getJSONObject(0);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Starting values, kept only when the matching argument is never read: no department
            // selection, no custom departments, at most 0 (no limit is applied to the start
            // department), no extra parameter.
            boolean selectDept = false;
            String customDeptstuff = "";
            boolean personalcontactsenabled = false;
            boolean canSelfSelect = true;
            boolean judgeImPermission = true;
            int atMost = 0;
            List selectedUsers = new ArrayList<>();
            String outCustomParam = null;
            // Positional form: index 0 department selection, 1 custom department ids, 2 personal
            // contacts, 3 select self, 4 preselected user ids, 5 permission check, 6 atMost; this
            // form has no extra parameter.
            if (jsonObject == null) {
                try {
                    selectDept = args.optBoolean(0);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                JSONArray optJSONArray = args.optJSONArray(1);
                if (optJSONArray != null) {
                    customDeptstuff = StringUtils.join(optJSONArray, ",");
                }
                // optBoolean and optInt return false or 0 for a missing index instead of throwing,
                // so canSelfSelect and judgeImPermission become false when absent despite their
                // true starting values.
                try {
                    personalcontactsenabled = args.optBoolean(2);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    canSelfSelect = args.optBoolean(3);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                JSONArray jsonArray = args.optJSONArray(4);
                // Each preselected id is read as an int and stored as its String form, e.g. [12,
                // 7] gives ["12", "7"]; a non-numeric entry makes getInt throw a JSONException
                // that escapes execute, since this loop is outside any try.
                if (jsonArray != null && jsonArray.length() > 0) {
                    for (int i = 0; i < jsonArray.length(); i++) {
                        selectedUsers.add(String.valueOf(jsonArray.getInt(i)));
                    }
                }
                try {
                    judgeImPermission = args.optBoolean(5);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    atMost = args.optInt(6);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                try {
                    selectDept = jsonObject.optBoolean("enableSelectDept");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Object form: the same settings come from named keys, and the custom department
                // array is joined with "," into one string exactly as in the positional form.
                JSONArray optJSONArray = jsonObject.optJSONArray("cutomDeptReferencesIDS");
                if (optJSONArray != null) {
                    customDeptstuff = StringUtils.join(optJSONArray, ",");
                }
                try {
                    personalcontactsenabled = jsonObject.optBoolean("personalContactEnable");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    canSelfSelect = jsonObject.optBoolean("canSelectSelf");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                JSONArray jsonArray = jsonObject.optJSONArray("selectedUsers");
                if (jsonArray != null && jsonArray.length() > 0) {
                    for (int i = 0; i < jsonArray.length(); i++) {
                        selectedUsers.add(String.valueOf(jsonArray.getInt(i)));
                    }
                }
                try {
                    judgeImPermission = jsonObject.optBoolean("adminPermission");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    atMost = jsonObject.optInt("atMost");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // optJSONObject returns null when "extraParam" is missing or not an object;
                // toString then throws, the catch swallows it, and outCustomParam stays null.
                try {
                    outCustomParam = jsonObject.optJSONObject("extraParam").toString();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // The "selectUsers" action always opens the picker in multiple-choice mode.
            selectUser(cordova.getActivity(), true, selectDept, personalcontactsenabled, customDeptstuff, canSelfSelect, selectedUsers, judgeImPermission, atMost, outCustomParam);
            return true;
        } else if (action.equals("selectUser")) {
            JSONObject jsonObject = null;
            try {
                jsonObject = args.getJSONObject(0);
            } catch (Exception e) {
                e.printStackTrace();
            }
            boolean selectDept = false;
            String customDeptstuff = "";
            boolean personalcontactsenabled = false;
            boolean canSelfSelect = true;
            boolean judgeImPermission = true;
            int atMost = 0;
            List selectedUsers = new ArrayList<>();
            String outCustomParam = null;
            if (jsonObject == null) {
                try {
                    selectDept = args.optBoolean(0);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                JSONArray optJSONArray = args.optJSONArray(1);
                if (optJSONArray != null) {
                    customDeptstuff = StringUtils.join(optJSONArray, ",");
                }
                try {
                    personalcontactsenabled = args.optBoolean(2);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    canSelfSelect = args.optBoolean(3);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                JSONArray jsonArray = args.optJSONArray(4);
                if (jsonArray != null && jsonArray.length() > 0) {
                    for (int i = 0; i < jsonArray.length(); i++) {
                        // Unlike "selectUsers", preselected ids are stored as boxed Integers, not
                        // Strings, in the raw List.
                        selectedUsers.add(jsonArray.getInt(i));
                    }
                }
                try {
                    judgeImPermission = args.optBoolean(5);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    atMost = args.optInt(6);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                try {
                    selectDept = jsonObject.optBoolean("enableSelectDept");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                JSONArray optJSONArray = jsonObject.optJSONArray("cutomDeptReferencesIDS");
                if (optJSONArray != null) {
                    customDeptstuff = StringUtils.join(optJSONArray, ",");
                }
                try {
                    personalcontactsenabled = jsonObject.optBoolean("personalContactEnable");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    canSelfSelect = jsonObject.optBoolean("canSelectSelf");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                JSONArray jsonArray = jsonObject.optJSONArray("selectedUsers");
                if (jsonArray != null && jsonArray.length() > 0) {
                    for (int i = 0; i < jsonArray.length(); i++) {
                        selectedUsers.add(jsonArray.getInt(i));
                    }
                }
                try {
                    judgeImPermission = jsonObject.optBoolean("adminPermission");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    atMost = jsonObject.optInt("atMost");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    outCustomParam = jsonObject.optJSONObject("extraParam").toString();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // Passing false selects single-choice mode and request code 18881.
            selectUser(cordova.getActivity(), false, selectDept, personalcontactsenabled, customDeptstuff, canSelfSelect, selectedUsers, judgeImPermission, atMost, outCustomParam);
            return true;
        } else if (action.equals("showOCU")) {
            // getString throws a JSONException out of execute when index 0 is missing.
            String ocuid = args.getString(0);
            Intent intent = new Intent(cordova.getActivity().getBaseContext(), ContactDetailPublicActivity.class);
            intent.putExtra("public_ocu_id", ocuid);
            intent.putExtra("conversation_back", true);
            cordova.getActivity().startActivity(intent);
            // The detail screen is started either way; true is returned only when no current user
            // is cached, otherwise control reaches the final return false.
            if (MXCacheManager.getInstance().getCurrentUser() == null) {
                return true;
            }

        } else if (action.equals("completedSelectUsers")) {
            // The raw argument array is handed to the web view's UI listener to close the window,
            // then the page gets a success with no payload; execute still ends with return false.
            MXUIEngine.getInstance().getWebManager().getOnWebViewUIChangeListener().closeWindowForResult(args);
            callbackContext.success();

        } else if (action.equals("getOriginUserNames")) {
            // Answers the page right away with the contact manager's original selection; no picker
            // is opened.
            callbackContext.success(MXUIEngine.getInstance().getContactManager().getOriginalSelectedUsers());
        } else if (action.equals("selectDeptments")) {
            // getJSONObject throws a JSONException out of execute when index 0 is missing or not
            // an object.
            JSONObject jsonObject = args.getJSONObject(0);
            selectDeptments(cordova.getActivity(), jsonObject);
            return true;
        }
        return false;
    }

    /**
     * Opens the picker in a mode that lists only departments, starting from the company root, with
     * single or multiple choice taken from "singleSelect".
     */
    private void selectDeptments(Activity context, JSONObject jsonObject) {
        boolean isSingleSelected = false;
        boolean selectDeptContainChild = false;
        if (jsonObject != null) {
            // Both keys are read in one try: a missing "singleSelect" throws before the second
            // read, leaving both flags false, and a missing "disableEnterSelectedDept" leaves only
            // selectDeptContainChild false.
            try {
                isSingleSelected = jsonObject.getBoolean("singleSelect");
                selectDeptContainChild = jsonObject.getBoolean("disableEnterSelectedDept");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        ContactsParams.Builder builder = new ContactsParams.Builder();
        // Departments are both the only items shown and selectable, so the result carries only
        // department entries.
        builder.setOnlySelectDeptments(true);
        builder.setDeptSelectAble(true);
        builder.setSelectDeptContainChild(selectDeptContainChild);
        builder.setHeadTitle(context.getString(R.string.mx_contact_only_department));
        builder.setStartDeptID(ContactsParams.COMPANY_START_DEPT_ID);
        // The request code records the mode, so onActivityResult can route the result to
        // rebackDepartmentDatas with the right single or multi flag.
        if (!isSingleSelected) {
            builder.setMode(ContactsParams.CONTACT_MULTI_COHICE_MODE);
            ContactIntentAdapter.getInstance().cordovaStartContactActivityForResult(this, context, cordova, builder.build(cordova.getActivity()),
                    REQCODE_FOR_DEPARTMENT_MULTICHOICE_IN_MAIN_THREAD);
        } else {
            builder.setMode(ContactsParams.CONTACT_SINGLE_CHOICE_MODE);
            ContactIntentAdapter.getInstance().cordovaStartContactActivityForResult(this, context, cordova, builder.build(cordova.getActivity()),
                    REQCODE_FOR_DEPARTMENT_SINGLECHOICE_IN_MAIN_THREAD);
        }

    }

    /**
     * Turns the parsed page options into ContactsParams and starts the picker; isMutiSelect picks
     * both the picker mode and the request code that onActivityResult later switches on.
     */
    private void selectUser(Activity context, boolean isMutiSelect, boolean selectDepartment, boolean personalcontactsenabled, String customDeptstuff, boolean canSelfSelect, List selectedUsers, boolean judgeImpermission, int atMost, String outCustomParam) {
        MXUIEngine.getInstance().getContactManager();
        ContactsParams.Builder contactbuilder = new ContactsParams.Builder();
        // A non-empty comma-joined id list switches the picker to custom departments, starting at
        // the custom root; an empty string uses the default root.
        if (!TextUtils.isEmpty(customDeptstuff)) {
            contactbuilder.setCustomDept(true);
            contactbuilder.setCustomDeptIDs(customDeptstuff);
            // The personal contact flag is set only when true, so false leaves the builder's own
            // setting untouched.
            if (personalcontactsenabled) {
                contactbuilder.setCustomPersonalContactEnable(personalcontactsenabled);
            }
            contactbuilder.setStartDeptID(ContactsParams.CUSTOM_START_DEPT_ID);
            contactbuilder.setJudgeImPermission(false);
        } else {
            contactbuilder.setJudgeImPermission(true);
            contactbuilder.setStartDeptID(ContactsParams.DEFLAUT_START_DEPT_ID);
        }
        // These setters run after the branch; setJudgeImPermission is called again here with the
        // caller's flag, after the branch's own call.
        contactbuilder.setAllowSelectSelf(canSelfSelect);
        contactbuilder.setDeptSelectAble(selectDepartment);
        contactbuilder.setSelectedPersons(selectedUsers);
        contactbuilder.setJudgeImPermission(judgeImpermission);
        contactbuilder.setAtMost(atMost);

        // Any nonzero atMost moves the start to the company root after the branch's choice, e.g.
        // atMost 5 with custom ids "3,9" is still called with COMPANY_START_DEPT_ID last; atMost 0
        // keeps the branch's start.
        if (atMost != 0) {
            contactbuilder.setStartDeptID(ContactsParams.COMPANY_START_DEPT_ID);
        }
        contactbuilder.setOutCustomParam(outCustomParam);
        // The multi-choice code 18882 and the single-choice code 18881 tell onActivityResult which
        // JSON shape to build.
        if (isMutiSelect) {
            contactbuilder.setMode(ContactsParams.CONTACT_MULTI_COHICE_MODE);
            ContactIntentAdapter.getInstance().cordovaStartContactActivityForResult(this, context, cordova, contactbuilder.build(cordova.getActivity()),
                    REQCODE_FOR_GENERAL_MULTICHOICE_CONTACT_IN_MAIN_THREAD);
        } else {

            contactbuilder.setMode(ContactsParams.CONTACT_SINGLE_CHOICE_MODE);
            ContactIntentAdapter.getInstance().cordovaStartContactActivityForResult(this, context, cordova, contactbuilder.build(cordova.getActivity()),
                    REQCODE_FOR_GENERAL_SINGLECHOICE_CONTACT_IN_MAIN_THREAD);
        }
    }

    /**
     * Each code ties a picker launch to its branch in onActivityResult; the four values must stay
     * distinct.
     */
    private static final int REQCODE_FOR_GENERAL_SINGLECHOICE_CONTACT_IN_MAIN_THREAD = 18881;
    private static final int REQCODE_FOR_GENERAL_MULTICHOICE_CONTACT_IN_MAIN_THREAD = 18882;
    private static final int REQCODE_FOR_DEPARTMENT_SINGLECHOICE_IN_MAIN_THREAD = 18885;
    private static final int REQCODE_FOR_DEPARTMENT_MULTICHOICE_IN_MAIN_THREAD = 18886;

    /**
     * resultCode is never checked; only the presence of data and the request code decide what is
     * sent to the page.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, final Intent data) {
        // With no returned Intent nothing is sent, so the page's callback is left unanswered.
        if (data == null) {
            return;
        }
        switch (requestCode) {
            case REQCODE_FOR_GENERAL_SINGLECHOICE_CONTACT_IN_MAIN_THREAD: {
                try {
                    // The picker's choice comes as a serialized ContactsResult under
                    // "result_for_choice"; a missing extra makes the calls below throw a
                    // NullPointerException that the JSONException catch does not cover.
                    ContactsResult contactsResult = (ContactsResult) data.getSerializableExtra("result_for_choice");
                    List<WBPersonPO> personResult = contactsResult.getPersonResult();
                    List<ContactDepartment> departmentResult = contactsResult.getDepartmentResult();
                    // A single selection is either one person or one department
                    ContactDepartment d = personResult.isEmpty() ? departmentResult.get(0) : null;
                    // Trace: persons [A] and departments [] give d null and p A; persons [] and
                    // departments [X] give d X and p null; both non-empty gives both null and no
                    // callback; both empty makes get(0) throw an IndexOutOfBoundsException.
                    WBPersonPO p = departmentResult.isEmpty() ? personResult.get(0) : null;
                    // Always reports success; getting here means the picker returned data.
                    JSONObject resultData = generateCallBackResult(true, null);
                    // A single person's object has no "type" key, unlike the multi-choice result,
                    // which tags each person "user".
                    if (p != null) {
                        JSONObject object = new JSONObject();
                        object.put("id", p.getId());
                        object.put("email", p.getEmail());
                        object.put("name", p.getName());
                        object.put("login_name", p.getLogin_name());
                        object.put("avatar_url", p.getAvatar_url());
                        object.put("dept_id", p.getDept_id());
                        object.put("dept_code", p.getDept_code());
                        object.put("dept_name", p.getDept_name());
                        resultData.put("data", object);
                        // With the listener built in execute, this passes resultData to that
                        // call's callbackContext.success.
                        if (onUserSelectListener != null) {
                            onUserSelectListener.onSingleSelect(resultData);
                        }
                    } else if (d != null) {
                        JSONObject object = new JSONObject();
                        object.put("id", d.getId());
                        object.put("full_name", d.getFull_name());
                        object.put("short_name", d.getShort_name());
                        object.put("dept_id", d.getDept_id());
                        object.put("dept_code", d.getDept_code());
                        object.put("parent_dept_code", d.getParent_dept_code());
                        object.put("parent_dept_id", d.getParentDeptID());
                        object.put("type", "department");
                        resultData.put("data", object);
                        if (onUserSelectListener != null) {
                            onUserSelectListener.onSingleSelect(resultData);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            }
            // Multiple choice returns people and departments together in one "data" array.
            case REQCODE_FOR_GENERAL_MULTICHOICE_CONTACT_IN_MAIN_THREAD: {
                try {
                    ContactsResult contactsResult = (ContactsResult) data.getSerializableExtra("result_for_choice");
                    List<WBPersonPO> personResult = contactsResult.getPersonResult();
                    List<ContactDepartment> departmentResult = contactsResult.getDepartmentResult();
                    // People are added first, then departments, each tagged with "type" so the
                    // page can tell them apart; a null list is skipped, so an empty pick still
                    // yields success with an empty array.
                    JSONArray array = new JSONArray();
                    if (personResult != null) {
                        for (int i = 0; i < personResult.size(); i++) {
                            WBPersonPO p = personResult.get(i);
                            JSONObject object = new JSONObject();
                            object.put("id", p.getId());
                            object.put("email", p.getEmail());
                            object.put("name", p.getName());
                            object.put("login_name", p.getLogin_name());
                            object.put("avatar_url", p.getAvatar_url());
                            object.put("dept_id", p.getDept_id());
                            object.put("dept_code", p.getDept_code());
                            object.put("dept_name", p.getDept_name());
                            object.put("type", "user");
                            array.put(object);
                        }
                    }
                    if (departmentResult != null) {
                        for (int j = 0; j < departmentResult.size(); j++) {
                            ContactDepartment d = departmentResult.get(j);
                            JSONObject object = new JSONObject();
                            object.put("id", d.getId());
                            object.put("full_name", d.getFull_name());
                            object.put("short_name", d.getShort_name());
                            object.put("dept_id", d.getDept_id());
                            object.put("dept_code", d.getDept_code());
                            object.put("parent_dept_code", d.getParent_dept_code());
                            object.put("parent_dept_id", d.getParentDeptID());
                            object.put("type", "department");
                            array.put(object);
                        }
                    }
                    // Built after both loops, so a JSONException while filling any entry skips the
                    // callback entirely.
                    JSONObject resultData = generateCallBackResult(true, null);
                    resultData.put("data", array);
                    if (onUserSelectListener != null) {
                        onUserSelectListener.onMutiSelect(resultData);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            }
            // Department-only picks share one handler; the boolean chooses the listener method,
            // not the JSON shape.
            case REQCODE_FOR_DEPARTMENT_MULTICHOICE_IN_MAIN_THREAD:
                rebackDepartmentDatas(data, false);
                break;
            case REQCODE_FOR_DEPARTMENT_SINGLECHOICE_IN_MAIN_THREAD:
                rebackDepartmentDatas(data, true);
                break;
        }
    }

    /**
     * Turns a department-only pick into {success: true, data: [...]} and sends it through the
     * single or multi listener method according to signal.
     */
    private void rebackDepartmentDatas(Intent data, boolean signal) {
        ContactsResult contactsResult = (ContactsResult) data.getSerializableExtra("result_for_choice");
        List<ContactDepartment> departmentResult = contactsResult.getDepartmentResult();
        JSONArray array = new JSONArray();
        if (departmentResult != null) {
            for (int j = 0; j < departmentResult.size(); j++) {
                ContactDepartment d = departmentResult.get(j);
                JSONObject object = new JSONObject();
                // A put failure is caught per entry, and the partly filled object is still
                // appended.
                try {
                    object.put("id", d.getId());
                    object.put("full_name", d.getFull_name());
                    object.put("short_name", d.getShort_name());
                    object.put("dept_id", d.getDept_id());
                    object.put("dept_code", d.getDept_code());
                    object.put("parent_dept_code", d.getParent_dept_code());
                    object.put("parent_dept_id", d.getParentDeptID());
                    object.put("type", "department");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                array.put(object);
            }
        }
        // Even for a single pick, "data" is an array here, unlike the general single-choice
        // result, whose "data" is one object.
        JSONObject resultData = generateCallBackResult(true, null);
        try {
            resultData.put("data", array);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Both listener methods built in execute end in the same success call, so signal changes
        // only which one is invoked.
        if (onUserSelectListener != null) {
            if (signal) {
                onUserSelectListener.onSingleSelect(resultData);
            } else {
                onUserSelectListener.onMutiSelect(resultData);
            }
        }
    }

    /**
     * The result handed to the page: {success}, with errorMessage when it failed.
     */
    private JSONObject generateCallBackResult(boolean success, String errorMessage) {
        // With success false and a null errorMessage, JSONObject.put with a null value removes the
        // key, so the result is just {"success": false}; every caller in this class passes true
        // and null, giving {"success": true}.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("success", success);
            if (!success) {
                jsonObject.put("errorMessage", errorMessage);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    /**
     * Engine messages are not handled by this plugin; null is returned for every id.
     */
    @Override
    public Object onMessage(String id, Object data) {
        return null;
    }
}

/*
 * Routes an app-to-app request, read from launch intent extras, to the screen that handles it, and
 * turns picker results back into objects for a waiting callback. onCreate first handles an
 * optional debugAppId, which after a path check may open a local HTML5 app in MXWebActivity. In
 * the same call it then switches on app2appType: share and plugin-message types forward extras to
 * another screen and finish at once, while user and address-book selection start a picker for a
 * result. onActivityResult converts the picks, looks up the callback stored in MXCallbackHost
 * under the returned callbackIndex, and finishes.
 */
package com.welbefen.kit.api.internal;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import com.welbefen.kit.api.bean.AddressContact;
import com.welbefen.kit.api.bean.MXUser;
import com.welbefen.kit.api.bean.ShareLink;
import com.welbefen.kit.api.callback.AddressContactsCallback;
import com.welbefen.kit.api.callback.MXApiCallback;
import com.welbefen.kit.api.callback.UserCallback;
import com.welbefen.kit.internal.BaseActivity;
import com.welbefen.kit.internal.Constant;
import com.welbefen.kit.internal.circle.NewMessageShareGraphActivity;
import com.welbefen.kit.internal.common.bean.LocalContact;
import com.welbefen.kit.internal.common.bean.WBPersonPO;
import com.welbefen.kit.internal.common.bean.appstore.AppPluginConfig;
import com.welbefen.kit.internal.common.bean.contact.ContactsParams;
import com.welbefen.kit.internal.common.bean.contact.ContactsResult;
import com.welbefen.kit.internal.common.util.WBSysUtils;
import com.welbefen.kit.internal.contact.LocalContactListActivity;
import com.welbefen.kit.internal.im.ConversationSelecterActivity;
import com.welbefen.kit.plugin.web.MXWebActivity;
import com.welbefen.kit.ui.appcenter.internal.AppcenterUtils;
import com.welbefen.kit.ui.chat.MXChatPluginMessge;
import com.welbefen.kit.ui.contacts.ContactIntentAdapter;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class App2AppBlankActivity extends BaseActivity {

    /**
     * on create
     *
     * @param savedInstanceState
     *            saved instance state
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The whole body sits in one try. An exception from any step, such as casting an extra of
        // the wrong type, is only printed, and because finish() is then never reached the blank
        // activity stays open.
        try {
            super.onCreate(savedInstanceState);

            String debugAppId = this.getIntent().getStringExtra("debugAppId");
            // Debug handling does not return from onCreate. The app2appType switch below still
            // runs afterwards, and with no type extra it reaches default and calls finish() again.
            if (!TextUtils.isEmpty(debugAppId)) {

                handleDebugIntent(debugAppId);
            }

            // -1 is the fallback when the extra is absent. It matches no case, so a launch without
            // a type goes to default and finishes immediately.
            int app2appType = this.getIntent().getIntExtra("app2appType", -1);
            String app_name = this.getIntent().getStringExtra("com.welbefen.intent.share.APP_NAME");
            // callbackKey is used only by the pickers in cases 100 and 103. The share cases ignore
            // it.
            String callbackKey = this.getIntent().getStringExtra("callbackKey");
            switch (app2appType) {
                // share link to a new circle message
                case 102:
                    // getSerializableExtra yields null when SHARE_LINK is absent, and that null is
                    // forwarded unchanged to the next screen.
                    ShareLink wbShareGraph = (ShareLink) this.getIntent().getSerializableExtra("SHARE_LINK");
                    Intent shareIntent = new Intent(App2AppBlankActivity.this, NewMessageShareGraphActivity.class);
                    shareIntent.putExtra("MXKIT_WEB_SHARE_GRAPH", wbShareGraph);
                    shareIntent.putExtra("com.welbefen.intent.share.APP_NAME", app_name);
                    shareIntent.putExtra("app2app_confirm_after_share",
                            this.getIntent().getBooleanExtra("app2app_confirm_after_share", false));
                    // The share-graph data type marks a shared link for the receiving screen. Case
                    // 104 uses the plugin-message type.
                    shareIntent.putExtra("app2app_data_type", Constant.SYSTEM_APP2APP_TYPE_SHARE_GRAPH);
                    App2AppBlankActivity.this.startActivity(shareIntent);
                    App2AppBlankActivity.this.finish();
                    break;
                // share link to a chosen conversation
                case 101:
                    ShareLink shareChatGraph = (ShareLink) this.getIntent().getSerializableExtra("SHARE_LINK");
                    Intent shareToIMIntent = new Intent(App2AppBlankActivity.this, ConversationSelecterActivity.class);
                    shareToIMIntent.putExtra("MXKIT_WEB_SHARE_GRAPH", shareChatGraph);
                    shareToIMIntent.putExtra("app2app_data_type", Constant.SYSTEM_APP2APP_TYPE_SHARE_GRAPH);
                    shareToIMIntent.putExtra("app2app_confirm_after_share",
                            this.getIntent().getBooleanExtra("app2app_confirm_after_share", false));
                    shareToIMIntent.putExtra("com.welbefen.intent.share.APP_NAME", app_name);
                    App2AppBlankActivity.this.startActivity(shareToIMIntent);
                    App2AppBlankActivity.this.finish();
                    break;
                // send a custom plugin message
                case 104:
                    // Unlike the link cases, this case forwards no app name and no
                    // confirm-after-share flag, only the plugin message.
                    MXChatPluginMessge chatPluginMessge = (MXChatPluginMessge) this.getIntent().getSerializableExtra(
                            "CUSTOM_MESSAGE");
                    Intent customMsgIntent = new Intent(App2AppBlankActivity.this, ConversationSelecterActivity.class);
                    customMsgIntent.putExtra("MXKIT_PLUGIN_MESSAGE", chatPluginMessge);
                    customMsgIntent
                            .putExtra("app2app_data_type", Constant.SYSTEM_APP2APP_TYPE_PLUGIN_MESSAGE);
                    App2AppBlankActivity.this.startActivity(customMsgIntent);
                    App2AppBlankActivity.this.finish();
                    break;
                // select a user
                case 100: {
                    // next chooses multi-choice over single choice, and with it the request code.
                    // onActivityResult uses that code to decide between reporting one MXUser and
                    // reporting a list.
                    boolean next = this.getIntent().getBooleanExtra("mxinterface_selectuser", false);
                    boolean all = this.getIntent().getBooleanExtra("mxinterface_selectuser_all", false);
                    // Preselected ids are passed as given. null leaves the picker with no
                    // preselection, and a null or empty title keeps the picker's own heading.
                    List personIdList = (List) this.getIntent().getSerializableExtra(
                            "mxinterface_selectuser_person_id");
                    String headTitle = this.getIntent().getStringExtra(
                            "mxinterface_selectuser_title");
                    ContactsParams.Builder builder = new ContactsParams.Builder();
                    // The key travels inside ContactsParams. onActivityResult reads it back from
                    // the result's callbackIndex extra, so the picker has to return it there.
                    builder.setCallbackIndex(callbackKey);
                    builder.setAllDept(all);
                    if (headTitle != null && !"".equals(headTitle)) {
                        builder.setHeadTitle(headTitle);
                    }
                    if (personIdList != null) {
                        builder.setSelectedPersons(personIdList);
                    }

                    if (next) {
                        // Multi-choice mode returns a list, and all selected users are reported.
                        builder.setMode(ContactsParams.CONTACT_MULTI_COHICE_MODE);
                        ContactIntentAdapter.getInstance().startContactActivityForResult(App2AppBlankActivity.this,
                                builder.build(App2AppBlankActivity.this),
                                Constant.REQUEST_SELECT_USER_FOR_THIRDPART_MULTI);
                    } else {
                        // Single-choice mode returns a single user, and only the first entry is
                        // read.
                        builder.setMode(ContactsParams.CONTACT_SINGLE_CHOICE_MODE);
                        ContactIntentAdapter.getInstance().startContactActivityForResult(App2AppBlankActivity.this,
                                builder.build(App2AppBlankActivity.this),
                                Constant.REQUEST_SELECT_USER_FOR_THIRDPART_SINGLE);
                    }

                }
                    // Neither mode calls finish(). The activity waits for the picker result and
                    // closes in onActivityResult.
                    break;
                // share link to a chosen conversation, without confirmation
                case 105:
                    ShareLink shareCircleGraph = (ShareLink) this.getIntent().getSerializableExtra("SHARE_LINK");
                    // Unlike case 101, no app2app_confirm_after_share extra is copied, so the
                    // conversation screen sees it as absent.
                    Intent shareToCircleIntent = new Intent(App2AppBlankActivity.this, ConversationSelecterActivity.class);
                    shareToCircleIntent.putExtra("MXKIT_WEB_SHARE_GRAPH", shareCircleGraph);
                    shareToCircleIntent.putExtra("app2app_data_type", Constant.SYSTEM_APP2APP_TYPE_SHARE_GRAPH);
                    shareToCircleIntent.putExtra("com.welbefen.intent.share.APP_NAME", app_name);
                    App2AppBlankActivity.this.startActivity(shareToCircleIntent);
                    App2AppBlankActivity.this.finish();
                    break;
                // select local address book contacts
                case 103:
                    // Here the key goes straight onto the intent as callbackIndex, the same extra
                    // name onActivityResult reads from the result.
                    Intent addressIntent = new Intent(App2AppBlankActivity.this, LocalContactListActivity.class);
                    addressIntent.putExtra("callbackIndex", callbackKey);
                    addressIntent.putExtra("page_title",
                            this.getIntent().getStringExtra("mxinterface_select_address_title"));
                    // No finish() here. The activity waits for the REQUEST_SELECT_LOCAL_USER result
                    // and finishes in onActivityResult.
                    App2AppBlankActivity.this.startActivityForResult(addressIntent,
                            Constant.REQUEST_SELECT_LOCAL_USER);
                    break;
                default:
                    App2AppBlankActivity.this.finish();
                    break;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * on activity result
     *
     * @param requestCode
     *            request code
     * @param resultCode
     *            result code
     * @param resultIntent
     *            result intent
     */
    @Override
    protected void onActivityResult(final int requestCode, int resultCode, Intent resultIntent) {
        // resultCode is never checked. Any non-null result intent is processed, whatever code the
        // picker returned it with.
        super.onActivityResult(requestCode, resultCode, resultIntent);
        try {
            // With no result intent the activity finishes without looking up the callback, so the
            // caller's callback is never invoked for that request.
            if (resultIntent == null) {
                App2AppBlankActivity.this.finish();
                return;
            }
            switch (requestCode) {
                case Constant.REQUEST_SELECT_USER_FOR_THIRDPART_SINGLE: {
                    ContactsResult selectedUserResult = (ContactsResult) resultIntent
                            .getSerializableExtra("result_for_choice");
                    // Only the first selected person is reported. This relies on the single-select
                    // mode set up for REQUEST_SELECT_USER_FOR_THIRDPART_SINGLE.
                    WBPersonPO user = selectedUserResult.getPersonResult().get(0);
                    // The key comes from the result intent, not from this activity's launch
                    // intent. If the picker leaves it out, the lookup is made with a null key.
                    String finalCallIndex = resultIntent.getStringExtra("callbackIndex");
                    // Fields are copied one by one into the public MXUser. The mobile number comes
                    // from getCellvoice1.
                    MXUser requestUser = new MXUser();
                    requestUser.setId(user.getId());
                    requestUser.setEmail(user.getEmail());
                    requestUser.setName(user.getName());
                    requestUser.setLoginName(user.getLogin_name());
                    requestUser.setAvatarUrl(user.getAvatar_url());
                    requestUser.setDept_id(user.getDept_id());
                    requestUser.setDept_code(user.getDept_code());
                    requestUser.setDept_name(user.getDept_name());
                    requestUser.setMobile(user.getCellvoice1());
                    MXApiCallback callback = MXCallbackHost.getInstance().popCallback(finalCallIndex);
                    // instanceof already rejects null. A callback of another type is dropped
                    // without notice, and the activity still finishes.
                    if (callback != null && callback instanceof UserCallback) {
                        ((UserCallback) callback).onResult(requestUser);
                    }
                }
                    break;
                case Constant.REQUEST_SELECT_USER_FOR_THIRDPART_MULTI: {
                    ContactsResult selectedUsersResult = (ContactsResult) resultIntent
                            .getSerializableExtra("result_for_choice");
                    List<WBPersonPO> personPOList = selectedUsersResult.getPersonResult();

                    List<MXUser> mxUsers = new ArrayList<MXUser>();
                    // An empty selection yields an empty list, which is still delivered to the
                    // callback.
                    for (int i = 0; i < personPOList.size(); i++) {
                        MXUser mxUser = new MXUser();
                        mxUser.setId(personPOList.get(i).getId());
                        mxUser.setEmail(personPOList.get(i).getEmail());
                        mxUser.setName(personPOList.get(i).getName());
                        mxUser.setLoginName(personPOList.get(i).getLogin_name());
                        mxUser.setAvatarUrl(personPOList.get(i).getAvatar_url());
                        mxUser.setDept_id(personPOList.get(i).getDept_id());
                        mxUser.setDept_code(personPOList.get(i).getDept_code());
                        mxUser.setDept_name(personPOList.get(i).getDept_name());
                        mxUser.setMobile(personPOList.get(i).getCellvoice1());
                        mxUsers.add(mxUser);
                    }

                    String callbackKey = resultIntent.getStringExtra("callbackIndex");
                    MXApiCallback callback = MXCallbackHost.getInstance().popCallback(callbackKey);

                    // The multi case passes a List<MXUser> to onResult, where the single case
                    // passes one MXUser. Both go through UserCallback.
                    if (callback != null && callback instanceof UserCallback) {
                        ((UserCallback) callback).onResult(mxUsers);
                    }
                }
                    break;
                case Constant.REQUEST_SELECT_LOCAL_USER: {
                    // The cast is unchecked. A missing extra makes selectedLocalContacts null, so
                    // size() throws. The catch prints the exception and finish() is skipped.
                    List<LocalContact> selectedLocalContacts = (List<LocalContact>) resultIntent
                            .getSerializableExtra("selected_local_contacts");
                    List<AddressContact> addressContacts = new ArrayList<AddressContact>();
                    for (int i = 0; i < selectedLocalContacts.size(); i++) {
                        AddressContact contact = new AddressContact();
                        // Only the name and phone are carried over into each AddressContact.
                        contact.setName(selectedLocalContacts.get(i).getName());
                        contact.setPhoneNumber(selectedLocalContacts.get(i).getPhone());
                        addressContacts.add(contact);
                    }

                    String callbackKey = resultIntent.getStringExtra("callbackIndex");
                    MXApiCallback callback = MXCallbackHost.getInstance().popCallback(callbackKey);

                    if (callback != null && callback instanceof AddressContactsCallback) {
                        ((AddressContactsCallback) callback).onResult(addressContacts);
                    }
                }
                    break;
                default:
                    break;
            }
            // Reached for every request code, unknown ones included, so the activity closes once a
            // non-null result has been handled without an exception.
            App2AppBlankActivity.this.finish();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The path check runs before the type lookup. An id that resolves outside the debug root
     * closes the activity.
     */
    private void handleDebugIntent(String appId) {
        if (!isInsideDebugRoot(AppcenterUtils.getWebAppDebugRoot(), appId)) {
            this.finish();
            return;
        }
        String type = AppcenterUtils.getDebugAppType(this, appId);
        if (TextUtils.isEmpty(type)) {
            WBSysUtils.toast(this, "类型不合法", Toast.LENGTH_SHORT);
            this.finish();
            return;
        }
        // Only these two type strings are acted on. Any other non-empty type neither launches nor
        // finishes here, leaving the outcome to the app2appType switch in onCreate.
        if ("APICloud".equals(type)) {
            AppcenterUtils.getWebAppDebugRoot();
            this.finish();
        } else if ("html5".equals(type)) {
            handleHtml5Debug(appId);
        }
    }

    /**
     * Builds a file URL under the debug root and opens it in MXWebActivity with the debug flag and
     * the app's plugin config. root is joined to appId with no separator, so it has to end with
     * one already.
     */
    private void handleHtml5Debug(String appId) {
        Intent intent = new Intent(this, MXWebActivity.class);
        String root = AppcenterUtils.getWebAppDebugRoot();

        AppPluginConfig pluginConfig = AppcenterUtils.getDebugAppPluginConfig(this, appId);
        // The config must not be null, since getLaunchUrl is called on it directly. It is also
        // handed on to MXWebActivity.
        String launchUrl = pluginConfig.getLaunchUrl();
        // A null or empty launch URL falls back to index.html inside the app's www folder.
        if (TextUtils.isEmpty(launchUrl)) {
            launchUrl = "index.html";
        }
        intent.putExtra("debug", true);

        String url = "file://" + root + appId + File.separator + "www" + File.separator + launchUrl;

        intent.putExtra("MXKIT_WEB_LAUNCH_URL", url);
        intent.putExtra("MXKIT_WEB_LAUNCH_PLUGIN_CONFIG", pluginConfig);
        this.startActivity(intent);
        this.finish();
    }

    /**
     * Canonical paths resolve ".." segments and symbolic links before the comparison. For example,
     * root "/data/debug/" with appId "../other" gives target "/data/other", which fails the prefix
     * test.
     */
    private static boolean isInsideDebugRoot(String root, String appId) {
        // A null root is treated as empty, and new File("") resolves to the current working
        // directory, which then serves as base.
        if (root == null) {
            root = "";
        }
        try {
            String base = new File(root).getCanonicalPath();
            String target = new File(root + appId).getCanonicalPath();
            // The separator is appended so that a sibling such as "/data/debug2" is not accepted
            // as inside "/data/debug". A target equal to the root itself also fails, because it
            // lacks the trailing separator.
            return target.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
        } catch (IOException e) {
            // Any IOException while resolving counts as outside the root.
            return false;
        }
    }
}

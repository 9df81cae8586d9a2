/*
 * Posts a third-party message whose form is a web page hosted in a WebView. Pressing commit
 * uploads the attachments first. When the upload succeeds, the ids are stored and the page is
 * asked to validate. A "true" reply makes the activity ask the page for its content as JSON. That
 * content is sent with the chosen group, the stored attachment ids and the selected topics. The
 * contact picker is a separate side path: the people chosen in it are pushed back into the page as
 * a JavaScript array through Bridge.trigger.
 */
package com.welbefen.kit.internal.circle;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.welbefen.kit.R;
import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.internal.common.bean.WBPersonPO;
import com.welbefen.kit.internal.common.bean.circle.MessagePO;
import com.welbefen.kit.internal.common.bean.circle.MiniApp;
import com.welbefen.kit.internal.common.bean.contact.ContactsParams;
import com.welbefen.kit.internal.common.bean.contact.ContactsResult;
import com.welbefen.kit.internal.common.util.WBSysUtils;
import com.welbefen.kit.internal.core.service.WBMessageService;
import com.welbefen.kit.internal.core.service.WBViewCallBack;
import com.welbefen.kit.ui.contacts.ContactIntentAdapter;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class NewMessageThirdParty extends NewMessageActivity {

    MiniApp thirdParty;
    WebView webview;
    WBMessageService service;
    /**
     * Ids from each successful upload are appended here, and the whole list is sent later with the
     * message in createThirdPartyMessage.
     */
    ArrayList<String> attachIds = new ArrayList();

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        service = new WBMessageService();
        webview = new WebView(this);
        webview.getSettings().setJavaScriptEnabled(true);
        webview.addJavascriptInterface(new JSBridge(), "JSBridge");
        ((RelativeLayout) baseView.findViewById(R.id.plugin)).addView(webview);
    }

    @Override
    public void commit() {
        // Sending starts with the attachment upload. The message itself is only created later,
        // from the page's getContent reply, which uploadAttachSuccess sets in motion.
        uploadAttach(false);
    }
    public void selectUser(String type){
        // Only "multi" opens the picker; any other type, or null, does nothing.
        if("multi".equals(type)){
            ContactsParams contactsParams = new ContactsParams.Builder().setMode(ContactsParams.CONTACT_MULTI_COHICE_MODE).build(this);
            // Request code 9 is the value that onActivityResult checks for before it reads the
            // picked contacts.
            ContactIntentAdapter.getInstance().startContactActivityForResult(this, contactsParams, 9);
        }
    }

    public void uploadAttachSuccess(ArrayList<String> attachIds) {
        super.uploadAttachSuccess(attachIds);
        this.attachIds.addAll(attachIds);
        // Validate is requested first, and content only once validation passes. The page's answers
        // come back as sendReturnValue calls named "validate" and "getContent".
        webview.loadUrl("javascript:Bridge.validate()");
        updateFileComplete();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A picker closed without a choice returns no Intent, so there is nothing to forward to
        // the page.
        if (data == null) {
            return;
        }
        String dataStr = "";
        if (requestCode == 9) {
            ContactsResult contactsResult = (ContactsResult) data.getSerializableExtra("result_for_choice");
            List<WBPersonPO> persons = contactsResult.getPersonResult();
            int size = persons.size();

            // With no persons selected, the page receives no selectUsers event at all.
            if(size>0){
                // Build a JS array of the selected persons; string values are quoted and escaped
                for (int i = 0; i < size - 1; i++) {
                    WBPersonPO person = persons.get(i);
                    dataStr += "{id:" + person.getId()+",name:"+JSONObject.quote(person.getName())+",avr_url:"+JSONObject.quote(person.getAvatar_url())+"},";
                }
                // The last person is added without a trailing comma. The id goes in unquoted while
                // name and avatar are quoted, so two persons give
                // {id:1,name:"A",avr_url:"u"},{id:2,name:"B",avr_url:"v"}.
                dataStr = dataStr + "{id:" + persons.get(size - 1).getId()+",name:"+JSONObject.quote(persons.get(size-1).getName())+",avr_url:"+JSONObject.quote(persons.get(size-1).getAvatar_url())+"}";
                String url = "[" + dataStr + "]";
                // The array literal is passed straight as the second argument of Bridge.trigger,
                // so the page receives a real array, not a string.
                String js = "javascript:Bridge.trigger(\"native.selectUsers\"," + url + ")";

                webview.loadUrl(js);

            }


        }
    }

    class JSBridge {
        @JavascriptInterface
        public void sendReturnValue(final String funcName, final String value) {
            // Methods marked @JavascriptInterface are called on a WebView background thread. The
            // reply is moved to the UI thread because it touches the WebView, shows toasts and
            // finishes the activity.
            runOnUiThread(() -> onReturnValue(funcName, value));
        }

        void onReturnValue(String funcName,String value){
            if(funcName.equals("validate")){
                // Any value other than "true" is shown to the user as the toast text, so the
                // page's validation message is what the user reads.
                if(!value.equals("true")){
                    WBSysUtils.toast(NewMessageThirdParty.this, value, Toast.LENGTH_SHORT);
                } else {
                    webview.loadUrl("javascript:Bridge.getContent()");
                }
            }
            if(funcName.equals("getContent")){
                if(value != null){
                    try {

                        JSONObject json = new JSONObject(value);
                        // optString returns an empty string when a key is missing, so a reply
                        // lacking body or story still sends the message.
                        String body = json.optString("body");
                        String story = json.optString("story");
                        int selectedGroupID;
                        // The user's chosen group is used only when group selection is required
                        // and a group was picked; otherwise defaultGroupID is used.
                        if (isNeedGroupSelected && selectedGroup != null)
                            selectedGroupID = selectedGroup.getId();
                        else
                            selectedGroupID = defaultGroupID;

                        // -1 means no receiver group, so the user is told to pick one and no
                        // request is made.
                        if (selectedGroupID == -1) {
                            WBSysUtils.toast(NewMessageThirdParty.this, getResources().getString(R.string.mx_toast_receiver_select), Toast.LENGTH_SHORT);
                            return;
                        }
                        // The callback is built with the warning title and an "in progress" text,
                        // which it receives alongside the activity.
                        service.createThirdPartyMessage(selectedGroupID, body, story, attachIds,selectedTopics, new WBViewCallBack(NewMessageThirdParty.this, true, getResources().getString(R.string.mx_warning_dialog_title),
                                getResources().getString(R.string.mx_warning_dialog_in_progress)) {
                            @Override
                            public void success(Object object) {
                                storeSelectedGroup();
                                Intent data = new Intent();
                                // The result is expected to be a list of MessagePO. Its first
                                // element goes back to the caller under "messagePO" with
                                // RESULT_OK.
                                ArrayList<MessagePO> messages = (ArrayList<MessagePO>) object;
                                data.putExtra("messagePO", (Serializable) messages.get(0));
                                setResult(Activity.RESULT_OK, data);
                                NewMessageThirdParty.this.finish();
                            }

                            @Override
                            public void failure(MXError mxError) {
                                super.failure(mxError);
                            }
                        });

                    } catch (JSONException e) {
                        // Malformed JSON from the page is only logged; the user sees nothing and
                        // stays on the form.
                        e.printStackTrace();
                    }


                }


            }

        }

    }

}

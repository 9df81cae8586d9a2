package com.welbefen.kit.internal.im;

import android.app.Dialog;
import android.hardware.SensorEventListener;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.welbefen.kit.MXKit;
import com.welbefen.kit.MXUIEngine;
import com.welbefen.kit.R;
import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.internal.common.bean.UploadFile;
import com.welbefen.kit.internal.common.bean.UserAccount;
import com.welbefen.kit.internal.common.bean.im.Conversation;
import com.welbefen.kit.internal.common.bean.im.ConversationMessage;
import com.welbefen.kit.internal.common.bean.im.ConversationOcuMenu;
import com.welbefen.kit.internal.common.bean.im.DocShareMessage;
import com.welbefen.kit.internal.common.cache.MXCacheManager;
import com.welbefen.kit.internal.common.util.SystemDateUtils;
import com.welbefen.kit.internal.common.util.WBSysUtils;
import com.welbefen.kit.internal.common.view.ConversationEditText;
import com.welbefen.kit.internal.core.MXContext;
import com.welbefen.kit.internal.core.service.ConversationService;
import com.welbefen.kit.internal.core.service.WBViewCallBack;
import com.welbefen.kit.internal.im.adapter.ConversationMessageAdapter;
import com.welbefen.kit.internal.im.assist.ConversationMessageSender;
import com.welbefen.kit.internal.im.assist.ConversationMessageVoiceHelper;
import com.welbefen.kit.internal.takephoto.app.TakePhotoActivity;
import com.welbefen.kit.internal.upload.UploadFileWrapper;
import com.welbefen.kit.plugin.web.MXWebActivity;
import com.welbefen.kit.ui.chat.ShareDocViewPlugin;
import com.welbefen.kit.ui.widget.OcuMenuView;
import java.lang.ref.WeakReference;
import java.util.HashMap;

public class ConversationActivity extends TakePhotoActivity implements SensorEventListener {

    /**
     * Amplitude icons from lowest to highest, indexed directly by msg.what in VolumeDialogHandler,
     * so their order must match MESSAGE_KEY_MIC_1..7 (values 0..6).
     */
    private static final int[] res = new int[] { R.drawable.mx_amp1, R.drawable.mx_amp2, R.drawable.mx_amp3,
            R.drawable.mx_amp4, R.drawable.mx_amp5, R.drawable.mx_amp6, R.drawable.mx_amp7
            };

    private ConversationMessageAdapter adapter;
    private long beforeTime;
    private boolean isFromDocView;
    protected Conversation mConversation;
    private OcuMenuView ocuMenuView;
    private Dialog recordIndicator;
    private ImageView volumeImageView;
    private TextView voice_rcd_hint_text;
    private ImageView listToTextSwitch;
    private ConversationEditText textContent;
    private ConversationMessageVoiceHelper helper;
    private int currentUserID;
    private ConversationService service;
    private boolean isRecording;
    private boolean isInitLoad;

    public class VolumeDialogHandler extends Handler {

        public static final int MEDIA_RECORD_MAX_DURATION_REACHED = 99;

        public static final int MEDIA_RECORD_MAX_DURATION_COUNT = 98;

        public static final int MESSAGE_KEY_MIC_1 = 0;
        public static final int MESSAGE_KEY_MIC_2 = 1;
        public static final int MESSAGE_KEY_MIC_3 = 2;
        public static final int MESSAGE_KEY_MIC_4 = 3;
        public static final int MESSAGE_KEY_MIC_5 = 4;
        public static final int MESSAGE_KEY_MIC_6 = 5;
        public static final int MESSAGE_KEY_MIC_7 = 6;


        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MESSAGE_KEY_MIC_1:
                case MESSAGE_KEY_MIC_2:
                case MESSAGE_KEY_MIC_3:
                case MESSAGE_KEY_MIC_4:
                case MESSAGE_KEY_MIC_5:
                case MESSAGE_KEY_MIC_6:
                case MESSAGE_KEY_MIC_7:
                    // msg.what is 0..6 here, so it is used directly as the index into res; a new
                    // level needs both a drawable and a case.
                    volumeImageView.setImageResource(ConversationActivity.res[msg.what]);
                    break;
                // Stops and finishes the recording only while one is active, then clears the flag
                // so a later stop does not run on a finished recording.
                case MEDIA_RECORD_MAX_DURATION_REACHED:
                    if (isRecording) {
                        helper.stopRecording();
                        helper.finishRecord();
                        isRecording = false;
                    }

                    // The indicator is dismissed even when no recording was active.
                    if (recordIndicator != null)
                        recordIndicator.dismiss();

                    break;
                // msg.obj must be a String holding a decimal integer; anything else makes parseInt
                // throw NumberFormatException.
                case MEDIA_RECORD_MAX_DURATION_COUNT:
                    if (voice_rcd_hint_text != null) {
                        voice_rcd_hint_text.setText(getString(R.string.mx_chatfooter_rcd_count,
                                Integer.parseInt((String) msg.obj)));
                    }
                    break;
            }
        }
    }

    private class MenuClickImpl implements View.OnClickListener {

        private ConversationOcuMenu menu;

        MenuClickImpl(ConversationOcuMenu menu) {
            this.menu = menu;
        }

        @Override
        public void onClick(View v) {

            // Menu types: 0 opens sub menus, 1 web, 2 API, 3 preset text; other values do nothing.
            switch (menu.getMenu_type()) {

                // web menu
                case 1:
                    handleWEBMenu(this.menu);
                    break;
                // api menu
                case 2:
                    handleAPIMenu(this.menu);
                    break;
                // preset text message menu
                case 3:

                    if (this.menu.getContent() != null) {
                        // Switches the footer to text input before filling it with the preset
                        // content.
                        if (listToTextSwitch != null)
                            listToTextSwitch.performClick();
                        if (textContent != null) {
                            textContent.setText("");
                            textContent.setText(this.menu.getContent());
                            // The cursor goes to the end so typing continues after the preset
                            // text.
                            textContent.setSelection(this.menu.getContent().length());
                        }
                    }
                    break;
                // menu with sub menus
                case 0:
                    // Assumes the clicked view is the OcuMenuView this listener was attached to.
                    OcuMenuView ocuView = (OcuMenuView) v;
                    ocuView.showSubMenu();
                    break;
            }
        }
    }

    private class SubMenuClickListener implements AdapterView.OnItemClickListener {

        private ConversationOcuMenu menu;
        private OcuMenuView ocuMenuView;

        public SubMenuClickListener(ConversationOcuMenu menu, OcuMenuView ocuView) {
            this.menu = menu;
            this.ocuMenuView = ocuView;
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // position indexes getSubMenus(); type 0 has no case here, so sub menus never open
            // further sub menus.
            ConversationOcuMenu subMenu = (ConversationOcuMenu) this.menu.getSubMenus().get(position);
            switch (subMenu.getMenu_type()) {

                case 1:
                    handleWEBMenu(subMenu);
                    break;
                case 2:
                    handleAPIMenu(subMenu);
                    break;
                case 3:

                    if (subMenu.getContent() != null) {
                        if (listToTextSwitch != null)
                            listToTextSwitch.performClick();
                        if (textContent != null) {
                            textContent.setText("");
                            textContent.setText(subMenu.getContent());
                            textContent.setSelection(subMenu.getContent().length());
                        }
                    }
                    break;
            }

            // The sub menu is hidden after every item click, including types with no case.
            this.ocuMenuView.hideSubMenu();
        }
    }

    class MyConversationMessageFileUploadCallBack
            implements ConversationMessageSender.ConversationMessageFileUploadCallBack {

        private WeakReference<ConversationActivity> weakReference;

        public MyConversationMessageFileUploadCallBack(ConversationActivity activity) {
            weakReference = new WeakReference<ConversationActivity>(activity);
        }

        @Override
        public void onNewConversationSuccess(final Conversation c) {
            long afterTime = System.currentTimeMillis();
            HashMap<String, String> eventAttributes = new HashMap<String, String>();

            // Reports an mx_im_send duration event, in milliseconds from beforeTime to now, with
            // no attributes.
            MXKit.getInstance().callBackCountDurationEvent(weakReference.get(), "mx_im_send", eventAttributes,
                    SystemDateUtils.msecDiffer(afterTime, weakReference.get().beforeTime));
            // The new conversation is adopted and becomes current before the list reload, so the
            // reload reads it instead of the draft.
            weakReference.get().mConversation = c;
            weakReference.get().isInitLoad = false;
            MXContext.getInstance().resetCurrentDraftConversationID();
            MXContext.getInstance().setCurrentConversationID(weakReference.get().mConversation.getConversation_id());
            weakReference.get().loadMessageList();
            MXContext.getInstance().saveConversationRefreshMark();

        }

        @Override
        public void onMessageSendFail(final MXError error) {
            // Run on the UI thread because it shows a toast and reloads the list.
            weakReference.get().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // adding new friends is enabled and the friend needs to be verified again
                    if (MXUIEngine.getInstance().getContactManager().isAddNewFriendEnabled(ConversationActivity.this)
                            && error.getErrorCode() == 10001) {
                        weakReference.get().createReVerificationFriendSystemMsg(error.getMessage());
                    } else {
                        // Only a non-empty message from a non-silent error is toasted.
                        if (error != null && error.getMessage() != null && !"".equals(error.getMessage())
                                && error.isSilent() == false) {
                            WBSysUtils.toast(weakReference.get(), error.getMessage(), Toast.LENGTH_SHORT);
                        }
                    }
                    // The list is reloaded in both branches so the failed message is shown.
                    weakReference.get().loadMessageList();
                }
            });
        }

        @Override
        public void onMessageReplySuccess(Conversation c, ConversationMessage message) {

            long afterTime = System.currentTimeMillis();
            HashMap<String, String> eventAttributes = new HashMap<String, String>();
            MXKit.getInstance().callBackCountDurationEvent(weakReference.get(), "mx_im_send", eventAttributes,
                    SystemDateUtils.msecDiffer(afterTime, weakReference.get().beforeTime));
            weakReference.get().loadMessageList();

            MXContext.getInstance().saveConversationRefreshMark();

            // A reply sent from the doc viewer also starts an online doc share for its file.
            if (isFromDocView) {
                this.handleDocViewMessage(message);
            }

        }

        private void handleDocViewMessage(final ConversationMessage message) {
            service.startSendOnlineDoc(String.valueOf(message.getConversation_id()), String.valueOf(message
                    .getFile_id()), new WBViewCallBack(ConversationActivity.this) {

                @Override
                public void success(Object retValue) {
                    super.success(retValue);

                    // Cleared on any success response, even when code is not 0, so later replies
                    // do not start another share.
                    isFromDocView = false;

                    JSONObject docViewDataObject = (JSONObject) retValue;

                    if (docViewDataObject.getIntValue("code") == 0) {
                        // The doc URL is server host plus the returned uri, e.g. host "H" and uri
                        // "/doc?id=7" give "H/doc?id=7".
                        String docURL = MXKit.getInstance().getKitConfiguration().getServerHost()
                                + docViewDataObject.getString("uri");

                        DocShareMessage docShareMessage = new DocShareMessage();

                        UserAccount ua = MXCacheManager.getInstance().getCurrentUser();

                        // The title uses the current identity's name and the first uploaded file's
                        // name, so the message must carry at least one upload file.
                        String title = String.format(ConversationActivity.this.getString(R.string.mx_conversaitonmessage_docview), ua
                                        .getCurrentIdentity().getName(),
                                ((UploadFile) message.getUploadFiles().get(0)).getFileName());

                        docShareMessage.setCreator_id(String.valueOf(currentUserID));
                        docShareMessage.setMessage_string(title);
                        docShareMessage.setDoc_URL(docURL);

                        ShareDocViewPlugin shareDocViewPlugin = (ShareDocViewPlugin) MXUIEngine.getInstance()
                                .getChatManager().getChatPlugin("mx_doc_view");
                        shareDocViewPlugin.setDocShareMessage(docShareMessage);

                        MXChatPluginMessageSenderImpl messageSender = new MXChatPluginMessageSenderImpl();

                        shareDocViewPlugin.createPluginMessage(ConversationActivity.this, messageSender);

                        // Only the sender's own view opens the URL with "&type=speaker" appended,
                        // which assumes the uri already has a query string; the shared message was
                        // built before this, without it.
                        docURL = docShareMessage.getDoc_URL() + "&type=speaker";

                        MXWebActivity.loadUrl(context, docURL);
                    }

                }

            });
        }

        @Override
        public void onFileProgressUpdate(final ConversationMessage message, UploadFileWrapper fileInfo) {
            // Progress updates go to the adapter so the message row shows upload progress.
            weakReference.get().adapter.updateUploadProgress(message, fileInfo);
        }

    }
}

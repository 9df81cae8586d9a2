package com.welbefen.kit.api.internal;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.welbefen.kit.MXUIEngine;
import com.welbefen.kit.api.MXAPI;
import com.welbefen.kit.api.MXHttpRequestInfo;
import com.welbefen.kit.api.bean.MXAppInfo;
import com.welbefen.kit.api.bean.MXCurrentUser;
import com.welbefen.kit.api.bean.MXDomain;
import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.api.bean.MXUser;
import com.welbefen.kit.api.callback.AppInfoCallback;
import com.welbefen.kit.api.callback.AppLaunchCallback;
import com.welbefen.kit.api.callback.MXApiCallback;
import com.welbefen.kit.api.callback.MXJsonCallBack;
import com.welbefen.kit.api.callback.MXRequestCallBack;
import com.welbefen.kit.api.callback.UserCallback;
import com.welbefen.kit.internal.circle.CircleTopicsListActivity;
import com.welbefen.kit.internal.common.DownloadedFileActivity;
import com.welbefen.kit.internal.common.MXCollectionActivity;
import com.welbefen.kit.internal.common.adapter.NetAdapter;
import com.welbefen.kit.internal.common.bean.Domain;
import com.welbefen.kit.internal.common.bean.ExternalNetworkPO;
import com.welbefen.kit.internal.common.bean.UploadFile;
import com.welbefen.kit.internal.common.bean.UserAccount;
import com.welbefen.kit.internal.common.bean.UserIdentity;
import com.welbefen.kit.internal.common.bean.WBPersonPO;
import com.welbefen.kit.internal.common.bean.appstore.AppInfo;
import com.welbefen.kit.internal.common.bean.im.Conversation;
import com.welbefen.kit.internal.common.bean.im.ConversationGraph;
import com.welbefen.kit.internal.common.bean.im.ConversationMessage;
import com.welbefen.kit.internal.common.bean.im.ConversationOcuInfo;
import com.welbefen.kit.internal.common.cache.MXCacheManager;
import com.welbefen.kit.internal.common.db.cipher.DBStoreHelper;
import com.welbefen.kit.internal.common.preference.cipher.MXPreferenceEngine;
import com.welbefen.kit.internal.common.util.NetworkListType;
import com.welbefen.kit.internal.common.util.WBSysUtils;
import com.welbefen.kit.internal.contact.ContactDetailActivity;
import com.welbefen.kit.internal.contact.ContactDetailMeActivity;
import com.welbefen.kit.internal.contact.ContactDetailMeQRActivity;
import com.welbefen.kit.internal.contact.WorkCircleMyMessageActivity;
import com.welbefen.kit.internal.core.MXContext;
import com.welbefen.kit.internal.core.MXInterface;
import com.welbefen.kit.internal.core.MXMethod;
import com.welbefen.kit.internal.core.RequestParams;
import com.welbefen.kit.internal.core.http.MXHttpCallBack;
import com.welbefen.kit.internal.core.http.MXHttpClientAsync;
import com.welbefen.kit.internal.core.service.ConversationService;
import com.welbefen.kit.internal.core.service.FileDBService;
import com.welbefen.kit.internal.core.service.WBNetworkService;
import com.welbefen.kit.internal.core.service.WBUserService;
import com.welbefen.kit.internal.core.service.WBViewCallBack;
import com.welbefen.kit.internal.im.ConversationActivity;
import com.welbefen.kit.ui.appcenter.internal.AppCenterController;
import com.welbefen.kit.ui.appcenter.internal.UrlAppLaunchHelper;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * The work behind MXAPI: the current user, the kit's screens a host opens, chats, unread counts,
 * network switching, the app center, SMS codes and free-form requests to the server.
 */
public class MXInternalService {

    private static MXInternalService mInstance;

    private Context mContext;

    private MXInternalService(Context context) {
        mContext = context;
    }

    public static synchronized MXInternalService getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new MXInternalService(context);
        } else {
            mInstance.setContext(context);
        }
        return mInstance;
    }

    public void setContext(Context context) {
        mContext = context;
    }

    private static UserAccount account() {
        return MXCacheManager.getInstance().getCurrentUser();
    }

    private static int identityId() {
        UserAccount account = account();
        return account == null || account.getCurrentIdentity() == null ? -999 : account.getCurrentIdentity().getId();
    }

    /**
     * The identity id of the account in the network, or -999 when it has none there.
     */
    private static int identityIdOfNetwork(int networkId) {
        UserAccount account = account();
        if (account == null || account.getNetworkIdentifyMap() == null) {
            return -999;
        }
        String id = account.getNetworkIdentifyMap().get(String.valueOf(networkId));
        return id == null ? -999 : Integer.parseInt(id);
    }

    private void start(Intent intent) {
        if (!(mContext instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        mContext.startActivity(intent);
    }

    private void start(Class<?> activity) {
        start(new Intent(mContext, activity));
    }

    // ---------------------------------------------------------------- user

    public MXCurrentUser getCurrentUser() {
        UserAccount account = account();
        if (account == null || account.getCurrentIdentity() == null) {
            return null;
        }
        UserIdentity identity = account.getCurrentIdentity();
        MXCurrentUser user = new MXCurrentUser();
        user.setId(identity.getId());
        user.setAccountId(account.getAccount_id());
        user.setLoginName(account.getLogin_name());
        user.setEmail(account.getEmail());
        user.setName(identity.getName());
        user.setAvatarUrl(identity.getAvatar_url());
        user.setDept_id(identity.getDept_id());
        user.setDept_code(identity.getDept_code());
        user.setDept_name(identity.getDept_name());
        user.setDept_ref_id(identity.getDept_ref_id());
        user.setMobile(identity.getMobile());
        user.setNetworkID(identity.getNetwork_id());
        user.setNetworkName(identity.getNetwork_name());
        user.setNetwork_unique_name(identity.getNetwork_unique_name());
        List<MXDomain> domains = new ArrayList<MXDomain>();
        if (identity.getDomainMap() != null) {
            for (Domain domain : identity.getDomainMap().values()) {
                MXDomain mxDomain = new MXDomain();
                mxDomain.setId(domain.getId());
                mxDomain.setName(domain.getName());
                domains.add(mxDomain);
            }
        }
        user.setDomains(domains);
        return user;
    }

    public void viewCurrentUser() {
        start(ContactDetailMeActivity.class);
    }

    public void viewCurrentUserQRCode() {
        start(ContactDetailMeQRActivity.class);
    }

    public void viewFavorite() {
        start(MXCollectionActivity.class);
    }

    public void viewMessages() {
        start(WorkCircleMyMessageActivity.class);
    }

    public void viewUploadedFile() {
        start(new Intent(mContext, DownloadedFileActivity.class).putExtra(DownloadedFileActivity.REQUEST_TYPE_KEY,
                DownloadedFileActivity.REQUEST_TYPE_UPLOADED));
    }

    public void viewDownloadedFile() {
        start(DownloadedFileActivity.class);
    }

    public void viewTopics() {
        start(CircleTopicsListActivity.class);
    }

    public void viewPersonInfo(String userId) {
        viewPersonInfo(Integer.parseInt(userId));
    }

    public void viewPersonInfo(int userId) {
        start(new Intent(mContext, ContactDetailActivity.class).putExtra("person_id", userId));
    }

    /**
     * The networks of the user's organisation, in a list where each can be joined or left.
     */
    public void viewNetlist() {
        final Context context = mContext;
        new WBNetworkService().getNetworks(NetworkListType.NETWORK_OURS, new WBViewCallBack(context) {
            @Override
            public void success(Object result) {
                new AlertDialog.Builder(context)
                        .setAdapter(new NetAdapter(context, (ArrayList<ExternalNetworkPO>) result), null).show();
            }
        });
    }

    private static MXUser toMXUser(WBPersonPO person) {
        MXUser user = new MXUser();
        user.setId(person.getId());
        user.setName(person.getName());
        user.setLoginName(person.getLogin_name());
        user.setEmail(person.getEmail());
        user.setAvatarUrl(person.getAvatar_url());
        user.setDept_id(person.getDept_id());
        user.setDept_code(person.getDept_code());
        user.setDept_name(person.getDept_name());
        user.setMobile(person.getCellvoice1());
        return user;
    }

    /**
     * Looks up users by login name; the callback's result is the found users, or an error when
     * none is found.
     */
    private void findUsers(final String[] loginNames, final MXApiCallback callback, final WBViewCallBack onFound) {
        callback.onLoading();
        new WBUserService().getSyncUserIdsFromLoginnames(new WBViewCallBack(mContext) {
            @Override
            public void success(Object result) {
                List<WBPersonPO> persons = (List<WBPersonPO>) result;
                if (persons == null || persons.isEmpty()) {
                    MXError error = new MXError();
                    error.setErrorCode(404);
                    error.setMessage(TextUtils.join(",", loginNames));
                    callback.onFail(error);
                    return;
                }
                onFound.success(persons);
                callback.onSuccess();
            }

            @Override
            public void failure(MXError error) {
                callback.onFail(error);
            }
        }, loginNames);
    }

    public void personInfo(String loginName, final UserCallback callback) {
        findUsers(new String[] { loginName }, callback, new WBViewCallBack(mContext) {
            @Override
            public void success(Object result) {
                callback.onResult(toMXUser(((List<WBPersonPO>) result).get(0)));
            }
        });
    }

    public void personInfo(String loginName, final MXJsonCallBack callback) {
        findUsers(new String[] { loginName }, callback, new WBViewCallBack(mContext) {
            @Override
            public void success(Object result) {
                callback.onResult(JSON.toJSONString(toMXUser(((List<WBPersonPO>) result).get(0))));
            }
        });
    }

    // ---------------------------------------------------------------- chats

    private void openConversation(Conversation conversation) {
        Intent intent = new Intent(mContext, ConversationActivity.class);
        WBSysUtils.handleUnreadMessage(mContext, conversation, intent);
        intent.putExtra("conversation_object", conversation);
        start(intent);
    }

    public void chat(String[] loginNames, MXApiCallback callback) {
        findUsers(loginNames, callback, new WBViewCallBack(mContext) {
            @Override
            public void success(Object result) {
                List<String> ids = new ArrayList<String>();
                for (WBPersonPO person : (List<WBPersonPO>) result) {
                    ids.add(String.valueOf(person.getId()));
                }
                chat(ids.toArray(new String[ids.size()]));
            }
        });
    }

    /**
     * Opens the chat with the users: the one-to-one conversation (a new draft when there is none
     * yet), or a new group conversation for several users.
     */
    public void chat(String[] userIds) {
        if (userIds.length > 1) {
            new ConversationService().createNewMultiConversation(TextUtils.join(",", userIds), null, new WBViewCallBack(mContext) {
                @Override
                public void success(Object result) {
                    if (result != null) {
                        DBStoreHelper.getInstance(mContext).updateConversation((Conversation) result, true);
                        openConversation((Conversation) result);
                    }
                }
            });
            return;
        }
        int currentUserId = identityId();
        int userId = Integer.parseInt(userIds[0]);
        Conversation conversation = DBStoreHelper.getInstance(mContext).queryConversationByInterlocutor(userId, currentUserId, null, false);
        if (conversation == null) {
            conversation = new Conversation();
            conversation.setDraft("true");
            conversation.setTop_at("");
            conversation.setInterlocutor_user_ids(String.valueOf(userId));
            conversation.setMulti_user("false");
            conversation.setCreator_id(currentUserId);
            conversation.setUpdate_at(String.valueOf(System.currentTimeMillis()));
            conversation.setCurrent_user_id(currentUserId);
            conversation.setConversation_id(conversation.hashCode());
            conversation.setId(DBStoreHelper.getInstance(mContext).insertLocalConversation(conversation));
            MXContext.getInstance().saveConversationRefreshMark();
        }
        openConversation(conversation);
    }

    public void openConversation(int conversationId) {
        Conversation conversation = DBStoreHelper.getInstance(mContext).queryConversationByID(conversationId, identityId());
        if (conversation != null) {
            openConversation(conversation);
            return;
        }
        new ConversationService().getConversationInfo(conversationId, -999, new WBViewCallBack(mContext) {
            @Override
            public void success(Object result) {
                if (result != null) {
                    DBStoreHelper.getInstance(mContext).updateConversation((Conversation) result, true);
                    openConversation((Conversation) result);
                }
            }
        });
    }

    /**
     * Opens the conversation with the official account whose ocu id is given.
     */
    public void startOcuChat(final String ocuId) {
        final int currentUserId = identityId();
        for (Map.Entry<String, ConversationOcuInfo> entry : MXCacheManager.getInstance().cachedOcuinfos().entrySet()) {
            if (entry.getKey().startsWith(currentUserId + ":") && ocuId.equals(entry.getValue().getOcu_id())) {
                MXAPI.getInstance(mContext).showConversationByOcuOwnerId(mContext, currentUserId, entry.getValue().getOcuUserID());
                return;
            }
        }
        new ConversationService().requestOCUOwnerDetailByOcuID(ocuId, currentUserId, new WBViewCallBack(mContext) {
            @Override
            public void success(Object result) {
                MXAPI.getInstance(mContext).showConversationByOcuOwnerId(mContext, currentUserId,
                        ((com.welbefen.kit.internal.common.bean.im.ConversationOCUOwner) result).getPublic_person_id());
            }
        });
    }

    /**
     * Deletes the message from this device.
     */
    public void removeConversationMessage(int messageId) {
        int currentUserId = identityId();
        DBStoreHelper db = DBStoreHelper.getInstance(mContext);
        ConversationMessage message = db.queryMessageByID(String.valueOf(messageId), currentUserId);
        db.deleteMessage(messageId, currentUserId);
        if (message != null) {
            ConversationMessage last = db.queryLastMessageByConversation(message.getConversation_id(), currentUserId);
            if (last != null) {
                db.updateConversationLastMessage(last, message.getConversation_id(), currentUserId);
            }
        }
        MXContext.getInstance().saveConversationRefreshMark();
    }

    /**
     * Posts a link card (graph) to a new conversation with the users; onResult gets the server's
     * reply as JSON.
     */
    public void createGraph(Activity activity, ConversationGraph graph, String[] userIds, final MXJsonCallBack callback) {
        callback.onLoading();
        RequestParams params = new RequestParams();
        params.setRequestType(MXMethod.POST);
        params.setWbinterface(MXInterface.CONVERSATION_GRAPH_CREATE);
        List<NameValuePair> list = new ArrayList<NameValuePair>();
        list.add(new BasicNameValuePair("user_ids", TextUtils.join(",", userIds)));
        list.add(new BasicNameValuePair("graph", JSON.toJSONString(graph)));
        params.setParams(list);
        MXHttpCallBack callBack = new MXHttpCallBack() {
            @Override
            public void success(Object result) {
                callback.onResult(JSON.toJSONString(result));
                callback.onSuccess();
            }

            @Override
            public void failure(MXError error) {
                callback.onFail(error);
            }
        };
        callBack.setViewCallBack(new WBViewCallBack(activity));
        new MXHttpClientAsync(callBack).execute(params);
    }

    // ---------------------------------------------------------------- unread counts and networks

    public int getAllNetworkConversationTotalUnreadMessageCount() {
        UserAccount account = account();
        if (account == null || account.getNetworkIdentifyMap() == null || account.getNetworkIdentifyMap().isEmpty()) {
            return 0;
        }
        return Math.max(0, DBStoreHelper.getInstance(mContext)
                .getAllConversationUnreadMessageCount(TextUtils.join(",", account.getNetworkIdentifyMap().values())));
    }

    /**
     * Unread chat messages of the network (inNetwork true), or of every other network.
     */
    public int getConversationTotalUnreadMessageCount(boolean inNetwork, int networkId) {
        if (inNetwork) {
            int identity = identityIdOfNetwork(networkId);
            return identity == -999 ? 0 : Math.max(0, DBStoreHelper.getInstance(mContext).getConversationTotalUnreadMessageCount(identity));
        }
        UserAccount account = account();
        List<String> others = new ArrayList<String>();
        if (account != null && account.getNetworkIdentifyMap() != null) {
            for (Map.Entry<String, String> entry : account.getNetworkIdentifyMap().entrySet()) {
                if (!entry.getKey().equals(String.valueOf(networkId))) {
                    others.add(entry.getValue());
                }
            }
        }
        return others.isEmpty() ? 0 : Math.max(0, DBStoreHelper.getInstance(mContext).getAllConversationUnreadMessageCount(TextUtils.join(",", others)));
    }

    public int getSecretConversationTotalUnreadMessageCount(int networkId) {
        int identity = identityIdOfNetwork(networkId);
        return identity == -999 ? 0 : Math.max(0, DBStoreHelper.getInstance(mContext).getSecretConversationTotalUnreadMessageCount(identity));
    }

    public boolean checkCircleUnreadMark(int networkId) {
        int identity = identityIdOfNetwork(networkId);
        return identity != -999 && MXPreferenceEngine.getInstance(mContext).checkCircleTotalUnreadMark(String.valueOf(identity));
    }

    /**
     * Makes the account's identity in the network the current one; false when it has none there.
     */
    public boolean switchNetwork(Context context, int networkId) {
        UserAccount account = account();
        UserIdentity identity = account == null ? null : account.getIdentityMap().get(String.valueOf(networkId));
        if (identity == null) {
            return false;
        }
        account.setCurrentIdentity(identity);
        MXCacheManager.getInstance().cacheUser(account);
        MXUIEngine.getInstance().switchNetwork(context, networkId);
        return true;
    }

    /**
     * The circle reloads the next time it shows.
     */
    public void forceRefreshCircle() {
        MXPreferenceEngine.getInstance(mContext).saveCircleTotalUnreadMark(String.valueOf(identityId()));
        MXContext.getInstance().saveCircleRefreshMark();
    }

    /**
     * The circle reloads the next time it shows if it has unread messages.
     */
    public void setCircleAutoRefresh() {
        MXContext.getInstance().saveCircleRefreshMark();
    }

    // ---------------------------------------------------------------- app center

    public void getAppCenterInfos(AppInfoCallback callback) {
        callback.onLoading();
        List<MXAppInfo> apps = new ArrayList<MXAppInfo>();
        List<AppInfo> appInfos = AppCenterController.getInstance().loadAppList(mContext, identityId());
        if (appInfos != null) {
            for (AppInfo appInfo : appInfos) {
                MXAppInfo app = new MXAppInfo();
                app.setId(appInfo.getId());
                app.setAppID(appInfo.getApp_id());
                app.setName(appInfo.getName());
                app.setAvatarUrl(appInfo.getAvatar_url());
                apps.add(app);
            }
        }
        callback.onResult(apps);
        callback.onSuccess();
    }

    public void launchAppInfo(MXAppInfo app, String extraUserId, boolean isFromJs, AppLaunchCallback callback) {
        NativeOperation operation = new NativeOperation();
        operation.construct("launchApp://" + app.getAppID());
        operation.setFromJs(isFromJs);
        if (extraUserId != null) {
            operation.getExtParamMap().put("extrauserid", extraUserId);
        }
        UrlAppLaunchHelper.getInstance().launch(mContext, operation, callback);
    }

    // ---------------------------------------------------------------- verification codes

    public void requestSMSVerifyCode(String phone, final MXApiCallback callback) {
        callback.onLoading();
        new WBUserService().requestSMSVerifyCode(phone, new WBViewCallBack(mContext) {
            @Override
            public void success(Object result) {
                callback.onSuccess();
            }

            @Override
            public void failure(MXError error) {
                callback.onFail(error);
            }
        });
    }

    public void requestSMSVerifyCode(String phone, String hash, String graphicCode, MXRequestCallBack callback) {
        new WBUserService().requestSMSVerifyCode(phone, hash, graphicCode, callback);
    }

    public void requestGraphicVerifyCode(MXRequestCallBack callback) {
        new WBUserService().requestGraphicVerifyCode(callback);
    }

    // ---------------------------------------------------------------- files and requests

    public void deleteMyDownloadFiles(Context context) {
        FileDBService.getInstance(context).deleteMyDownloadFiles();
    }

    public void invokeRequest(MXHttpRequestInfo info, MXRequestCallBack callBack) {
        RequestParams params = request(info.getMethod(), info.getRequestUrl(), info.getParams(), info.getHeaders(),
                info.getFileUrls(), null);
        params.setContentType(info.getContentType());
        params.setParameters(info.getParamsStr());
        params.setAjax(info.isAjax());
        params.setSilent(info.isSilent());
        send(params, callBack);
    }

    public void invokeRequest(String method, String url, List<NameValuePair> params, TreeMap<String, String> headers,
                              List<String> files, MXRequestCallBack callBack) {
        invokeRequest(method, url, params, null, null, headers, files, null, false, callBack);
    }

    /**
     * A request to a path of the kit's server (or a full URL) with form params, headers, and
     * files sent as a multipart form (fileNames name the files).
     */
    public void invokeRequest(String method, String url, List<NameValuePair> nvps, String multipartContentType, String boundary,
                              TreeMap<String, String> headers, List<String> files, List<String> fileNames, boolean ajax,
                              MXRequestCallBack callBack) {
        RequestParams params = request(method, url, nvps, headers, files, fileNames);
        params.setContentType(multipartContentType);
        params.setBoundary(boundary);
        params.setAjax(ajax);
        send(params, callBack);
    }

    private static RequestParams request(String method, String url, List<NameValuePair> nvps, TreeMap<String, String> headers,
                                         List<String> files, List<String> fileNames) {
        RequestParams params = new RequestParams();
        params.setRequestType(MXMethod.valueOf(method.toUpperCase()));
        params.setWbinterface(MXInterface.NO_OPERATION.insertParam(url));
        params.setParams(nvps);
        params.setHeaders(headers);
        if (files != null && !files.isEmpty()) {
            List<UploadFile> uploadFiles = new ArrayList<UploadFile>();
            for (int i = 0; i < files.size(); i++) {
                File file = new File(files.get(i));
                String name = fileNames != null && i < fileNames.size() ? fileNames.get(i) : file.getName();
                uploadFiles.add(new UploadFile(name, file));
            }
            params.setFiles(uploadFiles);
        }
        return params;
    }

    private static void send(RequestParams params, final MXRequestCallBack callBack) {
        MXHttpCallBack httpCallBack = new MXHttpCallBack() {
            @Override
            public void success(Object result) {
                callBack.success(result);
            }

            @Override
            public void failure(MXError error) {
                callBack.failure(error);
            }
        };
        httpCallBack.setViewCallBack(callBack);
        new MXHttpClientAsync(httpCallBack).execute(params);
    }
}

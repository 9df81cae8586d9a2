package com.welbefen.kit.internal.core.service;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.welbefen.kit.MXKit;
import com.welbefen.kit.api.MXAPI;
import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.internal.common.bean.ClientSettings;
import com.welbefen.kit.internal.common.bean.ExtParam;
import com.welbefen.kit.internal.common.bean.LicenseMeta;
import com.welbefen.kit.internal.common.bean.PCOnlineStatus;
import com.welbefen.kit.internal.common.bean.TunnelWhite;
import com.welbefen.kit.internal.common.bean.TunnelWhiteList;
import com.welbefen.kit.internal.common.bean.UserAccount;
import com.welbefen.kit.internal.common.bean.UserIdentity;
import com.welbefen.kit.internal.common.bean.UserToken;
import com.welbefen.kit.internal.common.bean.VideoChatInfo;
import com.welbefen.kit.internal.common.bean.WBNetWorkPreferences;
import com.welbefen.kit.internal.common.bean.WBNetworkPO;
import com.welbefen.kit.internal.common.bean.WBPersonPO;
import com.welbefen.kit.internal.common.bean.appstore.AppInfo;
import com.welbefen.kit.internal.common.bean.cache.CachePerson;
import com.welbefen.kit.internal.common.bean.contact.ContactPeople;
import com.welbefen.kit.internal.common.bean.contact.IContact;
import com.welbefen.kit.internal.common.bean.im.Conversation;
import com.welbefen.kit.internal.common.bean.im.ConversationCatalog;
import com.welbefen.kit.internal.common.bean.im.ConversationOCUOwner;
import com.welbefen.kit.internal.common.bean.im.ConversationOcuInfo;
import com.welbefen.kit.internal.common.cache.MXCacheManager;
import com.welbefen.kit.internal.common.cache.MXPersonCacheHolder;
import com.welbefen.kit.internal.common.cache.cipher.MXCacheEngine;
import com.welbefen.kit.internal.common.db.cipher.DBStoreHelper;
import com.welbefen.kit.internal.common.parser.ContactParser;
import com.welbefen.kit.internal.common.parser.ConversationParser;
import com.welbefen.kit.internal.common.parser.UserInfoParser;
import com.welbefen.kit.internal.common.preference.cipher.MXPreferenceEngine;
import com.welbefen.kit.internal.common.util.AESUtil;
import com.welbefen.kit.internal.common.util.SHA1Util;
import com.welbefen.kit.internal.common.util.WBSysUtils;
import com.welbefen.kit.internal.core.MXContext;
import com.welbefen.kit.internal.core.MXInterface;
import com.welbefen.kit.internal.core.MXMethod;
import com.welbefen.kit.internal.core.RequestParams;
import com.welbefen.kit.internal.core.http.MXHttpCallBack;
import com.welbefen.kit.internal.core.http.MXHttpClientAsync;
import com.welbefen.kit.internal.pan.db.PanStoreContract;
import com.welbefen.kit.internal.pan.db.PanStoreService;
import com.welbefen.kit.internal.pan.panBean.PanDetails;
import com.welbefen.kit.ui.appcenter.internal.AppCenterController;
import com.welbefen.kit.ui.chat.internal.ChatController;
import com.welbefen.kit.utils.ResourceUtil;
import com.welbefen.kit.utils.logutils.MXLog;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URISyntaxException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class WBUserService {

  /**
   * The setting fields start at these defaults and change only when a parsed settings object
   * carries their key. Because they live on the instance, a key missing from a later response
   * keeps whatever an earlier call on this same service set, not the declared default.
   */
  private boolean allowCreateTopic = true;

  private boolean allowOthersAddTopic = true;

  private boolean disable_user_contact_add_action = false;

  private boolean disable_user_contact_delete_action = false;

  private boolean show_contacts = false;

  private boolean show_button_share = false;

  private boolean show_button_topic = false;

  private boolean show_button_report = false;

  /**
   * Filled from the integer key display_type_after_reported rather than from a boolean key: 0
   * gives false and any other number gives true.
   */
  private boolean display_after_reported = false;

  private boolean group_allow_at_all = true;

  private boolean admin_recall_any_message = false;

  /**
   * Kept as the raw server string. handleClientSettings turns it into a boolean with
   * Boolean.parseBoolean, so null or any text other than true (ignoring case) becomes false.
   * Network preferences store the string unchanged.
   */
  private String message_receipt_enable;

  /**
   * Unlike most setting fields, this one and createGroupAction are assigned on every parse whether
   * or not the key exists, so a missing key resets them to false.
   */
  private boolean allowCopyMessage = false;

  private boolean createGroupAction = false;

  private boolean allow_screenshot = true;

  private boolean file_download = true;

  /**
   * Only ever filled from parsed settings, and copied into each WBNetWorkPreferences entry
   * together with network_id and not_del_secret_msg_by_local; none of these four reach
   * ClientSettings.
   */
  private String secret_chat_enabled;

  private String not_del_secret_msg_by_local;

  private String network_id;

  private boolean friends_system = false;

  /**
   * Upper bound handed to ClientSettings; it stays 1000 until a response carries max_circle_words.
   */
  private int max_circle_words = 1000;

  /**
   * Sends a GET to the ping interface with no headers, files or parameters. On success the caller
   * hears back only when the body is non-null; a null body produces no callback at all. Failures
   * are always forwarded.
   */
  public void pingServer(final WBViewCallBack viewCallBack) {
    RequestParams params = new RequestParams();
    params.setRequestType(MXMethod.GET);
    params.setWbinterface(MXInterface.PING);
    params.setHeaders(null);
    params.setFiles(null);
    params.setParams(null);

    MXHttpCallBack mxHttpCallBack = new MXHttpCallBack() {
      @Override
      public void success(Object info) {
        if (getCallBack() != null) {
          if (info != null) {
            getCallBack().success(info);
          }
        }
      }

      @Override
      public void failure(MXError error) {
        if (getCallBack() != null) {
          getCallBack().failure(error);
        }
      }
    };

    // Binding the view callback is what lets getCallBack() inside success and failure reach the
    // caller; every request method below repeats this step before executing.
    mxHttpCallBack.setViewCallBack(viewCallBack);

    MXHttpClientAsync http = new MXHttpClientAsync(mxHttpCallBack);

    http.execute(params);
  }

  /**
   * Logs in with password grant data and, on a normal answer, saves the token and the whole
   * profile before handing the UserAccount to the caller. If the server answers with a
   * redirect_url, the caller instead receives the server host joined with that path as a String,
   * and nothing is cached. viewCallBack must be non-null, because its context is read while
   * building the checksum header.
   */
  public void oauth2(Context context, String login_name, String password, String grant_type,
      String device_uuid, final WBViewCallBack viewCallBack) {

    List<NameValuePair> paramsList = new ArrayList<NameValuePair>();

    paramsList.add(new BasicNameValuePair("grant_type", grant_type));
    paramsList.add(new BasicNameValuePair("login_name", login_name));
    // A fresh raw key is generated for each request and used as the AES key for the password. The
    // same value goes out in the nonce field, so the plain password is never a form field.
    String password_nonce = AESUtil.getRawKey();
    paramsList.add(new BasicNameValuePair("nonce", password_nonce));
    paramsList.add(new BasicNameValuePair("password",
        AESUtil.encrypt(password_nonce, password)));
    paramsList.add(new BasicNameValuePair("client_id", MXKit.getInstance().getKitConfiguration()
        .getAppClientId()));
    paramsList.add(new BasicNameValuePair("include_user", "true"));
    paramsList.add(new BasicNameValuePair("device_uuid", device_uuid));
    paramsList.add(new BasicNameValuePair("mqtt",
        "true"));

    // ext_param is attached only when the stored value is non-empty, so an unset value leaves the
    // form unchanged.
    String ext_param = MXAPI.getInstance(context).getValue(context, "ext_param");
    if (!TextUtils.isEmpty(ext_param)) {
      paramsList.add(new BasicNameValuePair("ext_param", ext_param));
    }

    RequestParams params = new RequestParams();
    params.setRequestType(MXMethod.POST);
    params.setWbinterface(MXInterface.OAUTH2);

    TreeMap<String, String> headers = new TreeMap<String, String>();
    headers.put("Content-Type", "application/x-www-form-urlencoded");
    // The checksum header is SHA-1 of host:login_name. With VPN on and a VPN host such as
    // vpnhost:8443, only the part before the first colon is used, so login name user1 hashes
    // vpnhost:user1. Otherwise the host part of the configured server URL is used.
    String sha1 = null;
    try {

      String serverUrl =
          MXKit.getInstance().getKitConfiguration().getServerHost();
      boolean isVpnEnabled =
          MXKit.getInstance().getKitConfiguration().isVpnEnable(viewCallBack.getContext());
      String vpnServerHost =
          MXKit.getInstance().getKitConfiguration().getVpnServerHost(viewCallBack.getContext());

      if (isVpnEnabled == true && !TextUtils.isEmpty(vpnServerHost)) {
        String[] tempStr = vpnServerHost.split(":");
        if(tempStr[0]!=null){
          sha1 = SHA1Util.SHA1(tempStr[0] + ":" + login_name);
        }
      } else {
        // A server URL that URI cannot parse, or a hashing error, is caught below and leaves sha1
        // null, so the request goes out without the checksum header.
        URI httpURL = new URI(serverUrl);
        sha1 = SHA1Util.SHA1(httpURL.getHost() + ":" + login_name);
      }
    } catch (NoSuchAlgorithmException e) {
      e.printStackTrace();
    } catch (UnsupportedEncodingException e) {
      e.printStackTrace();
    } catch (URISyntaxException e) {
      e.printStackTrace();
    }

    if (sha1 != null) {
      headers.put("X-CLIENT-CHECKSUM", sha1);
    }

    params.setHeaders(headers);
    params.setFiles(null);
    params.setParams(paramsList);

    MXHttpCallBack mxHttpCallBack = new MXHttpCallBack() {
      @Override
      public void success(Object info) {

        // The body is expected to be a fastjson JSONObject. A null body is reported as success
        // with null, so the caller can tell an empty answer from a failure.
        JSONObject jsonoObject = (JSONObject) info;

        if (jsonoObject == null) {

          if (getCallBack() != null) {
            getCallBack().success(null);
          }

          return;
        }

        String redirect_url = jsonoObject.getString("redirect_url");

        // A non-empty redirect_url short-circuits the login: the absolute URL is passed on and no
        // token or profile data is stored.
        if (redirect_url != null && !"".equals(redirect_url)) {

          if (getCallBack() != null) {
            getCallBack().success(
                MXKit.getInstance().getKitConfiguration().getServerHost() + redirect_url);
          }

        } else {

          // The token is stored first, before any profile section is parsed. expires_in reads as 0
          // when the key is missing, since getLongValue returns 0 for absent keys.
          UserToken userToken = new UserToken();

          userToken.setAccess_token(jsonoObject.getString("access_token"));

          userToken.setToken_type(jsonoObject.getString("token_type"));

          userToken.setExpires_in(jsonoObject.getLongValue("expires_in"));

          userToken.setRefresh_token(jsonoObject.getString("refresh_token"));

          userToken.setMqtt_password(jsonoObject.getString("mqtt_password"));

          MXPreferenceEngine.getInstance(mContext).saveUserToken(userToken);

          JSONObject userJson = jsonoObject.getJSONObject("user_info");

          // handleCurrentUser caches the account and returns it, or returns null when user_info is
          // missing. Client settings are applied only when an account came back, because they are
          // stored under its account id.
          UserAccount currentAccount = handleCurrentUser(mContext, userJson);

          if (currentAccount != null) {
            JSONObject clientSettingsJson = jsonoObject.getJSONObject("client_settings");

            if (clientSettingsJson != null) {

              handleClientSettings(clientSettingsJson, currentAccount);
            }
          }

          // Order matters here. client_settings is parsed before network_preferences, so
          // ClientSettings captures the top-level values before each network entry overwrites the
          // shared setting fields.
          JSONArray networkPreferencesArray =
              jsonoObject.getJSONArray("network_preferences");

          if (networkPreferencesArray != null) {
            handleNetWorkPreferences(networkPreferencesArray, currentAccount);
          }

          JSONObject licensedModulesJson = jsonoObject.getJSONObject("licensed_modules");

          if (licensedModulesJson != null) {
            handleLicensedModules(mContext, licensedModulesJson, currentAccount);
          }

          JSONObject licenseMetaJson = jsonoObject.getJSONObject("license_meta");

          if (licenseMetaJson != null) {
            handleLicensedMeta(licenseMetaJson, currentAccount);
          }

          // A malformed tunnel entry, such as a non-numeric port, throws out of
          // handleTunnelWhiteList. It is caught here so the rest of the login still completes, but
          // that white list is then not cached.
          JSONArray tunnelWhiteListJson = jsonoObject.getJSONArray("tunnel_white_list");

          if (tunnelWhiteListJson != null) {
            try {
              handleTunnelWhiteList(tunnelWhiteListJson, currentAccount);
            } catch (Exception e) {
              e.printStackTrace();
            }
          }

          JSONObject onlineStatusJson = jsonoObject.getJSONObject("online_status");

          if (onlineStatusJson != null) {
            handleOnlineStatus(onlineStatusJson, currentAccount);
          }

          // ext_param may arrive as a nested object or as a JSON string. The object read is tried
          // first, and if it throws, the string form is parsed. If both fail, extParamJSON stays
          // null and no ext params are saved.
          JSONObject extParamJSON = null;

          try {
            extParamJSON = jsonoObject.getJSONObject("ext_param");
          } catch (Exception e) {
            e.printStackTrace();
            try {
              extParamJSON = (JSONObject) JSON.parse(jsonoObject.getString("ext_param"));
            } catch (Exception exception) {
              exception.printStackTrace();
            }
          }

          if (extParamJSON != null) {
            handleExtParam(extParamJSON, currentAccount);
          }

          // Runs once the token and all profile sections are stored, just before the account is
          // handed back.
          WBSysUtils.setHeader2ImageLoader(mContext);

          if (getCallBack() != null) {
            getCallBack().success(currentAccount);
          }
        }
      }

      @Override
      public void failure(MXError error) {

        Log.e("WBUserService", "failure oauth2=" + error);
        if (getCallBack() != null) {
          getCallBack().failure(error);
        }
      }
    };

    mxHttpCallBack.setViewCallBack(viewCallBack);

    MXHttpClientAsync http = new MXHttpClientAsync(mxHttpCallBack);

    http.execute(params);
  }

  /**
   * Lets parseClientPreference update the shared fields from this JSON, then copies every field
   * into a fresh ClientSettings cached under the account id. A key missing from the JSON keeps the
   * field's current value, which is not necessarily the declared default.
   */
  private void handleClientSettings(JSONObject clientSettingsJson, UserAccount currentAccount) {

    parseClientPreference(clientSettingsJson);

    ClientSettings clientSettings = new ClientSettings();

    clientSettings.setAllow_create_topic(allowCreateTopic);

    clientSettings.setAllow_others_add_topic(allowOthersAddTopic);

    clientSettings.setAllow_copy_message(allowCopyMessage);

    clientSettings.setCreate_group_action(createGroupAction);

    clientSettings.setDisable_user_contact_add_action(disable_user_contact_add_action);

    clientSettings.setDisable_user_contact_delete_action(disable_user_contact_delete_action);

    clientSettings.setShow_contacts(show_contacts);

    clientSettings.setShow_button_report(show_button_report);

    clientSettings.setShow_button_share(show_button_share);

    clientSettings.setShow_button_topic(show_button_topic);

    clientSettings.setDisplay_after_reported(display_after_reported);

    clientSettings.setPrivate_group_allow_at_all(group_allow_at_all);

    clientSettings.setAdmin_recall_any_message(admin_recall_any_message);

    clientSettings.setAllow_screenshot(allow_screenshot);

    clientSettings.setFile_download(file_download);

    // Example: a stored value of TRUE gives true, while 1, null or a never-parsed field all give
    // false.
    clientSettings.setMessage_receipt_enable(Boolean.parseBoolean(message_receipt_enable));

    clientSettings.setMax_circle_words(max_circle_words);

    clientSettings.setFriends_system(friends_system);

    int current_user_id = currentAccount.getAccount_id();

    MXCacheManager.getInstance().setClientSettings(clientSettings, current_user_id);
  }

  /**
   * Turns licensed_modules into a map from module name to flag and caches it per account. The apps
   * entry is first removed from the response object itself, so Gson reads only the other keys into
   * the HashMap<String, Boolean>.
   */
  private void handleLicensedModules(Context context, JSONObject licensedModulesJson,
      UserAccount currentAccount) {

    int current_user_id = currentAccount.getAccount_id();

    if (licensedModulesJson.get("apps") != null) {
      licensedModulesJson.remove("apps");
    }

    Gson gson = new Gson();

    HashMap<String, Boolean> licensed_modules_map =
        gson.fromJson(licensedModulesJson.toString(),
            new TypeToken<HashMap<String, Boolean>>() {
            }.getType());

    MXCacheManager.getInstance().setLicensedModules(licensed_modules_map, current_user_id);
  }

  /**
   * Builds LicenseMeta from cidentifier and the connection count in the nested video_chat object,
   * then caches it per account. video_chat_connections reads as 0 when the key is absent.
   */
  private void handleLicensedMeta(JSONObject licenseMetaJson, UserAccount currentAccount) {

    int current_user_id = currentAccount.getAccount_id();

    LicenseMeta licenseMeta = new LicenseMeta();

    String cidentifier = licenseMetaJson.getString("cidentifier");

    licenseMeta.setCidentifier(cidentifier);

    JSONObject video_chatJson = licenseMetaJson.getJSONObject("video_chat");

    int video_chat_connections = video_chatJson.getIntValue("video_chat_connections");

    VideoChatInfo videoChatInfo = new VideoChatInfo();

    videoChatInfo.setVideo_chat_connections(video_chat_connections);

    licenseMeta.setVideo_chat(videoChatInfo);

    MXCacheManager.getInstance().setLicenseMeta(licenseMeta, current_user_id);
  }

  /**
   * Writes one settings object into the shared setting fields. Most fields change only when their
   * key exists, so several calls in a row layer their values on top of each other.
   * allow_copy_message and create_group_action are read unconditionally and fall back to false.
   */
  private void parseClientPreference(JSONObject clientSettingsJson) {

    if (clientSettingsJson.containsKey("allow_create_topic")) {
      allowCreateTopic = clientSettingsJson.getBooleanValue("allow_create_topic");
    }

    if (clientSettingsJson.containsKey("allow_others_add_topic")) {
      allowOthersAddTopic = clientSettingsJson.getBooleanValue("allow_others_add_topic");
    }

    if (clientSettingsJson.containsKey("disable_user_contact_add_action")) {
      disable_user_contact_add_action =
          clientSettingsJson.getBooleanValue("disable_user_contact_add_action");
    }

    if (clientSettingsJson.containsKey("disable_user_contact_delete_action")) {
      disable_user_contact_delete_action =
          clientSettingsJson.getBooleanValue("disable_user_contact_delete_action");
    }

    if (clientSettingsJson.containsKey("show_contacts")) {
      show_contacts = clientSettingsJson.getBooleanValue("show_contacts");
    }

    if (clientSettingsJson.containsKey("show_button_share")) {
      show_button_share = clientSettingsJson.getBooleanValue("show_button_share");
    }

    if (clientSettingsJson.containsKey("show_button_topic")) {
      show_button_topic = clientSettingsJson.getBooleanValue("show_button_topic");
    }

    if (clientSettingsJson.containsKey("show_button_report")) {
      show_button_report = clientSettingsJson.getBooleanValue("show_button_report");
    }

    // Example: a value of 2 sets display_after_reported to true; 0 sets it to false.
    if (clientSettingsJson.containsKey("display_type_after_reported")) {
      int display_type_after_reported =
          clientSettingsJson.getIntValue("display_type_after_reported");
      if (display_type_after_reported == 0) {
        display_after_reported = false;
      } else {
        display_after_reported = true;
      }
    }

    if (clientSettingsJson.containsKey("private_group_allow_at_all")) {
      group_allow_at_all = clientSettingsJson.getBoolean("private_group_allow_at_all");
    }

    if (clientSettingsJson.containsKey("admin_recall_any_message")) {
      admin_recall_any_message = clientSettingsJson.getBooleanValue("admin_recall_any_message");
    }

    if (clientSettingsJson.containsKey("message_receipt_enable")) {
      message_receipt_enable = clientSettingsJson.getString("message_receipt_enable");
    }

    allowCopyMessage = clientSettingsJson.getBooleanValue("allow_copy_message");

    createGroupAction = clientSettingsJson.getBooleanValue("create_group_action");

    if (clientSettingsJson.containsKey("allow_screenshot")) {
      allow_screenshot = clientSettingsJson.getBoolean("allow_screenshot");
    }

    if (clientSettingsJson.containsKey("file_download")) {
      file_download = clientSettingsJson.getBoolean("file_download");
    }

    // Stored as the raw string and logged, so the value received can be traced in the mxmessage
    // log.
    if (clientSettingsJson.containsKey("secret_chat_enabled")) {
      secret_chat_enabled = clientSettingsJson.getString("secret_chat_enabled");

      MXLog.log("mxmessage", "secret chat enabled value is {} ", secret_chat_enabled);
    }

    if (clientSettingsJson.containsKey("network_id")) {
      network_id = clientSettingsJson.getString("network_id");
    }

    if (clientSettingsJson.containsKey("not_del_secret_msg_by_local")) {
      not_del_secret_msg_by_local = clientSettingsJson.getString("not_del_secret_msg_by_local");
    }

    if (clientSettingsJson.containsKey("max_circle_words")) {
      max_circle_words = clientSettingsJson.getIntValue("max_circle_words");
    }

    if (clientSettingsJson.containsKey("friends_system")) {
      friends_system = clientSettingsJson.getBooleanValue("friends_system");
    }
  }

  /**
   * Builds one WBNetWorkPreferences per array element and caches the whole list under the account
   * id. Each element goes through parseClientPreference, which writes the shared fields. An
   * element lacking, say, network_id therefore reuses the value left by the previous element or by
   * client_settings. The boolean fields behind ClientSettings change too, although ClientSettings
   * was already cached.
   */
  private void handleNetWorkPreferences(JSONArray networkPreferencesArray,
      UserAccount currentAccount) {

    List<WBNetWorkPreferences> wbNetWorkPreferences = new ArrayList<WBNetWorkPreferences>();

    for (int i = 0; i < networkPreferencesArray.size(); i++) {

      WBNetWorkPreferences netWorkPreferences = new WBNetWorkPreferences();

      JSONObject preferenceJSON = networkPreferencesArray.getJSONObject(i);

      parseClientPreference(preferenceJSON);

      netWorkPreferences.setSecret_chat_enabled(secret_chat_enabled);

      netWorkPreferences.setNetwork_id(network_id);

      netWorkPreferences.setMessage_receipt_enable(message_receipt_enable);

      netWorkPreferences.setNot_del_secret_msg_by_local(not_del_secret_msg_by_local);

      wbNetWorkPreferences.add(netWorkPreferences);
    }

    MXCacheManager.getInstance().cacheNetWorkPreferenceList(wbNetWorkPreferences,
        currentAccount.getAccount_id());
  }

  /**
   * Converts entries of the form host or host:port into TunnelWhite objects plus a parallel
   * org.json array of host and port. The typed list is cached per account, and the JSON text goes
   * to the VPN listener when one is registered. Example: gw:8443 gives host gw and port 8443,
   * while gw alone gives port 80. A non-numeric port throws NumberFormatException before anything
   * is cached.
   */
  private void handleTunnelWhiteList(JSONArray tunnelWhiteListJson, UserAccount currentAccount)
      throws Exception {

    TunnelWhiteList tunnelWhiteListObj = new TunnelWhiteList();

    List<TunnelWhite> whiteList = new ArrayList<TunnelWhite>();

    org.json.JSONArray jsonArray = new org.json.JSONArray();

    for (int i = 0; i < tunnelWhiteListJson.size(); i++) {

      String tunnel = tunnelWhiteListJson.getString(i);

      // The split is on every colon, and only the first two parts are used: with a:b:c the host is
      // a and the port is parsed from b.
      String[] tunnelStr = tunnel.split(":");

      TunnelWhite tunnelObj = new TunnelWhite();

      org.json.JSONObject jsonObj = new org.json.JSONObject();

      tunnelObj.setHost(tunnelStr[0]);

      jsonObj.put("host", tunnelStr[0]);

      if (tunnelStr.length > 1) {
        tunnelObj.setPort(Integer.parseInt(tunnelStr[1]));

        jsonObj.put("port", Integer.parseInt(tunnelStr[1]));
      } else {

        // An entry with no port gets 80 in both the typed list and the JSON sent to the listener.
        tunnelObj.setPort(Integer.parseInt("80"));

        jsonObj.put("port", 80);
      }

      whiteList.add(tunnelObj);

      jsonArray.put(jsonObj);
    }

    tunnelWhiteListObj.setList(whiteList);

    MXCacheManager.getInstance().setTunnelWhiteList(tunnelWhiteListObj,
        currentAccount.getAccount_id());

    // The listener is notified only after the cache already holds the new list.
    MXKit.MXVPNListener vpnListener = MXKit.getInstance().getVPNListener();

    if (vpnListener != null) {

      vpnListener.handleWhiteList(jsonArray.toString());
    }
  }

  /**
   * Stores the three online flags for the account; each missing key reads as false.
   */
  private void handleOnlineStatus(JSONObject onlineStatusJson, UserAccount currentAccount) {

    PCOnlineStatus pcOnlineStatus = new PCOnlineStatus();

    pcOnlineStatus.setPc_online(onlineStatusJson.getBooleanValue("pc_online"));

    pcOnlineStatus.setWeb_online(onlineStatusJson.getBooleanValue("web_online"));

    pcOnlineStatus
        .setMute_if_desktop_login(onlineStatusJson.getBooleanValue("mute_if_desktop_login"));

    int current_user_id = currentAccount.getAccount_id();

    MXCacheManager.getInstance().setPCOnlineStatus(pcOnlineStatus, current_user_id);
  }

  /**
   * Collects extra request headers and a string white list from ext_param and saves them per
   * account. Header values are cast to String, so they are expected as JSON strings. White-list
   * parsing is wrapped in a try: a single non-string entry stops the whole list, leaving the white
   * list unset while the headers are still saved.
   */
  private void handleExtParam(JSONObject extParams, UserAccount currentAccount) {

    ExtParam extParam = new ExtParam();

    if (extParams.containsKey("header")) {

      JSONObject headerJSON = extParams.getJSONObject("header");

      if (headerJSON != null) {

        HashMap<String, String> headersMap = new HashMap<String, String>();

        Set<Map.Entry<String, Object>> entrySet = headerJSON.entrySet();

        for (Iterator<Map.Entry<String, Object>> it = entrySet.iterator(); it.hasNext();) {

          Map.Entry<String, Object> entry = it.next();

          headersMap.put(entry.getKey(), (String) entry.getValue());
        }

        extParam.setHeaders(headersMap);
      }
    }

    if (extParams.containsKey("white_list")) {

      try {

        JSONArray whitelist = extParams.getJSONArray("white_list");

        // An empty array sets nothing, the same as a missing key.
        if (whitelist != null && !whitelist.isEmpty()) {

          List<String> whiteListStrings = new ArrayList<String>();

          for (Object white : whitelist) {
            whiteListStrings.add((String) white);
          }

          extParam.setWhiteList(whiteListStrings);
        }
      } catch (Exception e) {
        e.printStackTrace();
      }
    }

    MXCacheManager.getInstance().saveExtParams(extParam, currentAccount.getAccount_id());
  }

  /**
   * Parses user_info into a UserAccount and registers each parsed identity on it, with one network
   * entry per identity. It also updates the person cache, restores the previously selected
   * identity and caches the account. It returns null when userJson is null or the parser yields
   * null; in both cases nothing is cached.
   */
  private UserAccount handleCurrentUser(Context context, JSONObject userJson) {

    if (userJson == null) {
      return null;
    }

    UserInfoParser userInfoParser = new UserInfoParser();

    UserAccount account = userInfoParser.parseUserAccount(userJson);

    if (account != null) {
      JSONArray users = userJson.getJSONArray("users");

      if (users != null && !users.isEmpty()) {

        // The raw cast lets the fastjson array be iterated as JSONObjects, so each element is
        // expected to be an object.
        for (JSONObject jsonObject : (Iterable<JSONObject>) (Iterable) users) {

          UserIdentity userIdentity = userInfoParser.parseUserIdentity(context, jsonObject);

          if (userIdentity != null) {
            account.addUserIdentify(userIdentity);

            WBNetworkPO networkPO = new WBNetworkPO();

            networkPO.setId(userIdentity.getNetwork_id());

            networkPO.setName(userIdentity.getNetwork_name());

            networkPO.setIs_external(userIdentity.isExternal_network());

            networkPO.setWith_user_id(userIdentity.getId());

            networkPO.setNetwork_unique_name(userIdentity.getNetwork_unique_name());

            account.addNetworkInfo(networkPO);

            // An existing cached person is updated rather than replaced, so fields not set here
            // keep their stored values. A new CachePerson is created only when none exists for
            // that id.
            CachePerson currentPerson =
                MXPersonCacheHolder.getInstance()
                    .getCachePersonByID(context, userIdentity.getId());

            if (currentPerson == null) {

              currentPerson = new CachePerson();
            }

            currentPerson.setPersonID(userIdentity.getId());

            currentPerson.setName(userIdentity.getName());

            currentPerson.setAvatar_url(userIdentity.getAvatar_urlForDB());

            // Only the home identity gets the account's login name. Other identities keep whatever
            // login name their cached entry already had.
            if (userIdentity.isHome_user()) {
              currentPerson.setLogin_name(account.getLogin_name());
            }

            MXCacheEngine.getInstance(context).saveCachePerson(currentPerson);

            // A positive following-feed unseen count records a circle unread mark for that
            // identity id. A zero count does not clear a mark set earlier.
            if (userIdentity.getFollowing_feed_unseen_count() > 0) {
              MXPreferenceEngine.getInstance(context).saveCircleTotalUnreadMark(
                  String.valueOf(userIdentity.getId()));
            }
          }
        }
      }

      // The previously persisted account decides which network stays selected. Example: if it was
      // on network 12 and the new identity map has key 12, that identity becomes current;
      // otherwise the parser's choice stands. A stored object of the wrong type is caught and
      // treated as absent.
      UserAccount tempCurrentUserAccount = null;

      try {
        tempCurrentUserAccount = (UserAccount) WBSysUtils.readObj("user");
      } catch (ClassCastException cce) {
        cce.printStackTrace();
      }

      if (tempCurrentUserAccount != null
          && tempCurrentUserAccount.getCurrentIdentity() != null) {
        if (account.getIdentityMap().containsKey(
            String.valueOf(tempCurrentUserAccount.getCurrentIdentity().getNetwork_id()))) {
          account
              .setCurrentIdentity(account.getIdentityMap().get(
                  String.valueOf(tempCurrentUserAccount.getCurrentIdentity().getNetwork_id())));
        }
      }

      // The account is cached only after the current identity is settled, so the cached copy
      // already points at the chosen network.
      MXCacheManager.getInstance().cacheUser(account);
    }
    return account;
  }

  /**
   * Refreshes the profile without logging in again. It runs the same section handlers as oauth2,
   * apart from redirect handling and ext_param. The caller receives the UserAccount, or null when
   * the body or its parsed account is missing.
   */
  public void getUserAllIdentify(final WBViewCallBack viewCallBack) {

    RequestParams params = new RequestParams();

    List<NameValuePair> paramsList = new ArrayList<NameValuePair>();

    params.setHeaders(null);

    params.setFiles(null);

    params.setParams(paramsList);

    params.setRequestType(MXMethod.GET);

    params.setWbinterface(MXInterface.USER_IDENTIFY);

    MXHttpCallBack mxHttpCallBack = new MXHttpCallBack() {
      @Override
      public void success(Object info) {

        JSONObject userJson = (JSONObject) info;

        UserAccount currentAccount = handleCurrentUser(mContext, userJson);

        if (currentAccount != null) {
          // All sections are skipped when no account was parsed, because each handler stores its
          // data under the account id.
          JSONObject clientSettingsJson = userJson.getJSONObject("client_settings");

          if (clientSettingsJson != null) {

            handleClientSettings(clientSettingsJson, currentAccount);
          }

          JSONArray networkPreferencesArray =
              userJson.getJSONArray("network_preferences");

          if (networkPreferencesArray != null) {
            handleNetWorkPreferences(networkPreferencesArray, currentAccount);
          }

          JSONObject licensedModulesJson = userJson.getJSONObject("licensed_modules");

          if (licensedModulesJson != null) {
            handleLicensedModules(mContext, licensedModulesJson, currentAccount);
          }

          JSONObject licenseMetaJson = userJson.getJSONObject("license_meta");

          if (licenseMetaJson != null) {
            handleLicensedMeta(licenseMetaJson, currentAccount);
          }

          JSONArray tunnelWhiteListJson = userJson.getJSONArray("tunnel_white_list");

          if (tunnelWhiteListJson != null) {
            try {
              handleTunnelWhiteList(tunnelWhiteListJson, currentAccount);
            } catch (Exception e) {
              e.printStackTrace();
            }
          }

          JSONObject onlineStatusJson = userJson.getJSONObject("online_status");

          if (onlineStatusJson != null) {
            handleOnlineStatus(onlineStatusJson, currentAccount);
          }

          WBSysUtils.setHeader2ImageLoader(mContext);

        }

        if (getCallBack() != null) {
          getCallBack().success(userJson != null ? currentAccount : null);
        }
      }

      @Override
      public void failure(MXError error) {
        if (getCallBack() != null) {
          getCallBack().failure(error);
        }
      }
    };
    mxHttpCallBack.setViewCallBack(viewCallBack);

    MXHttpClientAsync http = new MXHttpClientAsync(mxHttpCallBack);

    http.execute(params);
  }

  /**
   * Signs the device out with a DELETE whose path carries the device identifier kept in
   * preferences. The result is passed through unchanged; this method clears nothing in the local
   * cache.
   */
  public void logout(final Context context, final WBViewCallBack viewCallBack) {

    List<NameValuePair> paramsList = new ArrayList<NameValuePair>();

    RequestParams params = new RequestParams();

    MXMethod method = MXMethod.DELETE;

    params.setRequestType(method);

    // Concatenating with an empty string hands insertParam a String whatever type the stored
    // identifier has.
    String gcmId = "" + WBSysUtils.getUniqueIdentifierByPre(context);

    params.setWbinterface(MXInterface.SIGNOUT.insertParam(gcmId));

    params.setHeaders(null);

    params.setFiles(null);

    params.setParams(paramsList);

    MXHttpCallBack mxHttpCallBack = new MXHttpCallBack() {
      @Override
      public void success(Object info) {

        MXLog.log("mxpush", "[WBUserService] [logout][success!!!]");
        if (getCallBack() != null) {
          getCallBack().success(info);
        }
      }

      @Override
      public void failure(MXError error) {

        MXLog.log("mxpush", "[WBUserService] [logout][failure!!!]");
        if (getCallBack() != null) {
          getCallBack().failure(error);
        }
      }
    };
    mxHttpCallBack.setViewCallBack(viewCallBack);

    MXHttpClientAsync http = new MXHttpClientAsync(mxHttpCallBack);

    http.execute(params);

  }

  /**
   * Updates one account field on the server with a PUT to the current identity's account path. The
   * form field is named by changeItem and holds inputString. A cached current user with a current
   * identity must exist before the call. The response is forwarded without touching the local
   * cache.
   */
  public void editAccount(String inputString, String changeItem, WBViewCallBack viewCallBack) {

    List<NameValuePair> paramsList = new ArrayList<NameValuePair>();

    paramsList.add(new BasicNameValuePair(changeItem, inputString));

    RequestParams params = new RequestParams();

    MXMethod method = MXMethod.PUT;

    params.setRequestType(method);

    UserAccount currentUserAccount = MXCacheManager.getInstance().getCurrentUser();

    params.setWbinterface(MXInterface.SAVE_ACCOUNT_INFO.insertParam(currentUserAccount
        .getCurrentIdentity().getId()));

    params.setHeaders(null);

    params.setFiles(null);

    params.setParams(paramsList);

    MXHttpCallBack mxHttpCallBack = new MXHttpCallBack() {
      @Override
      public void success(Object info) {

        if (getCallBack() != null) {
          getCallBack().success(info);
        }
      }

      @Override
      public void failure(MXError error) {

        if (getCallBack() != null) {
          getCallBack().failure(error);
        }
      }
    };

    mxHttpCallBack.setViewCallBack(viewCallBack);

    MXHttpClientAsync http = new MXHttpClientAsync(mxHttpCallBack);

    http.execute(params);
  }

  /**
   * 修改头像
   * 
   * @param viewCallBack
   */
  public void editAccount(String fileID, WBViewCallBack viewCallBack) {

    // Sets the avatar from an already uploaded file id. The first element of the response supplies
    // normal_url, which is written to the account, re-cached and then passed to the caller as a
    // String. An empty or null response array produces no callback at all.
    RequestParams params = new RequestParams();

    MXMethod method = MXMethod.POST;
    params.setRequestType(method);

    MXInterface interfaceTemp = MXInterface.UPLOAD_HEADER;

    params.setWbinterface(interfaceTemp);

    params.setHeaders(null);

    List<NameValuePair> paraList = new ArrayList<NameValuePair>();
    paraList.add(new BasicNameValuePair("uploaded_file_id", fileID));
    params.setParams(paraList);

    MXHttpCallBack mxHttpCallBack = new MXHttpCallBack() {
      @Override
      public void success(Object info) {
        JSONArray jsonArray = (JSONArray) info;

        if (jsonArray != null && jsonArray.size() > 0) {

          JSONObject jsonObject = jsonArray.getJSONObject(0);

          String normal_url = jsonObject.getString("normal_url");

          UserAccount userAccount = MXCacheManager.getInstance().getCurrentUser();

          // Both the current identity and the identity-map entry for the same network are updated,
          // since they may be separate objects and both are saved with the account.
          UserIdentity identity =
              userAccount.getIdentityMap().get(
                  String.valueOf(userAccount.getCurrentIdentity().getNetwork_id()));
          userAccount.getCurrentIdentity().setAvatar_url(normal_url);
          identity.setAvatar_url(normal_url);
          MXCacheManager.getInstance().cacheUser(userAccount);

          if (getCallBack() != null) {
            getCallBack().success(normal_url);
          }
        }
      }

      @Override
      public void failure(MXError error) {
        if (getCallBack() != null) {
          getCallBack().failure(error);
        }
      }
    };

    mxHttpCallBack.setViewCallBack(viewCallBack);

    MXHttpClientAsync http = new MXHttpClientAsync(mxHttpCallBack);

    http.execute(params);
  }

  /**
   * Looks up people by login name, with sso_key fixed to login_name. The names are joined into one
   * key_values parameter, each followed by a comma: a and b become a,b, with the trailing comma
   * kept. An empty array sends an empty string. The caller receives the mapped WBPersonPO list.
   */
  public void getSyncUserIdsFromLoginnames(WBViewCallBack viewCallBack, String[] loginNameArray) {

    RequestParams params = new RequestParams();

    List<NameValuePair> paramsList = new ArrayList<NameValuePair>();

    StringBuffer sb = new StringBuffer();

    for (String loginName : loginNameArray) {
      sb.append(loginName);
      sb.append(",");
    }

    paramsList.add(new BasicNameValuePair("sso_key", "login_name"));

    paramsList.add(new BasicNameValuePair("key_values", sb.toString()));

    params.setHeaders(null);

    params.setFiles(null);

    params.setParams(paramsList);

    params.setRequestType(MXMethod.GET);

    params.setWbinterface(MXInterface.GET_USER_IDS_BY_LOGINNAMES);

    MXHttpCallBack mxHttpCallBack = new MXHttpCallBack() {
      public void success(Object info) {
        JSONObject saveIDJsonObj = (JSONObject) info;

        List<WBPersonPO> persons = savePersonsToCache(mContext, saveIDJsonObj);

        if (getCallBack() != null) {
          getCallBack().success(persons);
        }
      }

      @Override
      public void failure(MXError error) {

        if (getCallBack() != null) {
          getCallBack().failure(error);
        }
      }
    };

    mxHttpCallBack.setViewCallBack(viewCallBack);

    MXHttpClientAsync http = new MXHttpClientAsync(mxHttpCallBack);

    http.execute(params);
  }

  /**
   * Maps each entry of the response's items array to a WBPersonPO for the caller. It also saves a
   * CachePerson parsed from the same JSON, so the returned list and the cache writes follow the
   * same entries in the same order.
   */
  protected List<WBPersonPO> savePersonsToCache(Context context, JSONObject saveIDJsonObj) {

    JSONArray jsonArrays = (JSONArray) saveIDJsonObj.get("items");
    List<WBPersonPO> personPOs = new ArrayList<WBPersonPO>();

    for (JSONObject object : (Iterable<JSONObject>) (Iterable) jsonArrays) {
      personPOs.add((WBPersonPO) (new WBPersonPO().mapToBean(object)));
      CachePerson cachePerson = new CachePerson().parseJson(object);
      MXCacheEngine.getInstance(context).saveCachePerson(cachePerson);
    }
    return personPOs;
  }

  /**
   * Posts the old and new password as current_pwd and new_pwd to the reset interface and forwards
   * the raw response.
   */
  public void resetPassword(String oldPwd, String newPwd, WBViewCallBack viewCallBack) {
    RequestParams params = new RequestParams();
    List<NameValuePair> paramsList = new ArrayList<NameValuePair>();
    paramsList.add(new BasicNameValuePair("current_pwd", oldPwd));
    paramsList.add(new BasicNameValuePair("new_pwd", newPwd));
    params.setHeaders(null);
    params.setFiles(null);
    params.setParams(paramsList);
    params.setRequestType(MXMethod.POST);
    params.setWbinterface(MXInterface.RESET_PASSWORD);
    MXHttpCallBack mxHttpCallBack = new MXHttpCallBack() {
      @Override
      public void success(Object info) {
        if (getCallBack() != null) {
          getCallBack().success(info);
        }
      }

      @Override
      public void failure(MXError error) {
        if (getCallBack() != null) {
          getCallBack().failure(error);
        }
      }
    };
    mxHttpCallBack.setViewCallBack(viewCallBack);
    MXHttpClientAsync http = new MXHttpClientAsync(mxHttpCallBack);
    http.execute(params);
  }

  /**
   * Fetches a single sign-on token for one ocu. A non-empty token is cached under the pair
   * currentUserID and ocuID and returned as a String. A null body or an empty token is reported as
   * success with null, and nothing is cached in that case.
   */
  public void getOcuSSOToken(final String currentUserID, final String ocuID,
      final WBViewCallBack viewCallBack) {

    RequestParams params = new RequestParams();

    MXMethod method = MXMethod.GET;
    params.setRequestType(method);

    MXInterface interfaceTemp = MXInterface.OCU_SSO_TOKEN.insertParam(ocuID);

    params.setWbinterface(interfaceTemp);

    params.setHeaders(null);

    params.setFiles(null);
    MXHttpCallBack mxHttpCallBack = new MXHttpCallBack() {
      @Override
      public void success(Object info) {
        JSONObject resultJSON = (JSONObject) info;

        if (resultJSON != null) {
          String sso_token = resultJSON.getString("sso_token");

          if (sso_token != null && !"".equals(sso_token)) {

            MXCacheManager.getInstance().cacheOcuSSOToken(currentUserID, ocuID, sso_token);

            if (getCallBack() != null) {
              getCallBack().success(sso_token);
            }

            return;
          }
        }
        if (getCallBack() != null) {
          getCallBack().success(null);
        }
      }

      @Override
      public void failure(MXError error) {
        if (getCallBack() != null) {
          getCallBack().failure(error);
        }
      }
    };

    mxHttpCallBack.setViewCallBack(viewCallBack);

    MXHttpClientAsync http = new MXHttpClientAsync(mxHttpCallBack);

    http.execute(params);
  }

  /**
   * 请求短信验证码 用户登录前，获取验证码
   * 
   * @param userPhoneNumber ： 用户的手机号码
   */
  public void requestSMSVerifyCode(final String userPhoneNumber, final WBViewCallBack viewCallBack) {

    // The phone number becomes part of the request path. Only the server's message text is passed
    // on, or null when the body is empty or carries no message.
    RequestParams params = new RequestParams();

    MXMethod method = MXMethod.GET;
    params.setRequestType(method);

    MXInterface interfaceTemp = MXInterface.SMS_REQUEST.insertParam(userPhoneNumber);

    params.setWbinterface(interfaceTemp);

    params.setHeaders(null);

    params.setFiles(null);

    MXHttpCallBack mxHttpCallBack = new MXHttpCallBack() {
      @Override
      public void success(Object info) {
        JSONObject jsonObject = (JSONObject) info;

        String msg = null;

        if (jsonObject != null) {
          msg = jsonObject.getString("message");
        }

        if (getCallBack() != null) {
          getCallBack().success(msg);
        }
      }

      @Override
      public void failure(MXError error) {
        if (getCallBack() != null) {
          getCallBack().failure(error);
        }
      }
    };

    mxHttpCallBack.setViewCallBack(viewCallBack);

    MXHttpClientAsync http = new MXHttpClientAsync(mxHttpCallBack);

    http.execute(params);
  }

  /**
   * Same request as the variant above plus the answer to a graphic captcha. The code is
   * lower-cased before sending, so AbCd and abcd send the same value. Here the whole response is
   * forwarded instead of just its message.
   */
  public void requestSMSVerifyCode(final String userPhoneNumber, String graphicHash,
      String graphicCode, final WBViewCallBack viewCallBack) {

    List<NameValuePair> paramsList = new ArrayList<NameValuePair>();

    paramsList.add(new BasicNameValuePair("captcha_hash", graphicHash));

    paramsList.add(new BasicNameValuePair("captcha_code", graphicCode.toLowerCase()));

    RequestParams params = new RequestParams();

    params.setParams(paramsList);

    MXMethod method = MXMethod.GET;
    params.setRequestType(method);

    MXInterface interfaceTemp = MXInterface.SMS_REQUEST.insertParam(userPhoneNumber);

    params.setWbinterface(interfaceTemp);

    params.setHeaders(null);

    params.setFiles(null);

    MXHttpCallBack mxHttpCallBack = new MXHttpCallBack() {
      @Override
      public void success(Object info) {
        if (getCallBack() != null) {
          getCallBack().success(info);
        }
      }

      @Override
      public void failure(MXError error) {
        if (getCallBack() != null) {
          getCallBack().failure(error);
        }
      }
    };

    mxHttpCallBack.setViewCallBack(viewCallBack);

    MXHttpClientAsync http = new MXHttpClientAsync(mxHttpCallBack);

    http.execute(params);
  }

  /**
   * 请求图形验证码
   * 
   * @param viewCallBack
   */
  public void requestGraphicVerifyCode(final WBViewCallBack viewCallBack) {

    // Fetches a graphic captcha with no parameters and hands the raw response to the caller.
    RequestParams params = new RequestParams();

    MXMethod method = MXMethod.GET;
    params.setRequestType(method);

    MXInterface interfaceTemp = MXInterface.GRAPHIC_CODE;

    params.setWbinterface(interfaceTemp);

    params.setHeaders(null);

    params.setFiles(null);

    MXHttpCallBack mxHttpCallBack = new MXHttpCallBack() {
      @Override
      public void success(Object info) {
        if (getCallBack() != null) {
          getCallBack().success(info);
        }
      }

      @Override
      public void failure(MXError error) {
        if (getCallBack() != null) {
          getCallBack().failure(error);
        }
      }
    };

    mxHttpCallBack.setViewCallBack(viewCallBack);

    MXHttpClientAsync http = new MXHttpClientAsync(mxHttpCallBack);

    http.execute(params);
  }

  /**
   * 验证验证码
   * 
   * @param userPhoneNumber
   * @param smsCode
   * @param viewCallBack
   */
  public void verifySMSCode(final String userPhoneNumber, String smsCode,
      final WBViewCallBack viewCallBack) {

    // Logs in with a phone number and SMS code. The code is encrypted with a fresh nonce, as the
    // password is in oauth2. The checksum header hashes host:phone number, but the hosts here come
    // from the client_conf_http_host and client_vpn_server_host configuration strings rather than
    // from the kit configuration.
    List<NameValuePair> paramsList = new ArrayList<NameValuePair>();

    paramsList.add(new BasicNameValuePair("cellvoice1", userPhoneNumber));

    String valid_code_nonce = AESUtil.getRawKey();

    paramsList.add(new BasicNameValuePair("nonce", valid_code_nonce));

    paramsList.add(new BasicNameValuePair("valid_code", AESUtil.encrypt(valid_code_nonce, smsCode)));

    paramsList.add(new BasicNameValuePair("client_id", MXKit.getInstance().getKitConfiguration()
        .getAppClientId()));

    paramsList.add(new BasicNameValuePair("mqtt",
        "true"));

    RequestParams params = new RequestParams();

    MXMethod method = MXMethod.POST;
    params.setRequestType(method);

    MXInterface interfaceTemp = MXInterface.SMS_CODE_VERIFY;

    params.setWbinterface(interfaceTemp);

    TreeMap<String, String> headers = new TreeMap<String, String>();
    headers.put("Content-Type", "application/x-www-form-urlencoded");
    String sha1 = null;
    try {

      String serverUrl =
          ResourceUtil.getConfString(viewCallBack.getContext(), "client_conf_http_host");
      boolean isVpnEnabled =
          MXKit.getInstance().getKitConfiguration().isVpnEnable(viewCallBack.getContext());
      String vpnServerHost =
          ResourceUtil.getConfString(viewCallBack.getContext(), "client_vpn_server_host");

      if (isVpnEnabled == true && !TextUtils.isEmpty(vpnServerHost)) {
        String[] tempStr = vpnServerHost.split(":");
        if(tempStr[0]!=null){
          sha1 = SHA1Util.SHA1(tempStr[0] + ":" + userPhoneNumber);
        }
      } else {
        URI httpURL = new URI(serverUrl);
        sha1 = SHA1Util.SHA1(httpURL.getHost() + ":" + userPhoneNumber);
      }
    } catch (NoSuchAlgorithmException e) {
      e.printStackTrace();
    } catch (UnsupportedEncodingException e) {
      e.printStackTrace();
    } catch (URISyntaxException e) {
      e.printStackTrace();
    }

    if (sha1 != null) {
      headers.put("X-CLIENT-CHECKSUM", sha1);
    }

    params.setHeaders(headers);

    params.setFiles(null);

    params.setParams(paramsList);

    MXHttpCallBack mxHttpCallBack = new MXHttpCallBack() {
      @Override
      public void success(Object info) {
        // A null body is reported as success with null. Otherwise the token is saved, but no
        // profile is parsed from this response. getUserAllIdentify is started with the same
        // viewCallBack, so the caller's success arrives later with the UserAccount from that
        // second request, or its failure does.
        JSONObject jsonoObject = (JSONObject) info;

        if (jsonoObject == null) {

          if (getCallBack() != null) {
            getCallBack().success(null);
          }

          return;
        }

        UserToken userToken = new UserToken();

        userToken.setAccess_token(jsonoObject.getString("access_token"));

        userToken.setToken_type(jsonoObject.getString("token_type"));

        userToken.setExpires_in(jsonoObject.getLongValue("expires_in"));

        userToken.setRefresh_token(jsonoObject.getString("refresh_token"));

        userToken.setMqtt_password(jsonoObject.getString("mqtt_password"));

        MXLog.log("mxpush", "[WBU]verifySMSCallBack MQTT PWD received");

        MXPreferenceEngine.getInstance(mContext).saveUserToken(userToken);

        getUserAllIdentify(viewCallBack);
      }

      @Override
      public void failure(MXError error) {
        if (getCallBack() != null) {
          getCallBack().failure(error);
        }

      }
    };

    mxHttpCallBack.setViewCallBack(viewCallBack);

    MXHttpClientAsync http = new MXHttpClientAsync(mxHttpCallBack);

    http.execute(params);
  }

  /**
   * Downloads per-network subscriptions and reconciles apps, ocus and close friends for each
   * network on which the current account has an identity. Networks without a matching identity are
   * ignored. If no current user is cached, the method returns without calling back.
   */
  public void syncUserNeccessaryData(final WBViewCallBack viewCallBack) {

    RequestParams params = new RequestParams();

    MXMethod method = MXMethod.GET;

    params.setRequestType(method);

    MXInterface interfaceTemp = MXInterface.SYNC_ALL_DATA_FROM_SERVER;

    params.setWbinterface(interfaceTemp);

    params.setHeaders(null);

    params.setFiles(null);

    List<NameValuePair> paramsList = new ArrayList<NameValuePair>();

    paramsList.add(new BasicNameValuePair("include_category", String.valueOf(true)));

    paramsList.add(new BasicNameValuePair("include_hidden_apps", String.valueOf(true)));

    params.setParams(paramsList);

    MXHttpCallBack mxHttpCallBack = new MXHttpCallBack() {
      @Override
      public void success(Object info) {

        if (info == null) {

          if (getCallBack() != null) {
            getCallBack().success(null);
          }

          return;
        }

        UserAccount userAccount = MXCacheManager.getInstance().getCurrentUser();

        if (userAccount == null) {
          return;
        }

        Map<String, String> identifyMap = userAccount.getNetworkIdentifyMap();

        // The body is read as an array with one object per network, each holding network_id and
        // subscriptions.
        JSONArray sourceArr = (JSONArray) info;

        for (int i = 0; i < sourceArr.size(); i++) {

          JSONObject sourceJSON = (JSONObject) sourceArr.get(i);

          int network_id = sourceJSON.getIntValue("network_id");

          if (identifyMap.containsKey(String.valueOf(network_id))) {

            String user_id = identifyMap.get(String.valueOf(network_id));

            JSONObject subscriptionsJSON = sourceJSON.getJSONObject("subscriptions");

            // The three lists are handled only when subscriptions is present. A list missing
            // inside it is passed as null, and each handler treats null its own way: apps clears
            // the local apps, while ocus and close friends keep local data.
            if (subscriptionsJSON != null) {

              handleSyncApps(mContext, Integer.parseInt(user_id),
                  subscriptionsJSON.getJSONArray("apps"));

              handleSyncOcus(mContext, Integer.parseInt(user_id),
                  subscriptionsJSON.getJSONArray("ocus"));

              handleSyncCloseFriends(mContext, Integer.parseInt(user_id),
                  subscriptionsJSON.getJSONArray("close_friends"));
            }
          }
        }

        if (getCallBack() != null) {
          getCallBack().success(null);
        }
      }

      @Override
      public void failure(MXError error) {
        if (getCallBack() != null) {
          getCallBack().failure(error);
        }
      }
    };

    mxHttpCallBack.setViewCallBack(viewCallBack);

    MXHttpClientAsync http = new MXHttpClientAsync(mxHttpCallBack);

    http.execute(params);
  }

  /**
   * Makes the stored app list for one user match the server's. A null or empty array deletes every
   * stored app for that user. Otherwise each server app becomes an AppInfo and is written, and
   * local apps whose app_id the server no longer lists are removed. When the user is the current
   * identity, the app store screen is then told to reload.
   */
  private void handleSyncApps(Context context, int user_id, JSONArray apps_jsonArray) {

    if (apps_jsonArray == null || apps_jsonArray.size() == 0) {

      AppCenterService appCenterService = new AppCenterService();

      List<AppInfo> localAppList = appCenterService.loadAppList(context, user_id);

      if (localAppList != null && !localAppList.isEmpty()) {

        DBStoreHelper.getInstance(context).removeAppList(localAppList);
      }

      return;
    }

    AppCenterService appCenterService = new AppCenterService();

    List<AppInfo> localAppList = appCenterService.loadAppList(context, user_id);

    List<AppInfo> tempAppList = new ArrayList<AppInfo>();

    for (Iterator iterator = apps_jsonArray.iterator(); iterator.hasNext();) {

      JSONObject jsonObject = (JSONObject) iterator.next();

      AppInfo appInfo = new AppInfo();

      appInfo.setDescription(jsonObject.getString("description"));

      appInfo.setApp_id(jsonObject.getString("app_id"));

      appInfo.setType(jsonObject.getIntValue("type"));

      appInfo.setOid(jsonObject.getIntValue("id"));

      appInfo.setAvatar_url(jsonObject.getString("avatar_url"));

      appInfo.setName(jsonObject.getString("name"));

      appInfo.setNetwork_id(jsonObject.getIntValue("network_id"));

      appInfo.setApp_order(jsonObject.getIntValue("display_order"));

      appInfo.setCurrent_user_id(user_id);

      // auth_enable is read as a nullable Boolean first, so a missing key becomes false instead of
      // failing on unboxing.
      appInfo.setAuth_enable(jsonObject.getBoolean("auth_enable") != null ? jsonObject
          .getBoolean("auth_enable") : false);

      appInfo.setApp_order(jsonObject.getIntValue("display_order"));

      // Type 0 entries carry a list of app ids and a bundled-install flag. Every other type
      // carries package, version, launcher, category and network-availability details.
      if (jsonObject.getIntValue("type") != 0) {

        appInfo.setAndroid_launcher(jsonObject.getString("android_launcher"));

        appInfo.setIs_default_install(jsonObject.getBooleanValue("is_default_install"));

        appInfo.setPackage_name(jsonObject.getString("package_name"));

        appInfo.setUpgrade_info_url(jsonObject.getString("upgrade_info_url"));

        appInfo.setUrl(jsonObject.getString("url"));

        appInfo.setVersion(jsonObject.getString("version"));

        appInfo.setVersion_code(jsonObject.getIntValue("version_code"));

        appInfo.setShow_in_flipper(jsonObject.getIntValue("show_in_flipper"));

        appInfo.setFlipper_avatar_url(jsonObject.getString("flipper_avatar_url"));

        // 判断服务端返回json数据是否存在、是否可隐藏
        try {
          // Any exception while reading hidden is caught, so that one field cannot stop the rest
          // of the app from being built; hidden then keeps AppInfo's default.
          appInfo.setHidden(jsonObject.getBoolean("hidden"));
        } catch (Exception e) {
          e.printStackTrace();
        }

        List<String> categoriesList = new ArrayList<String>();

        JSONArray categoriesJsonArray = jsonObject.getJSONArray("categories");

        if (categoriesJsonArray != null) {

          for (int j = 0; j < categoriesJsonArray.size(); j++) {
            categoriesList.add(categoriesJsonArray.getString(j));
          }
        }

        appInfo.setCategories(categoriesList);

        appInfo.setMax_version_fingerprint(jsonObject.getString("max_version_fingerprint"));

        // The size arrives as a string. An empty value leaves the size unset, and a non-numeric
        // one is logged and skipped.
        String size = jsonObject.getString("max_version_size");

        if (!TextUtils.isEmpty(size)) {
          try {
            appInfo.setMax_version_size(Long.parseLong(size));
          } catch (Exception e) {
            e.printStackTrace();
          }
        }

        // 字段缺失时内网、外网均默认可用
        boolean intranet_enable = true;
        boolean internet_enable = true;
        try {
          intranet_enable = jsonObject.getBoolean("intranet_enable");
        } catch (Exception e) {
          e.printStackTrace();
        }
        try {
          internet_enable = jsonObject.getBoolean("internet_enable");
        } catch (Exception e) {
          e.printStackTrace();
        }
        appInfo.setIntranet_enable(intranet_enable);
        appInfo.setInternet_enable(internet_enable);
      } else {

        appInfo.setBundled_install(jsonObject.getBooleanValue("bundled_install"));

        List<String> appsList = new ArrayList<String>();

        JSONArray appsJsonArray = jsonObject.getJSONArray("apps");

        for (int j = 0; j < appsJsonArray.size(); j++) {
          appsList.add(appsJsonArray.getString(j));
        }

        appInfo.setApps(appsList);
      }

      AppCenterController.getInstance().isNeedInit(context, appInfo);

      tempAppList.add(appInfo);
    }

    if (tempAppList.isEmpty()) {

      if (localAppList != null && !localAppList.isEmpty()) {

        DBStoreHelper.getInstance(context).removeAppList(localAppList);
      }

      return;
    }

    List<AppInfo> needInsertAppList = new ArrayList<AppInfo>();

    // Each server app removes at most one local entry with the same non-empty app_id, and each
    // server app is queued for writing either way. Example: with local A, B, C and server B, D, B
    // and D go through updateAppList, and A and C, left in localAppList, are deleted from the
    // database.
    for (int i = 0; i < tempAppList.size(); i++) {
      AppInfo appInfo = tempAppList.get(i);

      String appID = appInfo.getApp_id();

      if (localAppList != null && !localAppList.isEmpty()) {

        for (int j = 0; j < localAppList.size(); j++) {
          AppInfo localApp = localAppList.get(j);

          if (localApp.getApp_id() != null && !"".equals(localApp.getApp_id())) {

            if (localApp.getApp_id().equals(appID)) {

              // Removing from the list being scanned is paired with break, so the scan never
              // continues over shifted indices.
              localAppList.remove(localApp);

              break;
            }
          }
        }
      }

      needInsertAppList.add(appInfo);
    }

    if (!needInsertAppList.isEmpty()) {

      AppCenterController.getInstance().updateAppList(context, needInsertAppList);
    }

    if (localAppList != null && !localAppList.isEmpty()) {

      DBStoreHelper.getInstance(context).removeAppList(localAppList);
    }

    // Sent only for the signed-in identity, not for users on other networks, and only to receivers
    // holding the kit's signature permission. This line needs a cached current user with a current
    // identity.
    if (user_id == MXCacheManager.getInstance().getCurrentUser().getCurrentIdentity().getId()) {

      Intent intent = new Intent("com.welbefen.appstore.refresh");

      intent.putExtra("com.welbefen.appstore.refresh.isNeedReoload", true);

      context.sendBroadcast(intent, MXKit.getInstance().getAppSignaturePermission());
    }
  }

  /**
   * Reconciles the user's ocu subscriptions against stored ConversationOCUOwner rows. An empty or
   * null array returns at once and leaves local rows in place. Local owners whose public person id
   * equals a server ocu id are dropped from the leftover list. After all server entries are
   * written, the remaining leftovers are removed from the database.
   */
  private void handleSyncOcus(Context context, int user_id, JSONArray ocus_jsonArray) {

    if (ocus_jsonArray == null || ocus_jsonArray.size() == 0) {
      return;
    }

    ConversationService service = new ConversationService();

    List<ConversationOCUOwner> localConversationOCUOwners =
        service.loadOCUOwnerlList(context, user_id);

    List<JSONObject> sourceList = new ArrayList<JSONObject>();

    List<ConversationOCUOwner> tempList = new ArrayList<ConversationOCUOwner>();

    List<ConversationOcuInfo> tempOcuList = new ArrayList<ConversationOcuInfo>();

    for (int i = 0; i < ocus_jsonArray.size(); i++) {

      JSONObject jsonObject = (JSONObject) ocus_jsonArray.get(i);

      int temp_ocu_id = jsonObject.getIntValue("id");

      if (localConversationOCUOwners != null && !localConversationOCUOwners.isEmpty()) {

        for (int k = 0; k < localConversationOCUOwners.size(); k++) {
          ConversationOCUOwner conversationOCUOwner = localConversationOCUOwners.get(k);

          if (conversationOCUOwner.getPublic_person_id() == temp_ocu_id) {

            localConversationOCUOwners.remove(conversationOCUOwner);

            break;
          }
        }
      }

      // sourceList holds every server entry in order; the matching above only prunes the local
      // leftovers.
      sourceList.add(jsonObject);
    }

    for (int j = 0; j < sourceList.size(); j++) {
      JSONObject jsonObject = sourceList.get(j);

      ConversationOCUOwner conversationOCUOwner = new ConversationOCUOwner();

      // Every synced owner gets role code 3. The server id becomes public_person_id, and the same
      // JSON is also written to the person cache.
      conversationOCUOwner.setRole_code(3);

      conversationOCUOwner.setPublic_person_id(jsonObject.getIntValue("id"));

      conversationOCUOwner.setAvatar_url(jsonObject.getString("avatar_url"));

      conversationOCUOwner.setPerson_name(jsonObject.getString("name"));

      conversationOCUOwner.setCurrent_user_id(user_id);

      conversationOCUOwner.setTop_display_order(jsonObject.getIntValue("top_display_order"));

      CachePerson cachePerson = new CachePerson().parseJson(jsonObject);

      MXCacheEngine.getInstance(context).saveCachePerson(cachePerson);

      JSONObject conversationCatalogJSON = jsonObject.getJSONObject("category");

      if (conversationCatalogJSON != null) {

        ConversationCatalog catalog = null;

        int catalogID = conversationCatalogJSON.getIntValue("id");

        // Only ids above 1 yield a catalog. Example: an id of 0, a negative id or 1 leaves catalog
        // null, so the owner keeps its default catalog id and notify flag. An id of 7 is parsed,
        // cached and copied onto the owner.
        if (catalogID > 0) {

          if (catalogID != 1) {

            catalog =
                new ConversationParser().parseConversationCatalog(conversationCatalogJSON);

          }
        }

        if (catalog != null) {
          MXCacheManager.getInstance().cacheCatalog(catalog);
          conversationOCUOwner.setCatalog_id(catalog.getId());
          conversationOCUOwner.setCatalog_notify(catalog.isNotify());
        }
      }

      JSONObject ocuJSON = jsonObject.getJSONObject("ocu_info");

      if (ocuJSON != null) {

        ConversationOcuInfo ocuInfo = new ConversationOcuInfo();

        ocuInfo.construct(ocuJSON);

        ocuInfo.setOcuUserID(conversationOCUOwner.getPublic_person_id());

        conversationOCUOwner.setOcuID(String.valueOf(ocuInfo.getId()));

        conversationOCUOwner.setOcuType(String.valueOf(ocuInfo.getOcu_type()));

        tempOcuList.add(ocuInfo);
      }

      tempList.add(conversationOCUOwner);
    }

    // Existing conversations for each owner are updated in place to follow the server's top
    // display order and category. An empty category is filled only from a positive catalog id,
    // while a set category is replaced by a positive id or cleared. Example: category 5 with
    // catalog id 0 becomes null, and an empty category with catalog 9 becomes 9.
    if (!tempList.isEmpty()) {
      DBStoreHelper.getInstance(context).syncConversationOCUOwnerList(tempList);

      boolean dispatchUnseenOrBroadcost = false;

      for (ConversationOCUOwner conversationOCUOwner : tempList) {

        Conversation conversation =
            DBStoreHelper
                .getInstance(context)
                .queryConversationByOcuID(conversationOCUOwner.getPublic_person_id(),
                    conversationOCUOwner.getCurrent_user_id());

        if (conversation != null) {

          if (conversation.getDisplay_order() != conversationOCUOwner.getTop_display_order()) {

            conversation.setDisplay_order(conversationOCUOwner.getTop_display_order());
          }

          if (conversation.getCategory_id() == null || "".equals(conversation.getCategory_id())) {

            if (conversationOCUOwner.getCatalog_id() > 0) {
              conversation.setCategory_id(String.valueOf(conversationOCUOwner.getCatalog_id()));
            }

          } else {

            if (conversationOCUOwner.getCatalog_id() > 0) {
              conversation.setCategory_id(String.valueOf(conversationOCUOwner.getCatalog_id()));
            } else {
              conversation.setCategory_id(null);
            }
          }

          // The image-loader cache entry for the conversation avatar is cleared; its key is the
          // server host joined with the stored relative avatar url.
          WBSysUtils.clearImageloaderCache(MXKit.getInstance().getKitConfiguration()
              .getServerHost()
              + conversation.getAvatar_url());

          DBStoreHelper.getInstance(context).updateConversation(conversation, false);

          DBStoreHelper.getInstance(context).updateConversationInterlocutorUserName(conversation);

          dispatchUnseenOrBroadcost = true;
        }
      }

      int currentUesrID =
          MXCacheManager.getInstance().getCurrentUser().getCurrentIdentity().getId();

      // The chat list refresh and the unseen dispatch happen only when at least one existing
      // conversation was updated and the user is the signed-in identity.
      if (dispatchUnseenOrBroadcost && user_id == currentUesrID && context != null) {

        MXContext.getInstance().saveConversationRefreshMark();

        ChatController.getInstance().refreshChatList(context);

        WBSysUtils.sendDispatchUnseen(context, false);
      }
    }

    // The same ocu info list goes into both caches under the same user id.
    if (!tempOcuList.isEmpty()) {

      MXCacheManager.getInstance().cacheOcuList(tempOcuList, user_id);

      MXCacheManager.getInstance().cacheOcuInfoList(tempOcuList, user_id);
    }

    if (localConversationOCUOwners != null && !localConversationOCUOwners.isEmpty()) {
      DBStoreHelper.getInstance(context).removeConversationOCUOwnerList(
          localConversationOCUOwners);
    }
  }

  /**
   * Reconciles the user's VIP contacts the same way as ocus. Each server contact removes its local
   * match by person id, all server contacts are inserted, and unmatched local ones are deleted. An
   * empty or null array, or one that parses to nothing, returns without touching local data.
   * Parsed items are cast to ContactPeople.
   */
  private void handleSyncCloseFriends(Context context, int user_id, JSONArray close_user_jsonArray) {

    if (close_user_jsonArray == null || close_user_jsonArray.size() == 0) {
      return;
    }

    List<IContact> remoteContactList = new ContactParser().parseContactList(close_user_jsonArray,
        -999);

    if (remoteContactList.isEmpty()) {
      return;
    }

    ContactService service = new ContactService();

    List<ContactPeople> localVipContactList = service.loadVipList(context, user_id);

    List<ContactPeople> tempList = new ArrayList<ContactPeople>();

    for (int i = 0; i < remoteContactList.size(); i++) {

      ContactPeople people = (ContactPeople) remoteContactList.get(i);

      int vip_user_id = people.getPerson_id();

      if (localVipContactList != null && !localVipContactList.isEmpty()) {

        for (int k = 0; k < localVipContactList.size(); k++) {

          ContactPeople cachedVipContact = localVipContactList.get(k);

          if (cachedVipContact.getPerson_id() == vip_user_id) {
            localVipContactList.remove(cachedVipContact);

            break;
          }
        }
      }

      tempList.add(people);
    }

    if (!tempList.isEmpty()) {

      DBStoreHelper.getInstance(context).insertVipContact(tempList, user_id);
    }

    if (localVipContactList != null && !localVipContactList.isEmpty()) {
      DBStoreHelper.getInstance(context).deleteVipContact(localVipContactList, user_id);
    }
  }

  /**
   * 更新Tunnel白名单列表
   */
  public void syncTunnelWhiteList() {

    // Re-reads the tunnel white list and applies it through handleTunnelWhiteList for the cached
    // current user. No view callback is attached, failures are ignored, and a missing list or user
    // leaves the cache as it was.
    RequestParams params = new RequestParams();

    params.setRequestType(MXMethod.GET);

    params.setWbinterface(MXInterface.SYNC_TUNNEL_WHITE_LIST);

    params.setHeaders(null);

    params.setFiles(null);

    MXHttpCallBack callback = new MXHttpCallBack() {
      @Override
      public void success(Object info) {

        UserAccount currentAccount = MXCacheManager.getInstance().getCurrentUser();

        JSONObject jsonObject = (JSONObject) info;

        JSONArray tunnelWhiteListJson = jsonObject.getJSONArray("tunnel_white_list");

        if (tunnelWhiteListJson != null && currentAccount != null) {
          try {
            handleTunnelWhiteList(tunnelWhiteListJson, currentAccount);
          } catch (Exception e) {
            e.printStackTrace();
          }
        }
      }

      @Override
      public void failure(MXError error) {
      }
    };

    MXHttpClientAsync http = new MXHttpClientAsync(callback);
    http.execute(params);
  }

  /**
   * 同步企业网盘
   * 
   * @param silent =Boolean.TRUE 去除loading，失败时不回调
   * @param isForceFull =Boolean.TRUE 强行全量同步
   * 
   * @param mCallBack
   */
  public void syncPanData(final boolean silent, boolean isForceFull, final WBViewCallBack mCallBack) {
    // Returns without sending any request or calling back when there is no current user or current
    // identity.
    final UserAccount currentUserAccount = MXCacheManager.getInstance().getCurrentUser();
    if (currentUserAccount == null || currentUserAccount.getCurrentIdentity() == null) {

      return;
    }
    // A forced full sync asks from time 0; otherwise it asks from the newest time level stored
    // locally. The response's syncFull flag, not isForceFull, chooses the branch below. mCallBack
    // must be non-null, since its context is read here.
    long query_time = 0;
    if (isForceFull) {
      query_time = 0;
    } else {
      query_time = PanStoreService.getInstance(mCallBack.getContext()).getMostTimeLevel();
    }
    RequestParams params = new RequestParams();
    params.setRequestType(MXMethod.GET);
    MXInterface interfaceTemp = MXInterface.PAN_SYNC.insertParam(String.valueOf(query_time));
    params.setWbinterface(interfaceTemp);

    params.setHeaders(null);

    params.setFiles(null);
    params.setSilent(silent);
    MXHttpCallBack callback = new MXHttpCallBack() {
      @Override
      public void success(final Object info) {
        // The database and file work runs on a new thread, so mCallBack.success is invoked from
        // that thread rather than from the thread that delivered the response.
        new Thread(new Runnable() {
          public void run() {
            String separator = File.separator;
            UserAccount userAccount = MXCacheManager.getInstance().getCurrentUser();
            if (userAccount == null || userAccount.getCurrentIdentity() == null) {
              return;
            }
            JSONObject jsonObjectrt = (JSONObject) info;
            boolean isFull = jsonObjectrt.getBoolean("syncFull");
            if (isFull) {// 全量同步

              JSONArray jsonArray = jsonObjectrt.getJSONArray("items");
              ContentResolver contentResolver = mContext.getContentResolver();
              // 查出本地所有已上传完成的文件

              List<PanDetails> localFileLists = new ArrayList<PanDetails>();
              // Completed uploads for this user are snapshotted as fid, parent and name before the
              // table is cleared. This snapshot later decides which rows and files on disk to
              // remove.
              Cursor localCursor =
                  contentResolver.query(PanStoreContract.PanEntry.getPanStoreUri(mContext), null,
                      "current_user_id=? and file_upload_status = ?", new String[] {
                          String.valueOf(userAccount.getCurrentIdentity().getId()),
                          "upload_complete"}, null);
              while (localCursor.moveToNext()) {// 先把本地的文件都构造一下，防止把本地文件丢了
                PanDetails panDetails = new PanDetails();
                panDetails.setFid(localCursor.getLong(localCursor
                    .getColumnIndex("fid")));
                panDetails.setParent(localCursor.getLong(localCursor
                    .getColumnIndex("parent")));
                panDetails.setName(localCursor.getString(localCursor
                    .getColumnIndex("name")));
                localFileLists.add(panDetails);
              }
              localCursor.close();
              PanStoreService.getInstance(getContext()).clearTable("pan_store");
              List<PanDetails> fileHaveHandleLists = new ArrayList<PanDetails>();
              for (int i = 0; i < jsonArray.size(); i++) {
                JSONObject itemJSON = jsonArray.getJSONObject(i);
                long fid = itemJSON.getLong("fid");
                ContentValues contentValues = PanDetails.setContentValues(itemJSON, userAccount);
                contentValues.put("exist_status", "Y");
                // A server item whose fid matches a snapshot entry marks that entry as handled and
                // triggers an update. An insert follows whenever no row was updated.
                boolean haveSame = false;
                for (PanDetails panDetail : localFileLists) {
                  if (panDetail.getFid() == fid) {
                    fileHaveHandleLists.add(panDetail);
                    haveSame = true;
                    break;
                  }
                }
                int updatedRows = 0;
                if (haveSame) {
                  updatedRows = contentResolver.update(PanStoreContract.PanEntry.getPanStoreUri(mContext),
                      contentValues,
                      "fid=? and current_user_id=?",
                      new String[] {
                          String.valueOf(fid),
                          String.valueOf(userAccount.getCurrentIdentity().getId())});
                }
                if (updatedRows == 0) {
                  contentResolver.insert(PanStoreContract.PanEntry.getPanStoreUri(mContext),
                      contentValues);
                }
                // The sync time is saved inside the loop, once per item, so an empty items array
                // leaves the stored time unchanged.
                MXPreferenceEngine.getInstance(getContext()).savePanSyncTime(
                    userAccount.getCurrentIdentity().getId(), System.currentTimeMillis());
              }
              // 对于不同步的文件且本地存在的文件进行删除操作
              localFileLists.removeAll(fileHaveHandleLists);
              for (PanDetails panDetails : localFileLists) {
                // 删除数据库
                contentResolver.delete(PanStoreContract.PanEntry.getPanStoreUri(mContext),
                    "fid=? and current_user_id=?",
                    new String[] {String.valueOf(panDetails.getFid()),
                        String.valueOf(userAccount.getCurrentIdentity().getId())});

                String str =
                    new PanService().getSDPath(mContext, String.valueOf(panDetails.getParent()));

                // getSDPath may or may not start with a separator, so one is added only when
                // missing. Example: docs and /docs both give the sdcard folder plus
                // /panfiles/docs, and the file to delete is that folder plus the stored name.
                String localPanPath = null;
                if (str.startsWith(separator)) {
                  localPanPath =
                      MXKit.getInstance().getKitConfiguration().getSdCardFolder()
                          + "/panfiles" + str;
                } else {
                  localPanPath =
                      MXKit.getInstance().getKitConfiguration().getSdCardFolder()
                          + "/panfiles/" + str;
                }
                // 获取本地路径
                File localFile = new File(localPanPath + separator + panDetails.getName());
                if (localFile.exists()) {
                  localFile.delete();
                }
              }
            } else {// 增量同步
              // Incremental answers are upserted one at a time, with a lookup by fid and user
              // choosing between update and insert. When the item's exattr has syncFull set to
              // true, deleteFileAndDir runs for that fid before the row is written.
              JSONArray jsonArray = jsonObjectrt.getJSONArray("items");
              ContentResolver contentResolver = mContext.getContentResolver();
              int length = jsonArray.size();
              for (int i = 0; i < length; i++) {
                JSONObject itemJSON = jsonArray.getJSONObject(i);
                JSONObject attJSON = itemJSON.getJSONObject("exattr");
                boolean del = attJSON.getBoolean("syncFull");
                long fid = itemJSON.getLong("fid");
                if (del) {// 删除
                  PanStoreService.getInstance(mCallBack.getContext()).deleteFileAndDir(fid);
                }
                ContentValues contentValues = PanDetails.setContentValues(itemJSON, userAccount);
                contentValues.put("exist_status", "Y");
                Cursor cursor =
                    contentResolver.query(PanStoreContract.PanEntry.getPanStoreUri(mContext), null,
                        "fid=? and current_user_id=?",
                        new String[] {String.valueOf(fid),
                            String.valueOf(userAccount.getCurrentIdentity().getId())}, null);
                if (cursor.moveToFirst()) {
                  contentResolver.update(PanStoreContract.PanEntry.getPanStoreUri(mContext),
                      contentValues, "fid=? and current_user_id=?", new String[] {
                          String.valueOf(fid),
                          String.valueOf(userAccount.getCurrentIdentity().getId())});
                } else {
                  contentResolver.insert(PanStoreContract.PanEntry.getPanStoreUri(mContext),
                      contentValues);
                }
                cursor.close();
              }
            }
            // Reached after either branch; the early return for a missing user inside the thread
            // skips it.
            mCallBack.success(info);
          }
        }).start();
      }

      @Override
      public void failure(MXError error) {
        // Failures reach the caller only when the sync is not silent; a silent sync fails with no
        // callback at all.
        if (!silent) {
          mCallBack.failure(error);
        }
      }
    };

    callback.setViewCallBack(mCallBack);

    MXHttpClientAsync http = new MXHttpClientAsync(callback);

    http.execute(params);
  }
}

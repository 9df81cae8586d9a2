package com.welbefen.kit.internal.common.db.cipher;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.welbefen.kit.R;
import com.welbefen.kit.internal.Constant;
import com.welbefen.kit.internal.common.bean.UserAccount;
import com.welbefen.kit.internal.common.bean.UserIdentity;
import com.welbefen.kit.internal.common.bean.WBPersonExtension;
import com.welbefen.kit.internal.common.bean.appstore.AppInfo;
import com.welbefen.kit.internal.common.bean.contact.ContactPeople;
import com.welbefen.kit.internal.common.bean.contact.IContact;
import com.welbefen.kit.internal.common.bean.im.Conversation;
import com.welbefen.kit.internal.common.bean.im.ConversationCatalog;
import com.welbefen.kit.internal.common.bean.im.ConversationMessage;
import com.welbefen.kit.internal.common.bean.im.ConversationMessageArticle;
import com.welbefen.kit.internal.common.bean.im.ConversationOCUOwner;
import com.welbefen.kit.internal.common.cache.MXCacheManager;
import com.welbefen.kit.internal.common.preference.cipher.MXPreferenceEngine;
import com.welbefen.kit.internal.common.util.WBSysUtils;
import com.welbefen.kit.internal.mail.entity.MailContact;
import com.welbefen.kit.utils.ResourceUtil;
import com.welbefen.kit.utils.logutils.MXLog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import net.sqlcipher.database.SQLiteDatabase;

/**
 * Nearly every public method wraps its body in synchronized(uniqueInstance). The two methods
 * declared synchronized lock this, which is the same monitor while this object is the current
 * singleton. Java monitors are reentrant, so methods that call other locked methods do not block
 * themselves; for example, the unread totals call queryCatalogConversationList. Methods without a
 * lock, such as the check* existence queries, can run alongside locked ones on the same handle.
 */
public class DBStoreHelper {

    /**
     * Each table name is concatenated straight into SQL strings below, while row values are mostly
     * bound through ? placeholders.
     */
    private static final String TABLE_CONVERSATION_LIST = "conversation_list";

    private static final String TABLE_OCUOWNER_LIST = "ocu_info_list";

    private static final String TABLE_CONVERSATION_MESSAGE_LIST = "message_list";

    private static final String TABLE_PERSONAL_CONTACT_LIST = "personal_contact_list";

    private static final String TABLE_VIP_CONTACT_LIST = "vip_contact_list";

    private static final String TABLE_MAIL_ADDRESS_RECENT = "mail_contact_list";

    private static final String TABLE_APPSTORE_APP_LIST = "appstore_app_list";

    private static final String TABLE_MISSING_MESSAGE = "missing_message";

    private static final String TABLE_MESSAGE_MARKER_LIST = "message_marker_list";

    /**
     * The single helper instance. It is also the monitor most methods lock, and close() sets it
     * back to null so the next getInstance builds a new one.
     */
    private static DBStoreHelper uniqueInstance = null;

    /**
     * Application context, used to open the database and to read preferences, string resources and
     * configuration flags.
     */
    private static Context mContext;

    /**
     * The one open SQLCipher handle used for every write, and for every query as well, despite the
     * name.
     */
    private static SQLiteDatabase mWriteDatabase;

    /**
     * Opens mWriteDatabase; rawQuery creates a new one on demand when this is null.
     */
    private static ConversationDbAccess db;

    private boolean flag = false;

    /**
     * Guards creation in getInstance, since uniqueInstance cannot serve as a lock before it
     * exists.
     */
    private static Object obj = new Object();

    /**
     * Returns the shared helper, creating it and opening the database on the first call. Callers
     * may pass any Context; only its application context is kept.
     */
    public static DBStoreHelper getInstance(Context context) {
        // Runs on every call and outside the lock, so the stored context is whichever application
        // context the latest caller supplied.
        mContext = context.getApplicationContext();
        synchronized( obj ) {
            if (uniqueInstance == null) {
                DBStoreHelper instance = new DBStoreHelper();
                uniqueInstance = instance;
                // uniqueInstance is published before the database is opened, and other methods
                // lock it without taking obj. Holding its monitor here makes those callers wait
                // until db and mWriteDatabase are set.
                synchronized( uniqueInstance ) {
                    db = new ConversationDbAccess( mContext );
                    mWriteDatabase = db.getDatabase( mContext );
                    try {
                        uniqueInstance.execSQL( "PRAGMA synchronous = OFF" );
                    }
                    catch(Exception e) {
                        MXLog.log( "mxpush", "[DBStoreHelper]DBStoreHelper instance error!" );
                        e.printStackTrace();
                    }
                }
            }
            return uniqueInstance;
        }
    }

    private DBStoreHelper() {

    }

    /**
     * Closes the access object and the handle and clears the static state. After this, every call
     * must first go through getInstance, which reopens the database.
     */
    public void close() {
        synchronized( uniqueInstance ) {
            if (db != null) {
                db.close();
                db = null;
            }
            if (mWriteDatabase != null) {
                mWriteDatabase.close();
                mWriteDatabase = null;
            }
            // With uniqueInstance null, the next getInstance passes its null check and builds a
            // fresh helper.
            uniqueInstance = null;
            mContext = null;
        }

    }

    /**
     * Copies every persisted Conversation field into values under its column name. Full inserts
     * and updateLocalConversation use it.
     */
    private void putConversationValues(Conversation c, ContentValues values) {
        values.put( "conversation_id", c.getConversation_id() );
        values.put( "conversation_name", c.getConversation_name() );
        values.put( "creator_id", c.getCreator_id() );
        values.put( "current_user_id", c.getCurrent_user_id() );
        values.put( "feed_id", c.getFeed_id() );
        values.put( "interlocutor_user_ids", c.getInterlocutor_user_ids() );
        values.put( "last_msg_id", c.getLast_msg_id() );
        values.put( "last_msg_system", c.getLast_msg_system() );
        values.put( "last_msg_sender_id", c.getLast_msg_sender_id() );
        values.put( "last_msg_type", c.getLast_msg_type() );
        values.put( "last_msg_text", c.getLast_msg_text() );
        values.put( "last_msg_att_id", c.getLast_msg_att_id() );
        values.put( "last_msg_att_catalog", c.getLast_msg_att_catalog() );
        values.put( "last_msg_att_title", c.getLast_msg_att_title() );
        values.put( "last_msg_article_title", c.getLast_msg_article_title() );
        values.put( "ocu_id", c.getOcu_id() );
        values.put( "update_at", c.getUpdate_at() );
        values.put( "msg_count", c.getMsg_count() );
        values.put( "unread_msg_count", c.getUnread_messages_count() );
        values.put( "multi_user", c.getMulti_user() );
        values.put( "type", c.getType() );
        values.put( "web_url", c.getWeb_url() );
        values.put( "api_url", c.getApi_url() );
        values.put( "top_at", c.getTop_at() );
        values.put( "display_order", c.getDisplay_order() );
        values.put( "is_secret_chat", c.getIs_secret_chat() );
        values.put( "is_draft", c.getDraft() );

        // graph_id, graph_json and catalog_id are put only when non-empty. On insert the column
        // then keeps its table default. On an update a key that is left out keeps its stored
        // value, so an empty bean value never clears it.
        if (c.getGraph_id() != null && !"".equals( c.getGraph_id() )) {
            values.put( "graph_id", c.getGraph_id() );
        }

        if (c.getGraph_json() != null && !"".equals( c.getGraph_json() )) {
            values.put( "graph_json", c.getGraph_json() );
        }

        values.put( "last_msg_state", c.getLast_msg_state() );
        values.put( "is_notify", c.getNotify() );
        values.put( "avatar_url", c.getAvatar_url() );
        values.put( "state", c.getState() );
        values.put( "invite_confirm", c.getInvite_confirm() );
        values.put( "only_admin_change_name", c.getOnly_admin_change_name() );
        values.put( "draft_text", c.getDraftText() );

        if (c.getCategory_id() != null && !"".equals( c.getCategory_id() )) {
            values.put( "catalog_id", c.getCategory_id() );
        }

        // put Interlocutor_user_name
        values.put( "interlocutor_user_names", c.getInterlocutor_user_name() );
        values.put( "vip_user_ids", c.getVip_ids() );
        values.put( "message_order", c.getMessage_order() );
        values.put( "custom_key", c.getCustom_key() );
        // EXT_1 carries the someone-at-me flag as the text "true" or "false".
        // getConversationValues reads it back with Boolean.parseBoolean, so any other text, or
        // null, reads as false.
        values.put( "EXT_1", String.valueOf( c.isSomeoneAtMe() ) );
        values.put( "version", c.getVersion() );

        // EXT_2 carries forbid_exit with the same text encoding as EXT_1.
        values.put( "EXT_2", String.valueOf( c.isForbid_exit() ) );
    }

    /**
     * Fills conversation from the cursor's current row, looking up each column by name, so the
     * query must select all these columns; every caller uses SELECT *. The cursor is not moved.
     */
    private void getConversationValues(Conversation conversation, Cursor c) {
        conversation.setId( c.getInt( c.getColumnIndex( "id" ) ) );
        conversation.setConversation_id( c.getInt( c.getColumnIndex( "conversation_id" ) ) );
        conversation.setConversation_name( c.getString( c.getColumnIndex( "conversation_name" ) ) );
        conversation.setCreator_id( c.getInt( c.getColumnIndex( "creator_id" ) ) );
        conversation.setCurrent_user_id( c.getInt( c.getColumnIndex( "current_user_id" ) ) );
        conversation.setFeed_id( c.getInt( c.getColumnIndex( "feed_id" ) ) );
        conversation.setInterlocutor_user_ids( c.getString( c.getColumnIndex( "interlocutor_user_ids" ) ) );
        conversation.setLast_msg_id( c.getInt( c.getColumnIndex( "last_msg_id" ) ) );
        conversation.setLast_msg_system( c.getString( c.getColumnIndex( "last_msg_system" ) ) );
        conversation.setLast_msg_sender_id( c.getInt( c.getColumnIndex( "last_msg_sender_id" ) ) );
        conversation.setLast_msg_type( c.getString( c.getColumnIndex( "last_msg_type" ) ) );
        conversation.setLast_msg_text( c.getString( c.getColumnIndex( "last_msg_text" ) ) );
        conversation.setLast_msg_att_id( c.getInt( c.getColumnIndex( "last_msg_att_id" ) ) );
        conversation.setLast_msg_att_catalog( c.getString( c.getColumnIndex( "last_msg_att_catalog" ) ) );
        conversation.setLast_msg_att_title( c.getString( c.getColumnIndex( "last_msg_att_title" ) ) );
        conversation.setLast_msg_article_title( c.getString( c.getColumnIndex( "last_msg_article_title" ) ) );
        conversation.setOcu_id( c.getInt( c.getColumnIndex( "ocu_id" ) ) );
        conversation.setUpdate_at( c.getString( c.getColumnIndex( "update_at" ) ) );
        conversation.setMsg_count( c.getInt( c.getColumnIndex( "msg_count" ) ) );
        conversation.setUnread_messages_count( c.getInt( c.getColumnIndex( "unread_msg_count" ) ) );
        conversation.setMulti_user( c.getString( c.getColumnIndex( "multi_user" ) ) );
        conversation.setType( c.getString( c.getColumnIndex( "type" ) ) );
        conversation.setWeb_url( c.getString( c.getColumnIndex( "web_url" ) ) );
        conversation.setApi_url( c.getString( c.getColumnIndex( "api_url" ) ) );
        conversation.setTop_at( c.getString( c.getColumnIndex( "top_at" ) ) );
        conversation.setDisplay_order( c.getInt( c.getColumnIndex( "display_order" ) ) );

        conversation.setDraft( c.getString( c.getColumnIndex( "is_draft" ) ) );

        conversation.setGraph_id( c.getString( c.getColumnIndex( "graph_id" ) ) );
        conversation.setGraph_json( c.getString( c.getColumnIndex( "graph_json" ) ) );
        // convertGraphInfo is called only after graph_id and graph_json have been set on the bean,
        // so it works on this row's values.
        conversation.convertGraphInfo();
        conversation.setLast_msg_state( c.getInt( c.getColumnIndex( "last_msg_state" ) ) );

        String isNotify = c.getString( c.getColumnIndex( "is_notify" ) );
        // A null or empty is_notify is read as "true", so such rows behave as notifying when the
        // bean is used.
        isNotify = (isNotify == null || "".equals( isNotify )) ? "true" : isNotify;
        conversation.setNotify( isNotify );

        conversation.setAvatar_url( c.getString( c.getColumnIndex( "avatar_url" ) ) );
        conversation.setState( c.getInt( c.getColumnIndex( "state" ) ) );

        // for invite and name modify
        conversation.setInvite_confirm( c.getString( c.getColumnIndex( "invite_confirm" ) ) );
        conversation.setOnly_admin_change_name( c.getString( c.getColumnIndex( "only_admin_change_name" ) ) );
        conversation.setDraftText( c.getString( c.getColumnIndex( "draft_text" ) ) );

        conversation.setCategory_id( c.getString( c.getColumnIndex( "catalog_id" ) ) );

        // set Interlocutor_user_name
        conversation.setInterlocutor_user_name( c.getString( c.getColumnIndex( "interlocutor_user_names" ) ) );
        conversation.setVip_ids( c.getString( c.getColumnIndex( "vip_user_ids" ) ) );
        String message_order = c.getString( c.getColumnIndex( "message_order" ) );
        // A null or empty message_order becomes "asc".
        message_order = (message_order == null || "".equals( message_order )) ? "asc" : message_order;
        conversation.setMessage_order( message_order );
        conversation.setCustom_key( c.getString( c.getColumnIndex( "custom_key" ) ) );
        conversation.setSomeoneAtMe( Boolean.parseBoolean( c.getString( c.getColumnIndex( "EXT_1" ) ) ) );
        conversation.setVersion( c.getInt( c.getColumnIndex( "version" ) ) );
        conversation.setForbid_exit( Boolean.parseBoolean( c.getString( c.getColumnIndex( "EXT_2" ) ) ) );

        // last_msg_row_id is read here but putConversationValues does not write it;
        // updateConversationLastMessage sets it from the message's local row id.
        conversation.setLast_msg_row_id( c.getInt( c.getColumnIndex( "last_msg_row_id" ) ) );
        conversation.setIs_secret_chat( c.getString( c.getColumnIndex( "is_secret_chat" ) ) );

    }

    /**
     * Copies a message into values for an insert or a full-row update. Every key is put
     * unconditionally, so one ContentValues can be refilled per message with no leftovers from the
     * previous one. account_id comes from the currentUserID argument, not from the bean.
     */
    private void putMessageValues(int currentUserID, ConversationMessage cm, ContentValues values) {
        values.put( "message_id", cm.getMessage_id() );
        values.put( "conversation_id", cm.getConversation_id() );
        values.put( "current_user_id", cm.getCurrent_user_id() );
        values.put( "sender_id", cm.getSender_id() );
        values.put( "type", cm.getType() );
        values.put( "created_at", cm.getCreated_at() );
        values.put( "message_type", cm.getMessage_type() );
        values.put( "body_text", cm.getBody_text() );
        values.put( "article_count", cm.getArticle_count() );
        values.put( "articles_json", cm.getArticles_json() );
        values.put( "content_type", cm.getContent_type() );
        values.put( "file_id", cm.getFile_id() );
        values.put( "icon", cm.getIcon() );
        values.put( "name", cm.getName() );
        values.put( "size", cm.getSize() );
        values.put( "duration", cm.getDuration() );
        values.put( "new_flag", cm.getNew_flag() );
        values.put( "download_url", cm.getDownload_url() );
        values.put( "open_preview_url", cm.getOpen_preview_url() );
        values.put( "preview", cm.getPreview() );
        values.put( "preview_url", cm.getPreview_url() );
        values.put( "thumbnail_url", cm.getThumbnail_url() );
        values.put( "system", cm.getSystem() );
        // The send state is stored as text. getMessageValues parses it back and leaves the bean's
        // state alone when the text is empty, "null" or not a number.
        values.put( "state", String.valueOf( cm.getMessageSendState() ) );
        values.put( "local_attach", cm.getLocalAttach_json() );
        values.put( "graph_json", cm.getGraph_json() );
        values.put( "file_upload_start_index", cm.getFile_upload_start_index() );
        values.put( "original_image", String.valueOf( cm.isOriginal_image() ) );
        values.put( "owa_url", cm.getOwa_url() );
        values.put( "seq", cm.getSeq() );
        values.put( "account_id", currentUserID );
        values.put( "status", cm.getStatus() );
        values.put( "unread", String.valueOf( cm.isUnread() ) );
        values.put( "mark_read_time", cm.getMarkReadTime() );
        values.put( "is_secret_chat", cm.getIs_secret_chat() );
    }

    /**
     * Rebuilds a ConversationMessage from the current row, reading every column by name. Derived
     * fields are rebuilt by the bean's convert* methods once the columns they follow are loaded.
     */
    private void getMessageValues(ConversationMessage cm, Cursor c) {
        cm.setId( c.getInt( c.getColumnIndex( "id" ) ) );
        cm.setMessage_id( c.getInt( c.getColumnIndex( "message_id" ) ) );
        cm.setConversation_id( c.getInt( c.getColumnIndex( "conversation_id" ) ) );
        cm.setCurrent_user_id( c.getInt( c.getColumnIndex( "current_user_id" ) ) );
        cm.setSender_id( c.getInt( c.getColumnIndex( "sender_id" ) ) );
        cm.setType( c.getString( c.getColumnIndex( "type" ) ) );
        cm.setCreated_at( c.getString( c.getColumnIndex( "created_at" ) ) );
        cm.setMessage_type( c.getString( c.getColumnIndex( "message_type" ) ) );
        cm.setBody_text( c.getString( c.getColumnIndex( "body_text" ) ) );
        cm.setArticle_count( c.getInt( c.getColumnIndex( "article_count" ) ) );
        cm.setArticles_json( c.getString( c.getColumnIndex( "articles_json" ) ) );
        cm.setContent_type( c.getString( c.getColumnIndex( "content_type" ) ) );
        cm.setFile_id( c.getInt( c.getColumnIndex( "file_id" ) ) );
        cm.setIcon( c.getString( c.getColumnIndex( "icon" ) ) );
        cm.setName( c.getString( c.getColumnIndex( "name" ) ) );
        cm.setSize( c.getInt( c.getColumnIndex( "size" ) ) );
        cm.setDuration( c.getInt( c.getColumnIndex( "duration" ) ) );
        cm.setNew_flag( c.getString( c.getColumnIndex( "new_flag" ) ) );
        cm.setDownload_url( c.getString( c.getColumnIndex( "download_url" ) ) );
        cm.setOpen_preview_url( c.getString( c.getColumnIndex( "open_preview_url" ) ) );
        cm.setPreview( c.getString( c.getColumnIndex( "preview" ) ) );
        cm.setPreview_url( c.getString( c.getColumnIndex( "preview_url" ) ) );
        cm.setThumbnail_url( c.getString( c.getColumnIndex( "thumbnail_url" ) ) );
        cm.setSystem( c.getString( c.getColumnIndex( "system" ) ) );

        // For example, a stored "2" sets send state 2, while "", "null" or "abc" leave the new
        // bean's default; the NumberFormatException is swallowed.
        String state = c.getString( c.getColumnIndex( "state" ) );
        if (state != null && !"".equals( state ) && !"null".equals( state )) {
            try {
                cm.setMessageSendState( Integer.parseInt( state ) );
            }
            catch(NumberFormatException e) {
            }
        }

        cm.setLocalAttach_json( c.getString( c.getColumnIndex( "local_attach" ) ) );
        // convertArticleList and convertUploadFiles run after articles_json and local_attach are
        // loaded. convertShareGraph and convertPluginInfo run only after graph_json is set. Keep
        // that order if the lines are moved.
        cm.convertArticleList();
        cm.convertUploadFiles();

        cm.setGraph_json( c.getString( c.getColumnIndex( "graph_json" ) ) );
        cm.setFile_upload_start_index( c.getLong( c.getColumnIndex( "file_upload_start_index" ) ) );

        String originalImage = c.getString( c.getColumnIndex( "original_image" ) );

        // Only the exact text "true" sets the flag; null, empty, "false" or "TRUE" all give false.
        // unread below is read by the same rule.
        if (!TextUtils.isEmpty( originalImage ) && originalImage.equals( "true" )) {
            cm.setOriginal_image( true );
        }
        else {
            cm.setOriginal_image( false );
        }

        cm.convertShareGraph();
        cm.convertPluginInfo();
        cm.setOwa_url( c.getString( c.getColumnIndex( "owa_url" ) ) );
        cm.setSeq( c.getInt( c.getColumnIndex( "seq" ) ) );
        cm.setStatus( c.getInt( c.getColumnIndex( "status" ) ) );
        cm.setAccount_id( c.getInt( c.getColumnIndex( "account_id" ) ) );
        String unread = c.getString( c.getColumnIndex( "unread" ) );
        if (!TextUtils.isEmpty( unread ) && unread.equals( "true" )) {
            cm.setUnread( true );
        }
        else {
            cm.setUnread( false );
        }
        cm.setMarkReadTime( c.getLong( c.getColumnIndex( "mark_read_time" ) ) );
        cm.setIs_secret_chat( c.getString( c.getColumnIndex( "is_secret_chat" ) ) );
    }

    /**
     * Maps an OCU owner to its ocu_info_list columns. The ocu_json column holds getOcuID(), which
     * is why queryConversationOCUOwnerByOCUId matches on ocu_json.
     */
    private void putConversationOCUOwnerValues(ConversationOCUOwner cOcuOwner, ContentValues values) {
        values.put( "current_user_id", cOcuOwner.getCurrent_user_id() );
        values.put( "public_person_id", cOcuOwner.getPublic_person_id() );
        values.put( "person_name", cOcuOwner.getPerson_name() );
        values.put( "role_code", cOcuOwner.getRole_code() );
        values.put( "avatar_url", cOcuOwner.getAvatar_urlForDB() );
        values.put( "signature", cOcuOwner.getSignature() );
        values.put( "ocu_json", cOcuOwner.getOcuID() );
        values.put( "display_order", cOcuOwner.getDisplayOrder() );
        values.put( "ocu_type", cOcuOwner.getOcuType() );
        values.put( "followed_by_current", String.valueOf( cOcuOwner.isFollowed_by_current() ) );
    }

    /**
     * Reverses putConversationOCUOwnerValues for the current row. followed_by_current is parsed
     * with Boolean.parseBoolean, so anything but "true" (in any case) reads as false.
     */
    private void getConversationOCUOwnerValues(ConversationOCUOwner cOcuOwner, Cursor c) {
        cOcuOwner.setId( c.getInt( c.getColumnIndex( "id" ) ) );
        cOcuOwner.setCurrent_user_id( c.getInt( c.getColumnIndex( "current_user_id" ) ) );
        cOcuOwner.setPublic_person_id( c.getInt( c.getColumnIndex( "public_person_id" ) ) );
        cOcuOwner.setPerson_name( c.getString( c.getColumnIndex( "person_name" ) ) );
        cOcuOwner.setRole_code( c.getInt( c.getColumnIndex( "role_code" ) ) );
        cOcuOwner.setAvatar_url( c.getString( c.getColumnIndex( "avatar_url" ) ) );
        cOcuOwner.setSignature( c.getString( c.getColumnIndex( "signature" ) ) );
        cOcuOwner.setOcuID( c.getString( c.getColumnIndex( "ocu_json" ) ) );
        cOcuOwner.setDisplayOrder( c.getString( c.getColumnIndex( "display_order" ) ) );
        cOcuOwner.setOcuType( c.getString( c.getColumnIndex( "ocu_type" ) ) );
        cOcuOwner.setFollowed_by_current( Boolean.parseBoolean( c.getString( c.getColumnIndex( "followed_by_current" ) ) ) );
    }

    /**
     * Maps a contact to personal_contact_list. The row is tagged with the currentUserID argument
     * rather than any user field on the bean, and the job title goes into the spare EXT_1 column.
     */
    private void putPersonalContactValues(ContactPeople c, ContentValues values, int currentUserID) {
        values.put( "current_user_id", currentUserID );
        values.put( "person_id", c.getPerson_id() );
        values.put( "person_name", c.getPerson_name() );
        values.put( "mobile_number", c.getMobile_number() );
        values.put( "preferred_mobile", c.getPreferred_mobile() );
        values.put( "pinyin", c.getPinyin() );
        values.put( "short_pinyin", c.getShort_pinyin() );
        values.put( "role_code", c.getRole_code() );
        values.put( "avatar_url", c.getAvatar_urlForDB() );
        values.put( "department_name", c.getDept_name() );
        values.put( "email", c.getEmail() );
        values.put( "work_number", c.getWork_number() );
        values.put( "call_phones", c.getCall_phones() );
        values.put( "login_name", c.getLogin_name() );
        values.put( "email_exts", c.getEmail_exts() );
        values.put( "permission", c.getPermission() );
        values.put( "dept_code", c.getDept_code() );
        values.put( "dept_id", c.getDept_id() );
        values.put( "EXT_1", c.getTitle() );
    }

    /**
     * Reads back every column that putPersonalContactValues writes, including EXT_1 as the title.
     */
    private void getPersonalContactValues(ContactPeople peoples, Cursor c) {
        peoples.setId( c.getInt( c.getColumnIndex( "id" ) ) );
        peoples.setPerson_id( c.getInt( c.getColumnIndex( "person_id" ) ) );
        peoples.setPerson_name( c.getString( c.getColumnIndex( "person_name" ) ) );
        peoples.setMobile_number( c.getString( c.getColumnIndex( "mobile_number" ) ) );
        peoples.setPreferred_mobile( c.getString( c.getColumnIndex( "preferred_mobile" ) ) );
        peoples.setPinyin( c.getString( c.getColumnIndex( "pinyin" ) ) );
        peoples.setShort_pinyin( c.getString( c.getColumnIndex( "short_pinyin" ) ) );
        peoples.setRole_code( c.getInt( c.getColumnIndex( "role_code" ) ) );
        peoples.setAvatar_url( c.getString( c.getColumnIndex( "avatar_url" ) ) );
        peoples.setDept_name( c.getString( c.getColumnIndex( "department_name" ) ) );
        peoples.setEmail( c.getString( c.getColumnIndex( "email" ) ) );
        peoples.setWork_number( c.getString( c.getColumnIndex( "work_number" ) ) );
        peoples.setCall_phones( c.getString( c.getColumnIndex( "call_phones" ) ) );
        peoples.setLogin_name( c.getString( c.getColumnIndex( "login_name" ) ) );
        peoples.setEmail_exts( c.getString( c.getColumnIndex( "email_exts" ) ) );
        peoples.setPermission( c.getInt( c.getColumnIndex( "permission" ) ) );
        peoples.setDept_id( c.getInt( c.getColumnIndex( "dept_id" ) ) );
        peoples.setDept_code( c.getString( c.getColumnIndex( "dept_code" ) ) );
        peoples.setTitle( c.getString( c.getColumnIndex( "EXT_1" ) ) );
    }

    /**
     * Same mapping as putPersonalContactValues minus permission, dept_code, dept_id and title,
     * which the VIP table does not receive here.
     */
    private void putVipContactValues(ContactPeople c, ContentValues values, int currentUserID) {
        values.put( "current_user_id", currentUserID );
        values.put( "person_id", c.getPerson_id() );
        values.put( "person_name", c.getPerson_name() );
        values.put( "mobile_number", c.getMobile_number() );
        values.put( "preferred_mobile", c.getPreferred_mobile() );
        values.put( "pinyin", c.getPinyin() );
        values.put( "short_pinyin", c.getShort_pinyin() );
        values.put( "role_code", c.getRole_code() );
        values.put( "avatar_url", c.getAvatar_urlForDB() );
        values.put( "department_name", c.getDept_name() );
        values.put( "email", c.getEmail() );
        values.put( "work_number", c.getWork_number() );
        values.put( "call_phones", c.getCall_phones() );
        values.put( "login_name", c.getLogin_name() );
        values.put( "email_exts", c.getEmail_exts() );
    }

    /**
     * Reads the columns written by putVipContactValues; permission, department ids and title stay
     * at the bean defaults.
     */
    private void getVipContactValues(ContactPeople peoples, Cursor c) {
        peoples.setId( c.getInt( c.getColumnIndex( "id" ) ) );
        peoples.setPerson_id( c.getInt( c.getColumnIndex( "person_id" ) ) );
        peoples.setPerson_name( c.getString( c.getColumnIndex( "person_name" ) ) );
        peoples.setMobile_number( c.getString( c.getColumnIndex( "mobile_number" ) ) );
        peoples.setPreferred_mobile( c.getString( c.getColumnIndex( "preferred_mobile" ) ) );
        peoples.setPinyin( c.getString( c.getColumnIndex( "pinyin" ) ) );
        peoples.setShort_pinyin( c.getString( c.getColumnIndex( "short_pinyin" ) ) );
        peoples.setRole_code( c.getInt( c.getColumnIndex( "role_code" ) ) );
        peoples.setAvatar_url( c.getString( c.getColumnIndex( "avatar_url" ) ) );
        peoples.setDept_name( c.getString( c.getColumnIndex( "department_name" ) ) );
        peoples.setEmail( c.getString( c.getColumnIndex( "email" ) ) );
        peoples.setWork_number( c.getString( c.getColumnIndex( "work_number" ) ) );
        peoples.setCall_phones( c.getString( c.getColumnIndex( "call_phones" ) ) );
        peoples.setLogin_name( c.getString( c.getColumnIndex( "login_name" ) ) );
        peoples.setEmail_exts( c.getString( c.getColumnIndex( "email_exts" ) ) );
    }

    /**
     * Maps a recent mail contact. The bean's email goes into the address column, which
     * updateMailContact and queryRecentMailContacts match on.
     */
    private void putMailContactValue(MailContact addr, ContentValues values) {
        values.put( "name", addr.getName() );
        values.put( "address", addr.getEmail() );
        values.put( "user_id", addr.getUser_id() );
        values.put( "user_avatar", addr.getUser_avatar() );
        values.put( "type", addr.getType() );
        values.put( "update_at", addr.getUpdate_at() );
        values.put( "current_user_id", addr.getCurrent_user_id() );
    }

    /**
     * Reads a recent mail contact row, mapping the address column back to the email field.
     */
    private void getMailConactValue(MailContact addr, Cursor c) {
        addr.setId( c.getInt( c.getColumnIndex( "id" ) ) );
        addr.setName( c.getString( c.getColumnIndex( "name" ) ) );
        addr.setEmail( c.getString( c.getColumnIndex( "address" ) ) );
        addr.setUser_id( c.getInt( c.getColumnIndex( "user_id" ) ) );
        addr.setType( c.getString( c.getColumnIndex( "type" ) ) );
        addr.setUpdate_at( c.getString( c.getColumnIndex( "update_at" ) ) );
        addr.setCurrent_user_id( c.getInt( c.getColumnIndex( "current_user_id" ) ) );
    }

    /**
     * Builds the insert values for an app-center row. Entries with type 0 hold a list of member
     * app ids in appsID; other types carry install, upgrade and category data. As a side effect,
     * the categories of default-installed apps are added to categorys, without duplicates, for the
     * caller to pass to updateCategory.
     */
    private void putAppValues(AppInfo info, ContentValues values, List<String> categorys) {
        values.put( "oid", info.getOid() );
        values.put( "app_id", info.getApp_id() );
        values.put( "name", info.getName() );
        values.put( "network_id", info.getNetwork_id() );
        values.put( "type", info.getType() );
        values.put( "description", info.getDescription() );
        values.put( "avatar_url", info.getAvatar_url() );
        values.put( "current_user_id", info.getCurrent_user_id() );
        values.put( "app_order", info.getApp_order() );
        values.put( "auth_enable", info.isAuth_enable() );
        values.put( "common_use", info.getCommonUse() );
        // Any non-zero type takes this branch; only type 0 stores a member id list instead.
        if (info.getType() != 0) {
            values.put( "is_default_install", info.isIs_default_install() );
            values.put( "android_launcher", info.getAndroid_launcher() );
            values.put( "package_name", info.getPackage_name() );
            values.put( "upgrade_info_url", info.getUpgrade_info_url() );
            values.put( "url", info.getUrl() );
            values.put( "version", info.getVersion() );
            values.put( "version_code", info.getVersion_code() );
            values.put( "show_in_flipper", info.getShow_in_flipper() );
            values.put( "version", info.getVersion() );
            values.put( "version_code", info.getVersion_code() );
            values.put( "flipper_avatar_url", info.getFlipper_avatar_url() );
            values.put( "max_version_fingerprint", info.getMax_version_fingerprint() );
            values.put( "max_version_size", info.getMax_version_size() );
            values.put( "hidden", info.isHidden() );
            if (info.getCategories() != null) {
                StringBuilder categoryString = new StringBuilder();
                // Joins the categories with commas while collecting them. For ["c1", "c2"] the
                // column becomes "c1,c2", and when the app is default-installed both ids are added
                // to categorys unless already present.
                for (int i = 0; i < info.getCategories().size(); i++) {
                    // collect the categories of default installed apps
                    String category = info.getCategories().get( i );
                    if (info.isIs_default_install() && !categorys.contains( category )) {
                        categorys.add( category );
                    }

                    // build the comma separated category string
                    if (i == 0) {
                        categoryString.append( category );
                    }
                    else {
                        categoryString.append( "," );
                        categoryString.append( category );
                    }
                }
                values.put( "categories", categoryString.toString() );
            }
            values.put( "intranet_enable", String.valueOf( info.isIntranet_enable() ) );
            values.put( "internet_enable", String.valueOf( info.isInternet_enable() ) );
        }
        else {
            // Type 0 rows store their member app ids in the same form, for example ["a", "b", "c"]
            // as "a,b,c".
            values.put( "bundled_install", info.isBundled_install() );
            if (info.getApps() != null) {
                StringBuilder categoryString = new StringBuilder();
                for (int i = 0; i < info.getApps().size(); i++) {
                    if (i == 0) {
                        categoryString.append( info.getApps().get( i ) );
                    }
                    else {
                        categoryString.append( "," );
                        categoryString.append( info.getApps().get( i ) );
                    }
                }

                values.put( "appsID", categoryString.toString() );
            }
        }
    }

    /**
     * Fills an AppInfo from the current row. The type column is read first because it decides
     * which group of columns applies, mirroring putAppValues.
     */
    private void getAppValues(AppInfo info, Cursor c) {
        int type = c.getInt( c.getColumnIndex( "type" ) );
        info.setId( c.getInt( c.getColumnIndex( "id" ) ) );
        info.setOid( c.getInt( c.getColumnIndex( "oid" ) ) );
        info.setApp_id( c.getString( c.getColumnIndex( "app_id" ) ) );
        info.setType( type );
        info.setDescription( c.getString( c.getColumnIndex( "description" ) ) );
        info.setAvatar_url( c.getString( c.getColumnIndex( "avatar_url" ) ) );
        info.setName( c.getString( c.getColumnIndex( "name" ) ) );
        info.setCurrent_user_id( c.getInt( c.getColumnIndex( "current_user_id" ) ) );
        info.setApp_order( c.getInt( c.getColumnIndex( "app_order" ) ) );
        info.setNetwork_id( c.getInt( c.getColumnIndex( "network_id" ) ) );
        // Boolean columns written from Java booleans are read back as integers and compared with
        // 1.
        info.setIs_default_install( c.getInt( c.getColumnIndex( "is_default_install" ) ) == 1 );
        info.setAuth_enable( c.getInt( c.getColumnIndex( "auth_enable" ) ) == 1 );
        info.setCommonUse( c.getString( c.getColumnIndex( "common_use" ) ) );
        if (type != 0) {
            info.setAndroid_launcher( c.getString( c.getColumnIndex( "android_launcher" ) ) );
            info.setVersion( c.getString( c.getColumnIndex( "version" ) ) );
            info.setVersion_code( c.getInt( c.getColumnIndex( "version_code" ) ) );
            info.setUpgrade_info_url( c.getString( c.getColumnIndex( "upgrade_info_url" ) ) );
            info.setPackage_name( c.getString( c.getColumnIndex( "package_name" ) ) );
            info.setUrl( c.getString( c.getColumnIndex( "url" ) ) );
            info.setShow_in_flipper( c.getInt( c.getColumnIndex( "show_in_flipper" ) ) );
            info.setCurrent_user_id( c.getInt( c.getColumnIndex( "current_user_id" ) ) );
            info.setFlipper_avatar_url( c.getString( c.getColumnIndex( "flipper_avatar_url" ) ) );
            info.setHidden( c.getInt( c.getColumnIndex( "hidden" ) ) == 1 );

            String categoryString = c.getString( c.getColumnIndex( "categories" ) );
            List<String> categorys = new ArrayList<String>();
            if (!TextUtils.isEmpty( categoryString )) {
                // Splits the comma list back into categories: "c1,c2" gives [c1, c2] and "c1"
                // gives [c1]. A null or empty column leaves the bean's categories unset rather
                // than setting an empty list.
                if (categoryString.contains( "," )) {
                    String[] strings = categoryString.split( "," );
                    for (int i = 0; i < strings.length; i++) {
                        categorys.add( strings[i] );
                    }
                }
                else {
                    categorys.add( categoryString );
                }
                info.setCategories( categorys );
            }

            info.setMax_version_fingerprint( c.getString( c.getColumnIndex( "max_version_fingerprint" ) ) );
            String max_version_size = c.getString( c.getColumnIndex( "max_version_size" ) );
            // max_version_size is parsed only when it is non-empty and not the text "null".
            if (!TextUtils.isEmpty( max_version_size ) && !TextUtils.equals( "null", max_version_size )) {
                info.setMax_version_size( Long.parseLong( max_version_size ) );
            }
            try {
                // If reading internet_enable throws, the flag falls back to true; intranet_enable
                // below does the same. Text other than "true" (ignoring case) yields false without
                // any exception.
                info.setInternet_enable( Boolean.valueOf( c.getString( c.getColumnIndex( "internet_enable" ) ) ) );
            }
            catch(Exception e) {
                info.setInternet_enable( true );
                e.printStackTrace();
            }
            try {
                info.setIntranet_enable( Boolean.parseBoolean( c.getString( c.getColumnIndex( "intranet_enable" ) ) ) );
            }
            catch(Exception e) {
                info.setIntranet_enable( true );
                e.printStackTrace();
            }
        }
        else {
            // For type 0 rows, appsID is split on commas into the member id list, so "a,b" becomes
            // [a, b]. An empty column leaves the list unset.
            info.setBundled_install( c.getInt( c.getColumnIndex( "bundled_install" ) ) == 1 );
            // parse the comma separated app id list
            String appsID = c.getString( c.getColumnIndex( "appsID" ) );
            List<String> apps = new ArrayList<String>();
            if (!TextUtils.isEmpty( appsID )) {
                if (appsID.contains( "," )) {
                    String[] strings = appsID.split( "," );
                    for (int i = 0; i < strings.length; i++) {
                        apps.add( strings[i] );
                    }
                }
                else {
                    apps.add( appsID );
                }
                info.setApps( apps );

            }

        }
    }

    /**
     * Inserts each conversation as a new row, refilling one ContentValues per item. Returns the
     * value from the last insert that did not throw, or 0 for an empty list; an insert that throws
     * is ignored and the loop carries on.
     */
    public int insertContactConversationList(List<Conversation> cList) {
        synchronized( uniqueInstance ) {
            ContentValues values = new ContentValues();
            int result = 0;
            for (int i = 0; i < cList.size(); i++) {
                Conversation c = cList.get( i );
                putConversationValues( c, values );
                try {
                    result = (int) insert( TABLE_CONVERSATION_LIST, null, values );
                }
                catch(Exception e) {
                }

            }
            return result;
        }

    }

    /**
     * Inserts one locally created conversation and returns its new row id. It returns -1 when the
     * insert throws or when insert finds the database unusable. The bean's state is forced to chat
     * first, so the caller's object changes too.
     */
    public int insertLocalConversation(Conversation c) {
        synchronized( uniqueInstance ) {
            c.setState( Conversation.CONVERSATION_STATE_CHAT );

            ContentValues values = new ContentValues();
            putConversationValues( c, values );
            long rowId = -1;
            try {
                rowId = insert( TABLE_CONVERSATION_LIST, null, values );
            }
            catch(Exception e) {
                return -1;
            }
            return (int) rowId;
        }

    }

    /**
     * Removes a conversation from the chat list but keeps its contact membership. A contact-only
     * conversation is left untouched and -1 is returned. A chat-and-contact one is downgraded to
     * contact with its unread count zeroed, and any other state loses its row. In those last two
     * cases the user's messages for the conversation are deleted, and that deletion count is
     * returned.
     */
    public int deleteConversationInChat(Conversation c) {
        synchronized( uniqueInstance ) {
            if (c.getState() == Conversation.CONVERSATION_STATE_CONTACT) {
                return -1;
            }
            else if (c.getState() == Conversation.CONVERSATION_STATE_CHAT_AND_CONTACT) {
                ContentValues values = new ContentValues();
                values.put( "state", Conversation.CONVERSATION_STATE_CONTACT );
                values.put( "unread_msg_count", 0 );
                update( TABLE_CONVERSATION_LIST, values, "conversation_id = ? and current_user_id = ?", new String[] {
                        String.valueOf( c.getConversation_id() ), String.valueOf( c.getCurrent_user_id() )} );
            }
            else {
                delete( TABLE_CONVERSATION_LIST, "conversation_id = ? and current_user_id = ?", new String[] {
                        String.valueOf( c.getConversation_id() ), String.valueOf( c.getCurrent_user_id() )} );
            }

            return delete( TABLE_CONVERSATION_MESSAGE_LIST, "conversation_id = ? and current_user_id = ?", new String[] {
                    String.valueOf( c.getConversation_id() ), String.valueOf( c.getCurrent_user_id() )} );
        }

    }

    /**
     * Like deleteConversationInChat, but without the downgrade or the message cleanup. Any state
     * other than contact-only deletes the conversation row, and the count of deleted rows is
     * returned.
     */
    public int deleteConversationInChat2(Conversation c) {
        synchronized( uniqueInstance ) {
            if (c.getState() == Conversation.CONVERSATION_STATE_CONTACT) {
                return -1;
            }
            return delete( TABLE_CONVERSATION_LIST, "conversation_id = ? and current_user_id = ?", new String[] {
                    String.valueOf( c.getConversation_id() ), String.valueOf( c.getCurrent_user_id() )} );
        }

    }

    /**
     * Mirror of deleteConversationInChat for the contact list. Chat-only rows are left alone and
     * -1 is returned; chat-and-contact rows are downgraded to chat; contact-only rows are deleted.
     * Messages are not touched, and the result is the updated or deleted row count.
     */
    public int deleteConversationInContact(Conversation c) {
        synchronized( uniqueInstance ) {
            int result = -1;

            if (c.getState() == Conversation.CONVERSATION_STATE_CHAT) {
                return result;
            }

            if (c.getState() == Conversation.CONVERSATION_STATE_CHAT_AND_CONTACT) {
                ContentValues values = new ContentValues();
                values.put( "state", Conversation.CONVERSATION_STATE_CHAT );
                result = update( TABLE_CONVERSATION_LIST, values, "conversation_id = ? and current_user_id = ?", new String[] {
                        String.valueOf( c.getConversation_id() ), String.valueOf( c.getCurrent_user_id() )} );
            }
            else {
                result = delete( TABLE_CONVERSATION_LIST, "conversation_id = ? and current_user_id = ?", new String[] {
                        String.valueOf( c.getConversation_id() ), String.valueOf( c.getCurrent_user_id() )} );
            }
            return result;
        }

    }

    /**
     * Deletes the conversation row and all of its messages for the user, whatever the state. Only
     * the number of messages deleted is returned.
     */
    public int deleteConversation(Conversation c) {
        synchronized( uniqueInstance ) {
            int result = 0;
            delete( TABLE_CONVERSATION_LIST, "conversation_id = ? and current_user_id = ?", new String[] {
                    String.valueOf( c.getConversation_id() ), String.valueOf( c.getCurrent_user_id() )} );
            result = delete( TABLE_CONVERSATION_MESSAGE_LIST, "conversation_id = ? and current_user_id = ?", new String[] {
                    String.valueOf( c.getConversation_id() ), String.valueOf( c.getCurrent_user_id() )} );
            return result;
        }

    }

    /**
     * Toggles pinning: a pinned conversation gets an empty top_at and an unpinned one gets the
     * text "true". The same value is written to the bean so the caller's object matches the row.
     */
    public int updateConversationTopAt(Conversation c) {
        synchronized( uniqueInstance ) {
            int result = -1;
            ContentValues values = new ContentValues();

            // if current status top
            if (c.isTop()) {
                // set top status to null
                values.put( "top_at", "" );
                c.setTop_at( "" );

            }
            else {
                // set top status to true
                values.put( "top_at", String.valueOf( true ) );
                c.setTop_at( String.valueOf( true ) );

            }

            result = update( TABLE_CONVERSATION_LIST, values, "conversation_id = ? and current_user_id = ?", new String[] {
                    String.valueOf( c.getConversation_id() ), String.valueOf( c.getCurrent_user_id() )} );
            return result;
        }

    }

    /**
     * Writes only the at-me flag into EXT_1, encoded as in putConversationValues.
     */
    public int updateConversationAtme(Conversation c) {
        synchronized( uniqueInstance ) {
            int result = -1;
            ContentValues values = new ContentValues();
            values.put( "EXT_1", String.valueOf( c.isSomeoneAtMe() ) );

            result = update( TABLE_CONVERSATION_LIST, values, "conversation_id = ? and current_user_id = ?", new String[] {
                    String.valueOf( c.getConversation_id() ), String.valueOf( c.getCurrent_user_id() )} );
            return result;
        }

    }

    /**
     * Same write as the overload above, for callers that hold ids instead of a Conversation.
     */
    public int updateConversationAtme(int conversationID, int currentUserID, boolean atme) {
        synchronized( uniqueInstance ) {
            int result = -1;
            ContentValues values = new ContentValues();
            values.put( "EXT_1", String.valueOf( atme ) );

            result = update( TABLE_CONVERSATION_LIST, values, "conversation_id = ? and current_user_id = ?", new String[] {
                    String.valueOf( conversationID ), String.valueOf( currentUserID )} );
            return result;
        }

    }

    /**
     * Writes is_notify exactly as held by the bean; getConversationValues later reads an empty
     * value as "true".
     */
    public int updateConversationNotify(Conversation c) {
        synchronized( uniqueInstance ) {
            int result = -1;
            ContentValues values = new ContentValues();
            values.put( "is_notify", c.getNotify() );

            result = update( TABLE_CONVERSATION_LIST, values, "conversation_id = ? and current_user_id = ?", new String[] {
                    String.valueOf( c.getConversation_id() ), String.valueOf( c.getCurrent_user_id() )} );
            return result;
        }

    }

    /**
     * Saves the draft text together with the bean's update_at, so a draft change can also move the
     * conversation in lists ordered by update_at.
     */
    public int updateConversationDraftText(Conversation c) {
        synchronized( uniqueInstance ) {
            int result = -1;
            ContentValues values = new ContentValues();
            values.put( "draft_text", c.getDraftText() );
            values.put( "update_at", c.getUpdate_at() );
            result = update( TABLE_CONVERSATION_LIST, values, "conversation_id = ? and current_user_id = ?", new String[] {
                    String.valueOf( c.getConversation_id() ), String.valueOf( c.getCurrent_user_id() )} );
            return result;
        }

    }

    /**
     * Writes only the state column; the caller sets the bean's state beforehand.
     */
    public int updateConversationState(Conversation c) {
        synchronized( uniqueInstance ) {
            int result = -1;
            ContentValues values = new ContentValues();
            values.put( "state", c.getState() );
            result = update( TABLE_CONVERSATION_LIST, values, "conversation_id = ? and current_user_id = ?", new String[] {
                    String.valueOf( c.getConversation_id() ), String.valueOf( c.getCurrent_user_id() )} );
            return result;
        }

    }

    public int updateConversationInvite(Conversation c) {
        synchronized( uniqueInstance ) {
            int result = -1;
            ContentValues values = new ContentValues();
            values.put( "invite_confirm", c.getInvite_confirm() );
            result = update( TABLE_CONVERSATION_LIST, values, "conversation_id = ? and current_user_id = ?", new String[] {
                    String.valueOf( c.getConversation_id() ), String.valueOf( c.getCurrent_user_id() )} );
            return result;
        }

    }

    public int updateConversationNameModify(Conversation c) {
        synchronized( uniqueInstance ) {
            int result = -1;
            ContentValues values = new ContentValues();
            values.put( "only_admin_change_name", c.getOnly_admin_change_name() );
            result = update( TABLE_CONVERSATION_LIST, values, "conversation_id = ? and current_user_id = ?", new String[] {
                    String.valueOf( c.getConversation_id() ), String.valueOf( c.getCurrent_user_id() )} );
            return result;
        }

    }

    public int updateConversationInterlocutorUserId(Conversation c) {
        synchronized( uniqueInstance ) {
            int result = -1;
            ContentValues values = new ContentValues();
            values.put( "interlocutor_user_ids", c.getInterlocutor_user_ids() );
            result = update( TABLE_CONVERSATION_LIST, values, "conversation_id = ? and current_user_id = ?", new String[] {
                    String.valueOf( c.getConversation_id() ), String.valueOf( c.getCurrent_user_id() )} );
            return result;
        }

    }

    /**
     * Performs the same single-column state write as updateConversationState.
     */
    public int updateConversationStateInChat(Conversation c) {
        synchronized( uniqueInstance ) {
            int result = -1;
            ContentValues values = new ContentValues();
            values.put( "state", c.getState() );
            result = update( TABLE_CONVERSATION_LIST, values, "conversation_id = ? and current_user_id = ?", new String[] {
                    String.valueOf( c.getConversation_id() ), String.valueOf( c.getCurrent_user_id() )} );
            return result;
        }

    }

    /**
     * Copies a message's summary into the conversation's last_msg_* columns, choosing the preview
     * text by message type. Returns the number of rows updated, 0 when an app message has no
     * content, or -1 when the database is unusable. A null message resets the summary columns.
     */
    public int updateConversationLastMessage(ConversationMessage cm, int conversationID, int currentUserID) {
        synchronized( uniqueInstance ) {
            int result = -1;
            ContentValues values = new ContentValues();
            if (cm != null) {
                values.put( "last_msg_id", cm.getMessage_id() );
                values.put( "last_msg_system", cm.getSystem() );
                values.put( "last_msg_sender_id", cm.getSender_id() );
                values.put( "last_msg_type", cm.getType() );
                values.put( "last_msg_att_id", cm.getFile_id() );
                values.put( "last_msg_att_catalog", cm.getMessage_type() );
                values.put( "last_msg_att_title", cm.getName() );
                values.put( "update_at", cm.getCreated_at() );

                // Rich-content and notification messages preview the first article's title, so
                // their article list must hold at least one entry.
                if ("rich_content_message".equals( cm.getMessage_type() ) || "notification".equals( cm.getMessage_type() )) {
                    String msgTitle = cm.getArticleList().get( 0 ).getTitle();
                    // Default max_article_title_size = 100;
                    int max_article_title_size = 100;
                    // Truncate overly long titles
                    if (msgTitle != null && msgTitle.length() > max_article_title_size) {
                        // Titles longer than 100 characters are cut to their first 99, so a
                        // 150-character title is stored as characters 0 to 98.
                        msgTitle = msgTitle.substring( 0, max_article_title_size - 1 );
                    }
                    values.put( "last_msg_article_title", msgTitle );
                }
                else if ("share_link".equals( cm.getMessage_type() )) {
                    // Share links put their title, cut by the same rule, into last_msg_text
                    // instead of last_msg_article_title.
                    String shareMsgTitle = cm.getShareLink().getTitle();
                    int max_share_msg_title_size = 100;
                    // Truncate overly long titles
                    if (shareMsgTitle != null && shareMsgTitle.length() > max_share_msg_title_size) {
                        shareMsgTitle = shareMsgTitle.substring( 0, max_share_msg_title_size - 1 );
                    }
                    values.put( "last_msg_text", shareMsgTitle );
                }
                else if ("app_message".equals( cm.getMessage_type() )) {
                    String body_text = cm.getBody_text();
                    // App messages carry JSON in body_text. When its content field is empty the
                    // method returns 0 before updating, so the previous summary stays. Otherwise
                    // the whole JSON text is stored, with the message type as last_msg_type.
                    JSONObject contentObj = JSONObject.parseObject( body_text );
                    String content = contentObj.getString( "content" );
                    if (TextUtils.isEmpty( content )) {
                        return 0;
                    }
                    values.put( "last_msg_text", body_text );
                    values.put( "last_msg_type", cm.getMessage_type() );
                }
                else {
                    String bodyText = cm.getBody_text();
                    // Other types store body_text with markup tags removed; the non-greedy pattern
                    // turns "<b>hi</b> there" into "hi there". Null or empty text is stored
                    // unchanged.
                    bodyText = (bodyText == null || "".equals( bodyText )) ? bodyText : bodyText.replaceAll(
                            "\\<.*?>", "" );
                    values.put( "last_msg_text", bodyText );
                }
                values.put( "last_msg_state", cm.getMessageSendState() );
                // last_msg_row_id keeps the message's local row id, which getConversationValues
                // reads back into the bean.
                values.put( "last_msg_row_id", cm.getId() );
                /** For conversation secret chat */
                if (cm.isSecretChat()) {
                    // Secret-chat previews never show the body. The sender sees a bracketed read
                    // or unread label followed by the secret-chat label; other participants see
                    // only the secret-chat label. This replaces whatever last_msg_text the type
                    // branches set.
                    values.put(
                                    "last_msg_text",
                                    cm.getSender_id() == currentUserID ? "["
                                            + (cm.isUnread() ? mContext.getString( R.string.mx_message_unread ) : mContext.getString( R.string.mx_message_read ))
                                                    + "]" + mContext.getString( R.string.mx_conversation_secret )
                                            : mContext.getString( R.string.mx_conversation_secret ) );
                }
            }
            else {
                // With no message, the id columns get -999, the text columns get empty strings and
                // the state goes back to normal. update_at, last_msg_att_catalog and
                // last_msg_row_id keep their stored values.
                values.put( "last_msg_id", -999 );
                values.put( "last_msg_system", "" );
                values.put( "last_msg_sender_id", -999 );
                values.put( "last_msg_type", "" );
                values.put( "last_msg_att_id", -999 );
                values.put( "last_msg_att_title", "" );
                values.put( "last_msg_article_title", "" );
                values.put( "last_msg_text", "" );
                values.put( "last_msg_state", ConversationMessage.MESSAGE_STATE_NORMAL );

            }
            result = update( TABLE_CONVERSATION_LIST, values, "conversation_id = ? and current_user_id = ?", new String[] {
                    String.valueOf( conversationID ), String.valueOf( currentUserID )} );
            return result;
        }

    }

    /**
     * Overwrites the unread count with the given value. Before taking the lock it logs the
     * conversation id and count and prints the current stack trace.
     */
    public int updateConversationUnread(Conversation c, int unreadcount) {
        Log.e( "mxunread", "[updateConversationUnread]>>>" + c.getConversation_id() + "||" + unreadcount );
        new Exception().printStackTrace();
        synchronized( uniqueInstance ) {
            int result = -1;
            ContentValues values = new ContentValues();
            values.put( "unread_msg_count", unreadcount );
            result = update( TABLE_CONVERSATION_LIST, values, "conversation_id = ? and current_user_id = ?", new String[] {
                    String.valueOf( c.getConversation_id() ), String.valueOf( c.getCurrent_user_id() )} );
            return result;
        }

    }

    /**
     * Clears new_flag by writing "false". The match is on message_id alone, so rows with that id
     * under other users change too.
     */
    public int updateMessageNewFlag(ConversationMessage cm) {
        synchronized( uniqueInstance ) {
            int result = -1;
            ContentValues values = new ContentValues();
            values.put( "new_flag", "false" );
            result = update( TABLE_CONVERSATION_MESSAGE_LIST, values, "message_id = ?", new String[] { String.valueOf( cm
                    .getMessage_id() ) } );
            return result;
        }

    }

    /**
     * Overwrites the type and body of a stored message, matched on message, conversation and user.
     * A revoked message therefore keeps its row but changes content.
     */
    public int updateMessageToRevoke(ConversationMessage cm) {
        synchronized( uniqueInstance ) {
            int result = -1;
            ContentValues values = new ContentValues();
            values.put( "message_type", cm.getMessage_type() );
            values.put( "body_text", cm.getBody_text() );
            result = update( TABLE_CONVERSATION_MESSAGE_LIST, values, "message_id = ? and conversation_id = ? and current_user_id = ?",
                            new String[] { String.valueOf( cm.getMessage_id() ), String.valueOf( cm.getConversation_id() ),
                                    String.valueOf( cm.getCurrent_user_id() ) } );
            return result;
        }
    }

    /**
     * Stores only preview_url, matched on message_id alone.
     */
    public int updateAttachMessageLocation(ConversationMessage cm) {
        synchronized( uniqueInstance ) {
            int result = -1;
            ContentValues values = new ContentValues();
            values.put( "preview_url", cm.getPreview_url() );
            result = update( TABLE_CONVERSATION_MESSAGE_LIST, values, "message_id = ?", new String[] { String.valueOf( cm
                    .getMessage_id() ) } );
            return result;
        }

    }

    /**
     * Sums unread counts for the user. The SQL part covers conversations with no catalog that are
     * not contact-only, not muted and have unread messages. Catalogued ones are added only when
     * both the conversation and its cached catalog notify. Example: an SQL sum of 7, plus
     * catalogued conversations with 3 unread (catalog notifying) and 4 unread (catalog muted),
     * gives 10.
     */
    public int getConversationTotalUnreadMessageCount(int currentUserID) {
        synchronized( uniqueInstance ) {
            int result = -1;
            String selectSQL = "SELECT sum(unread_msg_count) FROM " + TABLE_CONVERSATION_LIST
                    + " WHERE current_user_id = ? and state <> ? and is_notify <> ?  and catalog_id is null and unread_msg_count > 0";
            Cursor cursor = rawQuery( selectSQL, new String[] { String.valueOf( currentUserID ),
                    String.valueOf( Conversation.CONVERSATION_STATE_CONTACT ), "false" } );
            // An aggregate query returns exactly one row even when nothing matches, so result is
            // always overwritten here rather than staying -1.
            if (cursor.moveToFirst()) {
                result = cursor.getInt( 0 );
            }

            // add catalog unread count
            int addCatlogUnreadCount = 0;
            // queryCatalogConversationList locks the same monitor; the reentrant lock lets it run
            // inside this block.
            List<Conversation> catalogList = queryCatalogConversationList( currentUserID );
            for (Conversation c : catalogList) {
                boolean catalogIsNotify = c.isNotify();
                if (catalogIsNotify) {
                    // The catalog's own notify setting comes from MXCacheManager's cache. A
                    // catalog missing from the cache is treated as muted and adds nothing.
                    ConversationCatalog catalog = MXCacheManager.getInstance().cachedCatalog( c.getCategory_id() );
                    if (catalog != null && catalog.isNotify()) {
                        int unreadCount = c.getUnread_messages_count();
                        addCatlogUnreadCount += unreadCount;
                    }
                    else {
                        addCatlogUnreadCount += 0;
                    }
                }
                else {
                    addCatlogUnreadCount += 0;
                }
            }
            result = result + addCatlogUnreadCount;
            cursor.close();
            return result;
        }

    }

    /**
     * Unlike the total above, this sum covers one catalog only and runs without taking the
     * singleton lock.
     */
    public int getConversationTotalUnreadMessageCountByCatalog(int currentUserid, int catalogId) {
        int result = 0;
        String selectSQL = "SELECT sum(unread_msg_count) FROM " + TABLE_CONVERSATION_LIST
                + " WHERE current_user_id = ? and state <> ? and catalog_id = ? and is_notify <> ? and unread_msg_count > 0";
        Cursor cursor = rawQuery( selectSQL, new String[] { String.valueOf( currentUserid ),
                String.valueOf( Conversation.CONVERSATION_STATE_CONTACT ), String.valueOf( catalogId ), "false" } );

        if (cursor.moveToFirst()) {
            result = cursor.getInt( 0 );
        }
        else {
            result = 0;
        }
        cursor.close();
        return result;

    }

    /**
     * Sums unread counts of the user's secret conversations only, with no state or notify filter.
     */
    public int getSecretConversationTotalUnreadMessageCount(int currentUserID) {
        synchronized( uniqueInstance ) {
            int result = -1;
            String selectSQL = "SELECT sum(unread_msg_count) FROM " + TABLE_CONVERSATION_LIST
                    + " WHERE current_user_id = ? and is_secret_chat = 'true'";
            Cursor cursor = rawQuery( selectSQL, new String[] { String.valueOf( currentUserID ) } );
            if (cursor.moveToFirst()) {
                result = cursor.getInt( 0 );
            }
            cursor.close();
            return result;
        }

    }

    /**
     * Lists catalogued conversations that are not contact-only, ordered by display_order. Rows
     * whose last_msg_att_catalog is empty are dropped after loading, so the unread totals that use
     * this list ignore them.
     */
    public List<Conversation> queryCatalogConversationList(int currentUserID) {
        synchronized( uniqueInstance ) {
            List<Conversation> cList = new ArrayList<Conversation>();
            Cursor cursor = rawQuery( "SELECT * FROM " + TABLE_CONVERSATION_LIST
                    + " where current_user_id = ? and state <> ?  and catalog_id is not null ORDER BY display_order", new String[] {
                    String.valueOf( currentUserID ), String.valueOf( Conversation.CONVERSATION_STATE_CONTACT ) } );

            if (cursor == null) {
                return cList;
            }
            while (cursor.moveToNext()) {
                Conversation conversation = new Conversation();
                getConversationValues( conversation, cursor );
                if (!TextUtils.isEmpty( conversation.getLast_msg_att_catalog() )) {
                    cList.add( conversation );
                }
            }
            cursor.close();
            return cList;
        }

    }

    /**
     * Multi-account version of getConversationTotalUnreadMessageCount. The comma-separated user
     * ids, for example "12, 34,,56", become three bound arguments in an IN list, and the same
     * catalog rule applies across all of them. It takes no lock itself, though the catalog query
     * it calls does.
     */
    public int getAllConversationUnreadMessageCount(String networkUserIdString) {
        int result = -1;
        String[] userIds = splitIds( networkUserIdString );
        String selectSQL = "SELECT sum(unread_msg_count) FROM " + TABLE_CONVERSATION_LIST
                + " WHERE state <> ? and is_notify <> ? and unread_msg_count > 0 and catalog_id is null and current_user_id in ("
                + inPlaceholders( userIds.length ) + ") ";
        // concatArgs puts the two fixed values first, in the order their placeholders appear,
        // followed by the user ids that fill the IN list.
        Cursor cursor = rawQuery( selectSQL, concatArgs( new String[] { String.valueOf( Conversation.CONVERSATION_STATE_CONTACT ), "false" }, userIds ) );
        if (cursor.moveToFirst()) {
            result = cursor.getInt( 0 );
        }

        // add catalog unread count
        List<Conversation> catalogList = queryCatalogConversationListByNetworkUserIDs( networkUserIdString );
        int addCatlogUnreadCount = 0;
        for (Conversation c : catalogList) {
            boolean catalogIsNotify = c.isNotify();
            if (catalogIsNotify) {
                ConversationCatalog catalog = MXCacheManager.getInstance().cachedCatalog( c.getCategory_id() );
                if (catalog != null && catalog.isNotify()) {
                    int unreadCount = c.getUnread_messages_count();
                    addCatlogUnreadCount += unreadCount;
                }
                else {
                    addCatlogUnreadCount += 0;
                }
            }
            else {
                addCatlogUnreadCount += 0;
            }
        }

        result = result + addCatlogUnreadCount;
        cursor.close();

        return result;
    }

    /**
     * Catalogued, non-contact-only conversations across several user ids, filtered like
     * queryCatalogConversationList but returned unordered.
     */
    private List<Conversation> queryCatalogConversationListByNetworkUserIDs(String networkUserIDs) {
        synchronized( uniqueInstance ) {
            List<Conversation> cList = new ArrayList<Conversation>();
            String[] userIds = splitIds( networkUserIDs );
            Cursor cursor = rawQuery( "SELECT * FROM " + TABLE_CONVERSATION_LIST + " where state <> ?  and catalog_id is not null and current_user_id in ("
                    + inPlaceholders( userIds.length ) + ") ", concatArgs( new String[] { String.valueOf( Conversation.CONVERSATION_STATE_CONTACT ) }, userIds ) );

            if (cursor == null) {
                return cList;
            }
            while (cursor.moveToNext()) {
                Conversation conversation = new Conversation();
                getConversationValues( conversation, cursor );
                if (!TextUtils.isEmpty( conversation.getLast_msg_att_catalog() )) {
                    cList.add( conversation );
                }
            }
            cursor.close();
            return cList;
        }

    }

    /**
     * Reads one conversation's stored unread count, or 0 when no row matches.
     */
    public int getConversationUnreadMessageCount(int conversationID, int currentUserID) {
        int result = 0;
        String selectSQL = "SELECT unread_msg_count FROM " + TABLE_CONVERSATION_LIST
                + " WHERE conversation_id = ? and current_user_id = ?";
        Cursor cursor = rawQuery( selectSQL, new String[] { String.valueOf( conversationID ), String.valueOf( currentUserID ) } );
        if (cursor.moveToFirst()) {
            result = cursor.getInt( 0 );
        }
        cursor.close();
        return result;

    }

    /**
     * Shorthand that writes display_order only when the bean's value is positive.
     */
    public int updateConversation(Conversation c, boolean retained_read) {
        return updateConversation( c, retained_read, false );
    }

    /**
     * Upserts a conversation received from the server. An existing row is updated field by field
     * and its previous unread count is returned; otherwise the full row is inserted and the new
     * unread count is returned. With retained_read the stored state is kept, but a contact-only
     * row becomes chat-and-contact because the conversation now appears in the chat list as well.
     */
    public int updateConversation(Conversation c, boolean retained_read, boolean displayOrderNeedUpdate) {
        synchronized( uniqueInstance ) {
            int result = 0;

            // get old conversation
            Cursor cursor = rawQuery( "SELECT * FROM " + TABLE_CONVERSATION_LIST
                    + " WHERE conversation_id = ? and current_user_id = ?", new String[] {
                    String.valueOf( c.getConversation_id() ), String.valueOf( c.getCurrent_user_id() ) } );
            int oldUnreadCount = 0;
            int oldState = Conversation.CONVERSATION_STATE_CHAT;
            int oldLastMsgID = 0;
            int oldLastMsgState = 0;
            boolean hasUpdateState = false;
            if (cursor.moveToFirst()) {
                oldUnreadCount = cursor.getInt( cursor.getColumnIndex( "unread_msg_count" ) );

                // Example: a stored contact state with retained_read true gives chat-and-contact,
                // and a stored chat-and-contact state stays as it is. Without retained_read the
                // bean keeps the state the caller gave it.
                if (retained_read) {
                    oldState = cursor.getInt( cursor.getColumnIndex( "state" ) );
                    if (oldState == Conversation.CONVERSATION_STATE_CONTACT) {
                        oldState = Conversation.CONVERSATION_STATE_CHAT_AND_CONTACT;
                    }
                }
                else {
                    oldState = Conversation.CONVERSATION_STATE_CHAT;
                }

                oldLastMsgID = cursor.getInt( cursor.getColumnIndex( "last_msg_id" ) );
                // read the stored last message state
                String lastMsgState = cursor.getString( cursor.getColumnIndex( "last_msg_state" ) );
                if (lastMsgState != null && !"".equals( lastMsgState ) && !"null".equals( lastMsgState )) {
                    try {
                        oldLastMsgState = Integer.parseInt( lastMsgState );
                    }
                    catch(NumberFormatException e) {
                    }
                }
                hasUpdateState = true;
            }

            // When no row exists oldState is still chat, so an insert with retained_read always
            // starts in the chat state.
            if (retained_read) {
                c.setState( oldState );
            }
            cursor.close();

            ContentValues values = new ContentValues();
            // The bean itself is marked not-draft, so the caller's object changes as well as the
            // row.
            c.setDraft( "false" );

            // if exist
            if (hasUpdateState) {
                values.put( "conversation_name", c.getConversation_name() );
                values.put( "interlocutor_user_ids", c.getInterlocutor_user_ids() );
                values.put( "unread_msg_count", c.getUnread_messages_count() );
                values.put( "ocu_id", c.getOcu_id() );
                // An empty update_at leaves the stored timestamp in place, keeping the
                // conversation's position in update_at ordering.
                if (c.getUpdate_at() != null && !"".equals( c.getUpdate_at() )) {
                    values.put( "update_at", c.getUpdate_at() );
                }
                values.put( "msg_count", c.getMsg_count() );
                values.put( "multi_user", c.getMulti_user() );
                values.put( "type", c.getType() );
                values.put( "web_url", c.getWeb_url() );
                values.put( "api_url", c.getApi_url() );
                // display_order is written only when positive or when the caller asks for it, so a
                // zero from the server does not reset a stored order unless displayOrderNeedUpdate
                // is true.
                if (c.getDisplay_order() > 0 || displayOrderNeedUpdate) {
                    values.put( "display_order", c.getDisplay_order() );
                }
                values.put( "avatar_url", c.getAvatar_url() );

                // if create or update by receive a push message, it should be not draft
                values.put( "is_draft", c.getDraft() );
                values.put( "last_msg_state", c.getLast_msg_state() );
                values.put( "is_notify", c.getNotify() );
                values.put( "state", c.getState() );
                values.put( "creator_id", c.getCreator_id() );

                // Unlike putConversationValues, an empty category here explicitly sets catalog_id
                // to NULL, which takes the conversation out of its catalog.
                if (c.getCategory_id() != null && !"".equals( c.getCategory_id() )) {
                    values.put( "catalog_id", c.getCategory_id() );
                }
                else {
                    values.putNull( "catalog_id" );
                }
                values.put( "vip_user_ids", c.getVip_ids() );

                // A version of 0 leaves the stored version untouched.
                if (c.getVersion() != 0) {
                    values.put( "version", c.getVersion() );
                }

                update( TABLE_CONVERSATION_LIST, values, "conversation_id = ? and current_user_id = ?", new String[] {
                        String.valueOf( c.getConversation_id() ), String.valueOf( c.getCurrent_user_id() )} );
                // Returns the unread count stored before this update, not the one just written.
                result = oldUnreadCount;
            }
            else {
                // A new row gets every field, last-message data included, through
                // putConversationValues.
                putConversationValues( c, values );
                insert( TABLE_CONVERSATION_LIST, null, values );
                result = c.getUnread_messages_count();
            }
            return result;
        }

    }

    /**
     * Updates a custom conversation found by custom_key and user rather than by conversation_id.
     * It writes the name, preview text, unread count, order, avatar and notify flag, plus
     * update_at only when non-empty.
     */
    public int updateCustomConversation(Conversation c) {
        synchronized( uniqueInstance ) {
            int result = -1;
            ContentValues values = new ContentValues();
            values.put( "conversation_name", c.getConversation_name() );
            values.put( "last_msg_text", c.getLast_msg_text() );
            values.put( "unread_msg_count", c.getUnread_messages_count() );
            if (c.getUpdate_at() != null && !"".equals( c.getUpdate_at() )) {
                values.put( "update_at", c.getUpdate_at() );
            }
            values.put( "display_order", c.getDisplay_order() );
            values.put( "avatar_url", c.getAvatar_url() );
            values.put( "is_notify", c.getNotify() );
            result = update( TABLE_CONVERSATION_LIST, values, "custom_key = ? and current_user_id = ?", new String[] {
                    c.getCustom_key(), String.valueOf( c.getCurrent_user_id() ) } );
            return result;
        }

    }

    /**
     * Deletes every conversation whose custom_key starts with key; key "mail" matches both
     * "mail_1" and "mailbox". The delete matches conversation_id alone, so rows with that id under
     * any user are removed.
     */
    public void fixMailConversationErrorData(String key) {
        synchronized( uniqueInstance ) {
            Cursor cursor = rawQuery( "SELECT * FROM " + TABLE_CONVERSATION_LIST
                    + " where custom_key like ?", new String[] { key + "%" } );
            while (cursor.moveToNext()) {
                int id = cursor.getInt( cursor.getColumnIndex( "conversation_id" ) );
                delete( TABLE_CONVERSATION_LIST, "conversation_id = ?", new String[] { String.valueOf( id ) } );
            }
            cursor.close();
        }

    }

    /**
     * Sets a custom conversation's notify flag as the text "true" or "false", matched by
     * custom_key and user.
     */
    public int updateCustomConversationNotify(String customKey, boolean isNotify, int current_user_id) {
        synchronized( uniqueInstance ) {
            int result = -1;
            ContentValues values = new ContentValues();
            values.put( "is_notify", String.valueOf( isNotify ) );
            result = update( TABLE_CONVERSATION_LIST, values, "custom_key = ? and current_user_id = ?", new String[] {
                    customKey, String.valueOf( current_user_id ) } );
            return result;
        }

    }

    /**
     * Overwrites the unread count of the custom conversation with that key for the user.
     */
    public int updateCustomConversationUnreadCount(String customKey, int count, int current_user_id) {
        synchronized( uniqueInstance ) {
            int result = -1;
            ContentValues values = new ContentValues();
            values.put( "unread_msg_count", count );
            result = update( TABLE_CONVERSATION_LIST, values, "custom_key = ? and current_user_id = ?", new String[] {
                    customKey, String.valueOf( current_user_id ) } );
            return result;
        }

    }

    /**
     * Returns whether any row exists for the user with that custom_key, without taking the lock.
     */
    public boolean checkConversationExistByCustomKey(String key, int currentNetworkUserId) {
        String selectSQL = "SELECT * FROM " + TABLE_CONVERSATION_LIST
                + " where current_user_id = ? and custom_key = ?";
        Cursor cursor = rawQuery( selectSQL, new String[] { String.valueOf( currentNetworkUserId ), key } );
        boolean exist = cursor.moveToFirst();
        cursor.close();
        return exist;

    }

    public int deleteCustomConversation(String customKey, int current_user_id) {
        synchronized( uniqueInstance ) {
            int result = -1;
            result = delete( TABLE_CONVERSATION_LIST, "custom_key = ? and current_user_id = ?", new String[] { customKey,
                    String.valueOf( current_user_id ) } );
            return result;
        }

    }

    /**
     * Stores the names computed by convertInterlocutor_user_name, which is handed the helper's
     * context.
     */
    public int updateConversationInterlocutorUserName(Conversation c) {
        synchronized( uniqueInstance ) {
            int result = -1;
            ContentValues values = new ContentValues();
            values.put( "interlocutor_user_names", c.convertInterlocutor_user_name( mContext ) );
            result = update( TABLE_CONVERSATION_LIST, values, "conversation_id = ? and current_user_id = ?", new String[] {
                    String.valueOf( c.getConversation_id() ), String.valueOf( c.getCurrent_user_id() )} );
            return result;
        }

    }

    /**
     * Finds the most recently updated conversation with exactly this interlocutor id string and
     * multi_user flag, skipping contact-only rows and the fake mail conversation. A non-empty
     * graphID must match graph_id; otherwise only rows whose graph_id is NULL qualify. Returns
     * null when nothing matches.
     */
    public Conversation queryConversationByInterlocutor(int interlocutor_user_ids, int currentUserID, String graphID, boolean isMuti) {
        synchronized( uniqueInstance ) {
            Conversation conversation = null;
            // multi_user is compared as the text "true" or "false".
            String isMutiUser = Boolean.toString( isMuti );
            StringBuffer graphSql = new StringBuffer();
            graphSql.append( "and graph_id" );
            String[] selectionArgs;
            // The graph condition and the argument list are built together. The graphID argument
            // is appended only when the clause uses "= ?", so placeholders and arguments stay
            // equal in number, six or five.
            if (graphID != null && !"".equals( graphID )) {
                graphSql.append( " = ?" );
                selectionArgs = new String[] { String.valueOf( currentUserID ), String.valueOf( interlocutor_user_ids ),
                        String.valueOf( Conversation.CONVERSATION_STATE_CONTACT ), String.valueOf( Constant.FAKE_MAIL_CONVERSATION_ID ), isMutiUser, graphID };
            }
            else {
                graphSql.append( " is null" );
                selectionArgs = new String[] { String.valueOf( currentUserID ), String.valueOf( interlocutor_user_ids ),
                        String.valueOf( Conversation.CONVERSATION_STATE_CONTACT ), String.valueOf( Constant.FAKE_MAIL_CONVERSATION_ID ), isMutiUser };
            }
            Cursor cursor = rawQuery( "SELECT * FROM " + TABLE_CONVERSATION_LIST
                    + " where current_user_id = ? and interlocutor_user_ids = ? and state <> ? and conversation_id <> ? and multi_user == ?"
                    + graphSql.toString() + " ORDER BY update_at DESC", selectionArgs );
            // The loop breaks after one pass, so it reads only the first row, the newest by
            // update_at.
            while (cursor.moveToFirst()) {
                conversation = new Conversation();
                getConversationValues( conversation, cursor );
                break;
            }
            cursor.close();
            return conversation;
        }

    }

    /**
     * Returns the most recently updated conversation for an OCU id given as text, or null. Unlike
     * queryConversationByOcuID, it takes no lock.
     */
    public Conversation queryConversationByOcuId(String ocu_id, int currentUserID) {
        Conversation conversation = null;
        Cursor cursor = rawQuery( "SELECT * FROM " + TABLE_CONVERSATION_LIST
                + " where current_user_id = ? and ocu_id = ? ORDER BY update_at DESC", new String[] {
                String.valueOf( currentUserID ), String.valueOf( ocu_id ) } );
        while (cursor.moveToFirst()) {
            conversation = new Conversation();
            getConversationValues( conversation, cursor );
            break;
        }
        cursor.close();
        return conversation;
    }

    /**
     * Looks up one conversation by server id for the user, or returns null when it is absent.
     */
    public Conversation queryConversationByID(int conversation_id, int currentUserID) {
        synchronized( uniqueInstance ) {
            Conversation conversation = null;
            Cursor cursor = rawQuery( "SELECT * FROM " + TABLE_CONVERSATION_LIST
                    + " where current_user_id = ? and conversation_id = ? ORDER BY update_at DESC", new String[] {
                    String.valueOf( currentUserID ), String.valueOf( conversation_id ) } );
            while (cursor.moveToFirst()) {
                conversation = new Conversation();
                getConversationValues( conversation, cursor );
                break;
            }
            cursor.close();
            return conversation;
        }

    }

    public List<Conversation> queryConversationByIDs(String[] conversation_id, int currentUserID) {
        synchronized( uniqueInstance ) {
            // The bound arguments start with the user id, followed by each requested conversation
            // id in order.
            String[] selectionArgs = new String[conversation_id.length + 1];
            selectionArgs[0] = String.valueOf( currentUserID );
            for (int i = 0; i < conversation_id.length; i++) {
                selectionArgs[i + 1] = conversation_id[i];
            }

            String Placeholder = "";
            for (int i = 0; i < conversation_id.length - 1; i++) {
                Placeholder = Placeholder + ",";
            }
            Cursor cursor = rawQuery( "SELECT * FROM " + TABLE_CONVERSATION_LIST
                    + " where current_user_id = ? and conversation_id IN (" + makePlaceholders( selectionArgs.length )
                    + ")", selectionArgs );
            List<Conversation> conversations = new ArrayList<Conversation>();
            while (cursor.moveToNext()) {
                Conversation conversation = new Conversation();
                getConversationValues( conversation, cursor );
                conversations.add( conversation );
            }
            cursor.close();
            return conversations;
        }

    }

    /**
     * Turns a comma-separated id string into trimmed, non-empty tokens. " 12, 34,,56 " gives
     * ["12", "34", "56"], and null gives an empty array.
     */
    private String[] splitIds(String ids) {
        List<String> list = new ArrayList<String>();
        if (ids != null) {
            for (String id : ids.split( "," )) {
                String trimmed = id.trim();
                if (trimmed.length() > 0) {
                    list.add( trimmed );
                }
            }
        }
        return list.toArray( new String[list.size()] );
    }

    /**
     * Returns "" for zero ids instead of letting makePlaceholders throw, so an empty id list
     * produces "in ()" in the SQL.
     */
    private String inPlaceholders(int len) {
        return len < 1 ? "" : makePlaceholders( len );
    }

    /**
     * Joins two argument arrays in order. Callers pass the fixed arguments first because their
     * placeholders come before the IN list.
     */
    private String[] concatArgs(String[] first, String[] second) {
        String[] args = new String[first.length + second.length];
        System.arraycopy( first, 0, args, 0, first.length );
        System.arraycopy( second, 0, args, first.length, second.length );
        return args;
    }

    /**
     * Builds len SQL placeholders: 3 gives "?,?,?", and the builder capacity 2*len-1 is exactly
     * that length. Zero or a negative length throws RuntimeException.
     */
    String makePlaceholders(int len) {
        if (len < 1) {
            // It will lead to an invalid query anyway ..
            throw new RuntimeException( "No placeholders" );
        }
        else {
            StringBuilder sb = new StringBuilder( len * 2 - 1 );
            sb.append( "?" );
            for (int i = 1; i < len; i++) {
                sb.append( ",?" );
            }
            return sb.toString();
        }
    }

    /**
     * Checks whether a conversation exists by server id, without the lock; moveToFirst is true
     * only when a row matched.
     */
    public boolean checkConversationExist(int conversation_id, int currentUserID) {
        String selectSQL = "SELECT * FROM " + TABLE_CONVERSATION_LIST
                + " where current_user_id = ? and conversation_id = ?";
        Cursor cursor = rawQuery( selectSQL, new String[] { String.valueOf( currentUserID ), String.valueOf( conversation_id ) } );
        boolean exist = cursor.moveToFirst();
        cursor.close();
        return exist;

    }

    /**
     * True when the stored last_msg_id already equals last_msg_id.
     */
    public boolean checkConversationLastMessage(int conversation_id, int currentUserID, int last_msg_id) {
        String selectSQL = "SELECT last_msg_id FROM " + TABLE_CONVERSATION_LIST
                + " where current_user_id = ? and conversation_id = ? and last_msg_id = ?";
        Cursor cursor = rawQuery( selectSQL, new String[] { String.valueOf( currentUserID ), String.valueOf( conversation_id ),
                String.valueOf( last_msg_id ) } );
        boolean exist = cursor.moveToFirst();
        cursor.close();
        return exist;

    }

    /**
     * Same lookup as queryConversationByOcuId, but with an int id and under the lock.
     */
    public Conversation queryConversationByOcuID(int id, int currentUserID) {
        synchronized( uniqueInstance ) {
            Conversation conversation = null;
            Cursor cursor = rawQuery( "SELECT * FROM " + TABLE_CONVERSATION_LIST
                    + " where current_user_id = ? and ocu_id = ? ORDER BY update_at DESC", new String[] {
                    String.valueOf( currentUserID ), String.valueOf( id ) } );
            while (cursor.moveToFirst()) {
                conversation = new Conversation();
                getConversationValues( conversation, cursor );
                break;
            }
            cursor.close();
            return conversation;
        }

    }

    /**
     * All of the user's conversations that are not contact-only, in table order. Returns an empty
     * list if the cursor is null.
     */
    public List<Conversation> queryConversationList(int currentUserID) {
        synchronized( uniqueInstance ) {
            List<Conversation> cList = new ArrayList<Conversation>();
            Cursor cursor = rawQuery( "SELECT * FROM " + TABLE_CONVERSATION_LIST
                    + " where current_user_id = ? and state <> ?", new String[] { String.valueOf( currentUserID ),
                    String.valueOf( Conversation.CONVERSATION_STATE_CONTACT ) } );

            if (cursor == null) {
                return cList;
            }
            while (cursor.moveToNext()) {
                Conversation conversation = new Conversation();
                getConversationValues( conversation, cursor );
                cList.add( conversation );
            }
            cursor.close();
            return cList;
        }

    }

    /**
     * Searches the name and interlocutor names by substring, leaving out secret chats (column
     * "false" or NULL). Results are ordered by display_order, then pin, then recency, and capped
     * at limit. It queries mWriteDatabase directly rather than through rawQuery, so the lazy
     * reopen does not apply.
     */
    public List<Conversation> queryConversationListByCondition(int currentUserID, String condition, int limit) {
        synchronized( uniqueInstance ) {
            List<Conversation> cList = new ArrayList<Conversation>();
            Cursor cursor = mWriteDatabase.rawQuery("SELECT * FROM "
                            + TABLE_CONVERSATION_LIST
                            + " where current_user_id = ? and (conversation_name like ? or interlocutor_user_names like ?)"
                            + " and (is_secret_chat = 'false' or is_secret_chat is NULL)" + " ORDER BY "
                            + "display_order DESC, " + "top_at DESC, " + "update_at DESC LIMIT ?", new String[] {
                            String.valueOf(currentUserID), "%" + condition + "%", "%" + condition + "%", String.valueOf(limit) });
            while (cursor.moveToNext()) {
                Conversation conversation = new Conversation();
                getConversationValues( conversation, cursor );
                cList.add( conversation );
            }
            cursor.close();
            return cList;
        }

    }

    /**
     * Conversations in one catalog, excluding contact-only ones, ordered by display_order, then
     * top_at, then update_at.
     */
    public List<Conversation> queryConversationListByCatalog(int currentUserID, String catalogId) {
        synchronized( uniqueInstance ) {
            List<Conversation> cList = new ArrayList<Conversation>();
            Cursor cursor = rawQuery("SELECT * FROM "
                            + TABLE_CONVERSATION_LIST
                            + " where current_user_id = ? and state <> ? and catalog_id = ?"
                            + " ORDER BY "
                            + "display_order DESC, " + "top_at DESC, " + "update_at DESC", new String[] {
                            String.valueOf(currentUserID),
                            String.valueOf(Conversation.CONVERSATION_STATE_CONTACT),
                            catalogId });
            while (cursor.moveToNext()) {
                Conversation conversation = new Conversation();
                getConversationValues( conversation, cursor );
                cList.add( conversation );
            }
            cursor.close();
            return cList;
        }

    }

    /**
     * Every conversation of the user with a positive ocu_id.
     */
    public List<Conversation> queryOcuConversationList(int currentUserID) {
        synchronized( uniqueInstance ) {
            List<Conversation> cList = new ArrayList<Conversation>();
            Cursor cursor = rawQuery( "SELECT * FROM " + TABLE_CONVERSATION_LIST
                    + " where current_user_id = ? and ocu_id > 0 ", new String[] { String.valueOf( currentUserID ) } );
            while (cursor.moveToNext()) {
                Conversation conversation = new Conversation();
                getConversationValues( conversation, cursor );
                cList.add( conversation );
            }
            cursor.close();
            return cList;
        }

    }

    /**
     * All of the user's conversations tied to one ocu_id.
     */
    public List<Conversation> queryOcuConversation(int currentUserID, int ocu_id) {
        synchronized( uniqueInstance ) {
            List<Conversation> cList = new ArrayList<Conversation>();
            Cursor cursor = rawQuery( "SELECT * FROM " + TABLE_CONVERSATION_LIST
                    + " where current_user_id = ? and ocu_id = ? ", new String[] { String.valueOf( currentUserID ),
                    String.valueOf( ocu_id ) } );
            while (cursor.moveToNext()) {
                Conversation conversation = new Conversation();
                getConversationValues( conversation, cursor );
                cList.add( conversation );
            }
            cursor.close();
            return cList;
        }

    }

    /**
     * Multi-user conversations whose state value is greater than CONVERSATION_STATE_CHAT.
     */
    public List<Conversation> queryContactConversationList(int currentUserID) {
        synchronized( uniqueInstance ) {
            List<Conversation> cList = new ArrayList<Conversation>();
            Cursor cursor = rawQuery( "SELECT * FROM " + TABLE_CONVERSATION_LIST
                    + " where current_user_id = ? and multi_user = 'true' and state > ?", new String[] {
                    String.valueOf( currentUserID ), String.valueOf( Conversation.CONVERSATION_STATE_CHAT ) } );
            while (cursor.moveToNext()) {
                Conversation conversation = new Conversation();
                getConversationValues( conversation, cursor );
                cList.add( conversation );
            }
            cursor.close();
            return cList;
        }

    }

    /**
     * Ordered recent list for the user, leaving out the row with conversation_id -9991 and any
     * conversation with a non-zero ocu_id. Like the search above, it queries mWriteDatabase
     * directly.
     */
    public List<Conversation> queryRecentConversationList(int currentUserID) {
        synchronized( uniqueInstance ) {
            List<Conversation> cList = new ArrayList<Conversation>();
            Cursor cursor = mWriteDatabase.rawQuery("SELECT * FROM "
                            + TABLE_CONVERSATION_LIST
                            + " where current_user_id = ? and conversation_id <> -9991 and ocu_id = 0"
                            + " ORDER BY "
                            + "display_order DESC, " + "top_at DESC, " + "update_at DESC", new String[] {
                            String.valueOf(currentUserID) });
            while (cursor.moveToNext()) {
                Conversation conversation = new Conversation();
                getConversationValues( conversation, cursor );
                cList.add( conversation );
            }
            cursor.close();
            return cList;
        }

    }

    /**
     * Upserts one OCU owner keyed by user and public_person_id. An existing row gets its profile
     * fields refreshed but keeps its display_order and role_code; a new row is inserted with
     * display order 99999. Returns the updated row count or the new row id.
     */
    public int syncConversationOCUOwner(ConversationOCUOwner cOcuOwner) {
        synchronized( uniqueInstance ) {
            int result = -1;
            boolean isChecked = checkConversationOCUOwnerSubscribed( cOcuOwner.getCurrent_user_id(),
                    cOcuOwner.getPublic_person_id() );
            ContentValues values = new ContentValues();
            if (isChecked) {
                values.put( "person_name", cOcuOwner.getPerson_name() );
                values.put( "avatar_url", cOcuOwner.getAvatar_urlForDB() );
                values.put( "signature", cOcuOwner.getSignature() );
                values.put( "ocu_json", cOcuOwner.getOcuID() );
                values.put( "ocu_type", cOcuOwner.getOcuType() );
                values.put( "followed_by_current", String.valueOf( cOcuOwner.isFollowed_by_current() ) );
                result = update( TABLE_OCUOWNER_LIST, values, "current_user_id = ? and public_person_id = ?", new String[] {
                                String.valueOf( cOcuOwner.getCurrent_user_id() ),
                                String.valueOf( cOcuOwner.getPublic_person_id() ) } );
            }
            else {
                // 99999 is larger than the 0-based positions that updateOcuDisplayOrder assigns,
                // so new owners sort after ordered ones in queryConversationOCUOwnerList when
                // display_order compares as a number.
                cOcuOwner.setDisplayOrder( "99999" );

                putConversationOCUOwnerValues( cOcuOwner, values );
                long rowId = insert( TABLE_OCUOWNER_LIST, null, values );
                result = (int) rowId;
            }

            return result;
        }

    }

    /**
     * List version of syncConversationOCUOwner. Each item is checked and then updated or inserted,
     * and failures are printed and skipped. The returned sum mixes updated-row counts and inserted
     * row ids.
     */
    public int syncConversationOCUOwnerList(List<ConversationOCUOwner> cOcuOwnerList) {
        synchronized( uniqueInstance ) {
            int result = 0;
            for (int i = 0; i < cOcuOwnerList.size(); i++) {
                ConversationOCUOwner cOcuOwner = cOcuOwnerList.get( i );
                boolean isChecked = checkConversationOCUOwnerSubscribed( cOcuOwner.getCurrent_user_id(),
                        cOcuOwner.getPublic_person_id() );
                if (isChecked) {
                    ContentValues values = new ContentValues();
                    values.put( "person_name", cOcuOwner.getPerson_name() );
                    values.put( "avatar_url", cOcuOwner.getAvatar_urlForDB() );
                    values.put( "signature", cOcuOwner.getSignature() );
                    values.put( "ocu_json", cOcuOwner.getOcuID() );
                    values.put( "ocu_type", cOcuOwner.getOcuType() );
                    values.put( "followed_by_current", String.valueOf( cOcuOwner.isFollowed_by_current() ) );
                    try {
                        // The existence check and this update both match the current user and
                        // public_person_id, so only that user's row is rewritten.
                        result += update( TABLE_OCUOWNER_LIST, values, "current_user_id = ? and public_person_id = ?",
                                new String[] { String.valueOf( cOcuOwner.getCurrent_user_id() ),
                                        String.valueOf( cOcuOwner.getPublic_person_id() ) } );
                    }
                    catch(Exception e) {
                        e.printStackTrace();
                    }

                }
                else {
                    ContentValues values = new ContentValues();
                    // Default DisplayOrder 99999
                    cOcuOwner.setDisplayOrder( "99999" );

                    putConversationOCUOwnerValues( cOcuOwner, values );
                    try {
                        long rowId = insert( TABLE_OCUOWNER_LIST, null, values );
                        result += (int) rowId;
                    }
                    catch(Exception e) {
                        e.printStackTrace();
                    }

                }
            }
            return result;
        }

    }

    /**
     * Gives each public_person_id its index in the list as display_order, so the first becomes 0.
     * Returns only the count from the last update, or 0 for an empty list.
     */
    public int updateOcuDisplayOrder(List<String> ocuDisplayOrders, int currentUserID) {
        synchronized( uniqueInstance ) {
            int result = 0;

            for (int i = 0; i < ocuDisplayOrders.size(); i++) {
                ContentValues values = new ContentValues();
                String ocu_id = ocuDisplayOrders.get( i );
                values.put( "display_order", i );
                result = update(TABLE_OCUOWNER_LIST, values, "current_user_id = ? and public_person_id = ?",
                        new String[] { String.valueOf(currentUserID), ocu_id });
            }
            return result;
        }
    }

    /**
     * Same as updateOcuDisplayOrder, but for app_order on apps matched by app_id.
     */
    public int updateAppDisplayOrder(List<String> appDisplayOrders, int currentUserID) {
        synchronized( uniqueInstance ) {
            int result = 0;

            for (int i = 0; i < appDisplayOrders.size(); i++) {
                ContentValues values = new ContentValues();
                String appID = appDisplayOrders.get( i );
                values.put( "app_order", i );
                result = update(TABLE_APPSTORE_APP_LIST, values, "current_user_id = ? and app_id = ?",
                        new String[] { String.valueOf(currentUserID), appID });
            }
            return result;
        }
    }

    /**
     * Stores a new member order for the entry caAppId. The ids in categoryAppsDisplayOrders come
     * first, then any stored member missing from that list, in stored order. Example: stored [a,
     * b, c] and given [c, a] gives "c,a,b". The given list is extended in place, so the caller
     * sees it change. Returns -1 when the entry is absent.
     */
    public int updateCategoryAppsOrder(String caAppId, List<String> categoryAppsDisplayOrders,
            int currentUserID) {
        synchronized( uniqueInstance ) {
            AppInfo info = queryAppById( currentUserID, caAppId );
            if (info == null) {
                return -1;
            }
            List<String> list = info.getApps();
            String apps = "";
            if (list != null && !list.isEmpty()) {
                for (String id : list) {
                    if (categoryAppsDisplayOrders.contains( id )) {
                        continue;
                    }
                    else {
                        categoryAppsDisplayOrders.add( id );
                    }

                }
                apps = getStringByList( categoryAppsDisplayOrders );
            }
            else {
                apps = getStringByList( categoryAppsDisplayOrders );
            }

            ContentValues cvs = new ContentValues();
            cvs.put( "appsID", apps );
            return update( TABLE_APPSTORE_APP_LIST, cvs, "current_user_id = ? and app_id = ?", new String[] {
                    String.valueOf( currentUserID ), caAppId } );
        }
    }

    /**
     * Deletes each owner by user and public_person_id; returns only the last delete's count.
     */
    public int removeConversationOCUOwnerList(List<ConversationOCUOwner> cOcuOwnerList) {
        synchronized( uniqueInstance ) {
            int result = 0;
            for (int i = 0; i < cOcuOwnerList.size(); i++) {
                ConversationOCUOwner cOcuOwner = cOcuOwnerList.get( i );
                result = delete( TABLE_OCUOWNER_LIST, "current_user_id = ? and public_person_id = ?", new String[] {
                        String.valueOf( cOcuOwner.getCurrent_user_id() ),
                        String.valueOf( cOcuOwner.getPublic_person_id() ) } );
            }

            return result;
        }

    }

    /**
     * Finds an owner by OCU id, which is stored in ocu_json; takes no lock.
     */
    public ConversationOCUOwner queryConversationOCUOwnerByOCUId(int ocuId, int currentUserID) {
        ConversationOCUOwner ocuOwner = null;
        Cursor cursor = rawQuery( "SELECT * FROM " + TABLE_OCUOWNER_LIST
                + " where current_user_id = ? and ocu_json = ?", new String[] {
                String.valueOf( currentUserID ), String.valueOf( ocuId ) } );
        while (cursor.moveToFirst()) {
            ocuOwner = new ConversationOCUOwner();
            getConversationOCUOwnerValues( ocuOwner, cursor );
            break;
        }
        cursor.close();
        return ocuOwner;

    }

    /**
     * Returns the owner row for that user and public person, or null.
     */
    public ConversationOCUOwner queryConversationOCUOwner(int public_person_id, int currentUserID) {
        synchronized( uniqueInstance ) {
            ConversationOCUOwner ocuOwner = null;
            Cursor cursor = rawQuery( "SELECT * FROM " + TABLE_OCUOWNER_LIST
                    + " where current_user_id = ? and public_person_id = ?", new String[] {
                    String.valueOf( currentUserID ), String.valueOf( public_person_id ) } );
            while (cursor.moveToFirst()) {
                ocuOwner = new ConversationOCUOwner();
                getConversationOCUOwnerValues( ocuOwner, cursor );
                break;
            }
            cursor.close();
            return ocuOwner;
        }

    }

    /**
     * The user's owners in ascending display_order, so positions set by updateOcuDisplayOrder come
     * before the 99999 default of new rows.
     */
    public List<ConversationOCUOwner> queryConversationOCUOwnerList(int currentUserID) {
        synchronized( uniqueInstance ) {
            List<ConversationOCUOwner> cList = new ArrayList<ConversationOCUOwner>();
            Cursor cursor = rawQuery( "SELECT * FROM " + TABLE_OCUOWNER_LIST
                    + " where current_user_id = ? ORDER BY display_order ASC", new String[] { String.valueOf( currentUserID ) } );
            while (cursor.moveToNext()) {
                ConversationOCUOwner cOcuOwner = new ConversationOCUOwner();
                getConversationOCUOwnerValues( cOcuOwner, cursor );
                cList.add( cOcuOwner );
            }
            cursor.close();
            return cList;
        }

    }

    /**
     * Same rows as queryConversationOCUOwnerList, without any ordering.
     */
    public List<ConversationOCUOwner> queryAllConversationOCUOwnerList(int currentUserID) {
        synchronized( uniqueInstance ) {
            List<ConversationOCUOwner> cList = new ArrayList<ConversationOCUOwner>();
            Cursor cursor = rawQuery( "SELECT * FROM " + TABLE_OCUOWNER_LIST
                    + " where current_user_id = ?", new String[] { String.valueOf( currentUserID ) } );
            while (cursor.moveToNext()) {
                ConversationOCUOwner cOcuOwner = new ConversationOCUOwner();
                getConversationOCUOwnerValues( cOcuOwner, cursor );
                cList.add( cOcuOwner );
            }
            cursor.close();
            return cList;
        }

    }

    public int removeConversationOCUOwnerInfo(int currentUserID, int public_person_id) {
        synchronized( uniqueInstance ) {
            return delete( TABLE_OCUOWNER_LIST, "current_user_id = ? and public_person_id = ?", new String[] {
                    String.valueOf( currentUserID ), String.valueOf( public_person_id ) } );
        }

    }

    /**
     * Counts rows for the user and public person. The sync methods use it to choose between update
     * and insert; it takes no lock of its own but runs inside theirs.
     */
    public boolean checkConversationOCUOwnerSubscribed(int currentUserID, int public_person_id) {
        boolean exist = false;
        Cursor cursor = rawQuery( "SELECT count(0) FROM " + TABLE_OCUOWNER_LIST
                + " where current_user_id = ? and public_person_id = ?", new String[] { String.valueOf( currentUserID ),
                String.valueOf( public_person_id ) } );
        if (cursor.moveToFirst()) {
            int count = cursor.getInt( 0 );
            exist = count > 0;
        }
        cursor.close();
        return exist;
    }

    /**
     * Inserts received messages. When isUpdateLastMessage is set, it also moves the last message
     * id and seq saved in MXPreferenceEngine forward to the largest values seen. Example: saved id
     * 100 and seq 50, with messages of ids 98 and 105 and seqs 49 and 52, saves 105 and 52.
     * Returns the last insert's row id, or -1 for an empty list.
     */
    public int insertMessageList(List<ConversationMessage> cmList, int currentUserID, boolean isUpdateLastMessage) {
        synchronized( uniqueInstance ) {
            int result = -1;
            ContentValues values = new ContentValues();
            int MessageID = MXPreferenceEngine.getInstance( mContext ).getConversationLastMessageID( currentUserID );
            int MessageSeq = MXPreferenceEngine.getInstance( mContext ).getConversationLastMessageSeq( currentUserID );
            int oldID = MessageID;
            int oldSeq = MessageSeq;
            for (int i = 0; i < cmList.size(); i++) {
                ConversationMessage cm = cmList.get( i );
                // putMessageValues overwrites every key, so one ContentValues serves the whole
                // loop.
                putMessageValues( currentUserID, cm, values );
                try {
                    result = (int) insert( TABLE_CONVERSATION_MESSAGE_LIST, null, values );

                    MXLog.log( "mxpush", "[DB] inserted msg list id is {} and seq is {}", cm.getMessage_id(), cm.getSeq() );
                    MXLog.log( "mxmessage", "[fromlastseen]  insert success msg id {} ",
                                    cm.getMessage_id() );
                }
                catch(Exception e) {
                    MXLog.log( "mxpush", "[DB] inserted msg list fail id is {}", cm.getMessage_id() );
                    MXLog.log( "mxmessage", "[fromlastseen]  insert exception is {}", e );
                    e.printStackTrace();
                }
                // The maximum is tracked even for a message whose insert threw, because this block
                // sits outside the try.
                if (isUpdateLastMessage) {
                    if (cm.getMessage_id() > oldID) {
                        oldID = cm.getMessage_id();
                    }
                    if (cm.getSeq() > oldSeq) {
                        oldSeq = cm.getSeq();
                    }
                }
            }
            // Saved only when at least one value grew; otherwise the preferences stay as they
            // were.
            if (isUpdateLastMessage && (oldID > MessageID || oldSeq > MessageSeq)) {
                MXPreferenceEngine.getInstance( mContext ).saveConversationLastMessageInfo( oldID, oldSeq, currentUserID );
            }

            return result;
        }

    }

    /**
     * Removes one message row by message id and user; returns the number of rows deleted.
     */
    public int deleteMessage(int messageID, int currentUserID) {
        synchronized( uniqueInstance ) {
            return delete( TABLE_CONVERSATION_MESSAGE_LIST, "message_id = ? and current_user_id = ?", new String[] {
                    String.valueOf( messageID ), String.valueOf( currentUserID ) } );
        }

    }

    /**
     * Marks messages deleted by setting status, without removing rows; the list queries skip them
     * by filtering on status. Returns the total rows changed.
     */
    public int deleteMessages(List<ConversationMessage> cmList, int currentUserID) {
        synchronized( uniqueInstance ) {
            int result = 0;
            for (int i = 0; i < cmList.size(); i++) {
                ConversationMessage cm = cmList.get( i );
                ContentValues values = new ContentValues();
                values.put( "status", ConversationMessage.MESSAGE_STATUS_DELETED );
                result += update( TABLE_CONVERSATION_MESSAGE_LIST, values, "message_id = ? and current_user_id = ?", new String[] {
                                String.valueOf( cm.getMessage_id() ), String.valueOf( currentUserID ) } );
            }
            return result;
        }

    }

    /**
     * Physically deletes each message row, unlike deleteMessages; returns the total rows removed.
     */
    public int deleteMessagesForth(List<ConversationMessage> cmList, int currentUserID) {
        synchronized( uniqueInstance ) {
            int result = 0;
            for (int i = 0; i < cmList.size(); i++) {
                ConversationMessage cm = cmList.get( i );
                result += delete( TABLE_CONVERSATION_MESSAGE_LIST, "message_id = ? and current_user_id = ?",
                        new String[] { String.valueOf( cm.getMessage_id() ), String.valueOf( currentUserID ) } );
            }
            return result;
        }

    }

    /**
     * Inserts one message and returns its row id, or -1 when the insert throws; a failure is
     * logged and printed.
     */
    public int insertMessage(ConversationMessage cm, int currentUserID, boolean isUpdatelastMessage) {
        synchronized( uniqueInstance ) {
            int result = -1;
            ContentValues values = new ContentValues();
            putMessageValues( currentUserID, cm, values );
            try {
                result = (int) insert( TABLE_CONVERSATION_MESSAGE_LIST, null, values );
                MXLog.log( "mxpush", "[DB] insert msg id {}", cm.getMessage_id() );
                MXLog.log( "mxmessage", "[push]  insert success msg id {} ", cm.getMessage_id() );
            }
            catch(Exception e) {
                MXLog.log( "mxpush", "[DB] insert msg fail  id is {}", cm.getMessage_id() );
                MXLog.log( "mxmessage", "[push]  insert exception is {}", e );
                e.printStackTrace();
            }
            return result;
        }

    }

    /**
     * Inserts a locally composed message under the current account from MXCacheManager, which is
     * read before the lock is taken. Returns the new row id, or -1.
     */
    public int insertLocalMessage(ConversationMessage cm) {
        UserAccount mAccount = MXCacheManager.getInstance().getCurrentUser();

        synchronized( uniqueInstance ) {
            ContentValues values = new ContentValues();
            putMessageValues( mAccount.getAccount_id(), cm, values );
            long rowId = -1;
            try {
                rowId = insert( TABLE_CONVERSATION_MESSAGE_LIST, null, values );
            }
            catch(Exception e) {
                return -1;
            }
            return (int) rowId;
        }

    }

    /**
     * Returns the newest limit messages that are not deleted, oldest first: the inner query takes
     * them by descending id and the outer one reverses them. With ids 1 to 10 and limit 3, the
     * result is 8, 9, 10.
     */
    public List<ConversationMessage> queryMessageList(int conversationID, int currentUserID, int limit) {
        synchronized( uniqueInstance ) {
            List<ConversationMessage> cmList = new ArrayList<ConversationMessage>();
            Cursor cursor = rawQuery( "SELECT * FROM (SELECT * FROM " + TABLE_CONVERSATION_MESSAGE_LIST
                    + " where conversation_id = ? and current_user_id = ? and status <> ? ORDER BY id DESC limit ?) ORDER BY id ASC",
                            new String[] { String.valueOf( conversationID ), String.valueOf( currentUserID ),
                                    String.valueOf( ConversationMessage.MESSAGE_STATUS_DELETED ), String.valueOf( limit ) } );
            while (cursor.moveToNext()) {
                ConversationMessage cm = new ConversationMessage();
                getMessageValues( cm, cursor );
                cmList.add( cm );
            }
            cursor.close();
            return cmList;
        }

    }

    /**
     * Same as queryMessageList, but system messages are excluded before the limit is applied.
     */
    public List<ConversationMessage> queryMessageListWithout(int conversationID, int currentUserID, int limit) {
        synchronized( uniqueInstance ) {
            List<ConversationMessage> cmList = new ArrayList<ConversationMessage>();
            Cursor cursor = rawQuery("SELECT * FROM (SELECT * FROM "
                            + TABLE_CONVERSATION_MESSAGE_LIST
                            + " where conversation_id = ? and current_user_id = ? and status <> ? and message_type != ? ORDER BY id DESC limit ?) ORDER BY id ASC",
                    new String[]{String.valueOf(conversationID), String.valueOf(currentUserID),
                            String.valueOf(ConversationMessage.MESSAGE_STATUS_DELETED),
                            "system_message", String.valueOf(limit)});
            while (cursor.moveToNext()) {
                ConversationMessage cm = new ConversationMessage();
                getMessageValues( cm, cursor );
                cmList.add( cm );
            }
            cursor.close();
            return cmList;
        }

    }

    /**
     * All of a conversation's messages except system and revoked ones, oldest first; rows with
     * deleted status are not filtered out here.
     */
    public List<ConversationMessage> queryPersonalMessageList(int conversationID, int currentUserID) {
        synchronized( uniqueInstance ) {
            List<ConversationMessage> cmList = new ArrayList<ConversationMessage>();
            Cursor cursor = rawQuery( "SELECT * FROM (SELECT * FROM "
                            + TABLE_CONVERSATION_MESSAGE_LIST
                    + " where conversation_id = ? and current_user_id = ? and message_type != ? and message_type <> ? ORDER BY id DESC ) ORDER BY id ASC", new String[] { String.valueOf( conversationID ), String.valueOf( currentUserID ), "system_message", "revoked_message" } );
            while (cursor.moveToNext()) {
                ConversationMessage cm = new ConversationMessage();
                getMessageValues( cm, cursor );
                cmList.add( cm );
            }
            cursor.close();
            return cmList;
        }

    }

    /**
     * Messages of one type in one conversation, in ascending id order, including rows marked
     * deleted.
     */
    public List<ConversationMessage> queryMessageListByMessageType(int conversationId, int currentUserId, String messageType) {
        synchronized( uniqueInstance ) {
            List<ConversationMessage> cmList = new ArrayList<ConversationMessage>();
            Cursor cursor = rawQuery( "SELECT * FROM " + TABLE_CONVERSATION_MESSAGE_LIST
                    + " where conversation_id = ? and current_user_id = ? and message_type = ? ORDER BY id ASC", new String[] {
                    String.valueOf( conversationId ), String.valueOf( currentUserId ), messageType } );
            while (cursor.moveToNext()) {
                ConversationMessage cm = new ConversationMessage();
                getMessageValues( cm, cursor );
                cmList.add( cm );
            }
            cursor.close();
            return cmList;
        }

    }

    /**
     * Only the message ids of one type in one conversation, excluding deleted-status rows, in
     * ascending local id order.
     */
    public List<Integer> queryMessageIdsByMessageType(int conversationId, int currentUserId, String message_type) {
        synchronized( uniqueInstance ) {
            List<Integer> messageIds = new ArrayList<Integer>();
            Cursor cursor = rawQuery("SELECT * FROM "
                            + TABLE_CONVERSATION_MESSAGE_LIST
                            + " where conversation_id = ? and current_user_id = ?"
                            + " and message_type = ? and status <> ?" + " ORDER BY id ASC, created_at ASC",
                    new String[]{String.valueOf(conversationId), String.valueOf(currentUserId), message_type,
                            String.valueOf(ConversationMessage.MESSAGE_STATUS_DELETED)});
            while (cursor.moveToNext()) {
                messageIds.add( cursor.getInt( cursor.getColumnIndex( "message_id" ) ) );
            }
            cursor.close();
            return messageIds;
        }
    }

    /**
     * Paged version: skips the newest offset rows, then returns the next limit rows, oldest first.
     * With ids 1 to 10, offset 3 and limit 3, it returns 5, 6, 7.
     */
    public List<ConversationMessage> queryMessageList(int conversationID, int currentUserID, int offset, int limit) {
        synchronized( uniqueInstance ) {
            List<ConversationMessage> cmList = new ArrayList<ConversationMessage>();
            Cursor cursor = rawQuery( "SELECT * FROM (SELECT * FROM " + TABLE_CONVERSATION_MESSAGE_LIST
                    + " where conversation_id = ? and current_user_id = ? and status <> ? ORDER BY id DESC "
                    + " limit ? offset ?) ORDER BY id ASC, created_at ASC ", new String[] { String.valueOf( conversationID ),
                    String.valueOf( currentUserID ), String.valueOf( ConversationMessage.MESSAGE_STATUS_DELETED ),
                    String.valueOf( limit ), String.valueOf( offset ) } );
            while (cursor.moveToNext()) {
                ConversationMessage cm = new ConversationMessage();
                getMessageValues( cm, cursor );
                cmList.add( cm );
            }
            cursor.close();
            return cmList;
        }

    }

    /**
     * Messages of one type across all of the user's conversations, in local id order;
     * deleted-status rows are included.
     */
    public List<ConversationMessage> queryMessageListByMessageType(int currentUserId, String messageType) {
        synchronized( uniqueInstance ) {
            List<ConversationMessage> cmList = new ArrayList<ConversationMessage>();
            Cursor cursor = rawQuery( "SELECT * FROM " + TABLE_CONVERSATION_MESSAGE_LIST
                    + " where current_user_id = ? and message_type = ? ORDER BY id ASC, created_at ASC , id ASC", new String[] {
                    String.valueOf( currentUserId ), messageType } );
            while (cursor.moveToNext()) {
                ConversationMessage cm = new ConversationMessage();
                getMessageValues( cm, cursor );
                cmList.add( cm );
            }
            if (cursor != null) {
                cursor.close();
            }
            return cmList;
        }

    }

    /**
     * Returns up to limit non-deleted messages with a local id below id, newest first, which is
     * the reverse of the other list queries. With ids 1 to 10, id 8 and limit 3, the result is 7,
     * 6, 5.
     */
    public List<ConversationMessage> queryMessageListBefore(int conversationID, int currentUserID, int id, int limit) {
        synchronized( uniqueInstance ) {
            List<ConversationMessage> cmList = new ArrayList<ConversationMessage>();
            Cursor cursor = rawQuery( "SELECT * FROM " + TABLE_CONVERSATION_MESSAGE_LIST
                    + " where conversation_id = ? and current_user_id = ? and id < ?  and status <> ? "
                    + "ORDER BY id DESC, created_at ASC LIMIT ?", new String[] { String.valueOf( conversationID ),
                    String.valueOf( currentUserID ), String.valueOf( id ), String.valueOf( ConversationMessage.MESSAGE_STATUS_DELETED ),
                    String.valueOf( limit ) } );
            while (cursor.moveToNext()) {
                ConversationMessage cm = new ConversationMessage();
                getMessageValues( cm, cursor );
                cmList.add( cm );
            }
            cursor.close();
            return cmList;
        }

    }

    /**
     * Non-deleted messages from local id id onward, id itself included, oldest first.
     */
    public List<ConversationMessage> queryMessageListAfter(int conversationID, int currentUserID, int id) {
        synchronized( uniqueInstance ) {
            List<ConversationMessage> cmList = new ArrayList<ConversationMessage>();
            Cursor cursor = rawQuery( "SELECT * FROM " + TABLE_CONVERSATION_MESSAGE_LIST
                    + " where conversation_id = ? and current_user_id = ? and id >= ?  and status <> ? "
                    + "ORDER BY id ASC, created_at ASC", new String[] { String.valueOf( conversationID ),
                    String.valueOf( currentUserID ), String.valueOf( id ), String.valueOf( ConversationMessage.MESSAGE_STATUS_DELETED ) } );
            while (cursor.moveToNext()) {
                ConversationMessage cm = new ConversationMessage();
                getMessageValues( cm, cursor );
                cmList.add( cm );
            }
            cursor.close();
            return cmList;
        }

    }

    /**
     * Newest non-deleted message of the conversation by local id, or null.
     */
    public ConversationMessage queryLastMessageByConversation(int conversationID, int currentUserID) {
        synchronized( uniqueInstance ) {
            ConversationMessage cm = null;
            Cursor cursor = rawQuery( "SELECT * FROM " + TABLE_CONVERSATION_MESSAGE_LIST
                    + " where conversation_id = ? and current_user_id = ? and status <> ? "
                    + "ORDER BY id DESC, created_at DESC limit 1", new String[] { String.valueOf( conversationID ),
                    String.valueOf( currentUserID ), String.valueOf( ConversationMessage.MESSAGE_STATUS_DELETED ) } );
            while (cursor.moveToFirst()) {
                cm = new ConversationMessage();
                getMessageValues( cm, cursor );
                break;
            }
            cursor.close();
            return cm;
        }

    }

    /** conversation secret chat */
    public ConversationMessage queryLastMessageBySecretConversation(int conversationID, int currentUserID) {
        // Latest secret-chat message of the conversation, ordered by created_at and then
        // message_id rather than by local id; null when there is none.
        synchronized( uniqueInstance ) {
            ConversationMessage cm = null;
            Cursor cursor = rawQuery( "SELECT * FROM " + TABLE_CONVERSATION_MESSAGE_LIST
                    + " where conversation_id = ? and current_user_id = ? and status <> ? and is_secret_chat = 'true'"
                    + " ORDER BY created_at DESC, message_id DESC limit 1", new String[] {
                    String.valueOf( conversationID ), String.valueOf( currentUserID ),
                    String.valueOf( ConversationMessage.MESSAGE_STATUS_DELETED ) } );
            while (cursor.moveToFirst()) {
                cm = new ConversationMessage();
                getMessageValues( cm, cursor );
                break;
            }
            cursor.close();
            return cm;
        }

    }

    public List<Conversation> querryAllMessageListByID(int current_user_id, int conversationId) {
        synchronized( uniqueInstance ) {
            List<Conversation> cacheMessages = new ArrayList<Conversation>();
            Cursor cursor = rawQuery( "SELECT * FROM " + TABLE_CONVERSATION_MESSAGE_LIST
                    + " where conversation_id = ? and current_user_id = ? ORDER BY seq ASC", new String[] {
                    String.valueOf( conversationId ), String.valueOf( current_user_id ) } );
            cursor.close();
            return cacheMessages;
        }
    }

    /**
     * Non-deleted messages of file, image, video and document types in one conversation, newest
     * first. The eight type strings are bound in the order of their placeholders.
     */
    public List<ConversationMessage> querryFileAndImageByID(int current_user_id, int conversationId) {
        List<ConversationMessage> cacheMessages = new ArrayList<ConversationMessage>();
        Cursor cursor = rawQuery("SELECT * FROM "
                        + TABLE_CONVERSATION_MESSAGE_LIST
                        + " where (current_user_id = ? and conversation_id = ? and status <> ? and (message_type = ? or message_type = ? or message_type = ? or message_type = ? or message_type = ? or message_type = ? or message_type = ? or message_type = ? )) ORDER BY id DESC",
                new String[]{String.valueOf(current_user_id), String.valueOf(conversationId),
                        String.valueOf(ConversationMessage.MESSAGE_STATUS_DELETED), "file", "image", "video",
                        "txt", "doc", "xls",
                        "ppt", "unknown"});
        while (cursor.moveToNext()) {
            ConversationMessage cm = new ConversationMessage();
            getMessageValues( cm, cursor );
            cacheMessages.add( cm );
        }
        cursor.close();
        return cacheMessages;
    }

    /**
     * Substring search on the name column over file and document types, with images and video
     * excluded, newest first; deleted-status rows are not filtered out.
     */
    public List<ConversationMessage> fuzzyQueryFile(int current_user_id, int conversationId, String search) {
        List<ConversationMessage> cacheMessages = new ArrayList<ConversationMessage>();
        Cursor cursor = rawQuery( "SELECT * FROM " + TABLE_CONVERSATION_MESSAGE_LIST
                + " where (current_user_id = ? and conversation_id = ? and (message_type = ?or message_type = ? or message_type = ? or message_type = ?or message_type = ? or message_type = ? ) and name like ?) ORDER BY id DESC", new String[] {
                String.valueOf( current_user_id ), String.valueOf( conversationId ), "file",
                "txt", "doc", "xls",
                "ppt", "unknown", "%" + search + "%" } );
        while (cursor.moveToNext()) {
            ConversationMessage cm = new ConversationMessage();
            getMessageValues( cm, cursor );
            cacheMessages.add( cm );
        }
        cursor.close();
        return cacheMessages;
    }

    /**
     * Newest row for a message id under the user, or null. The id arrives as text and is bound
     * unchanged.
     */
    public ConversationMessage queryMessageByID(String messageID, int currentUserID) {
        synchronized( uniqueInstance ) {
            ConversationMessage cm = null;
            Cursor cursor = rawQuery( "SELECT * FROM " + TABLE_CONVERSATION_MESSAGE_LIST
                    + " where message_id = ? and current_user_id = ? ORDER BY id DESC limit 1", new String[] { messageID,
                    String.valueOf( currentUserID ) } );
            if (cursor.moveToFirst()) {
                cm = new ConversationMessage();
                getMessageValues( cm, cursor );
            }
            cursor.close();
            return cm;
        }

    }

    /**
     * Newest row with that seq under the user, or null.
     */
    public ConversationMessage queryMessageBySeq(int seq, int currentUserID) {
        synchronized( uniqueInstance ) {
            ConversationMessage cm = null;
            Cursor cursor = rawQuery( "SELECT * FROM " + TABLE_CONVERSATION_MESSAGE_LIST
                    + " where seq = ? and current_user_id = ? ORDER BY id DESC limit 1", new String[] { String.valueOf( seq ),
                    String.valueOf( currentUserID ) } );
            if (cursor.moveToFirst()) {
                cm = new ConversationMessage();
                getMessageValues( cm, cursor );
            }
            cursor.close();
            return cm;
        }

    }

    /**
     * Returns the conversation id of any row with that message id, for any user, or -1.
     */
    public int queryConversationIDByMessageID(String messageID) {
        synchronized( uniqueInstance ) {
            int result = -1;
            Cursor cursor = rawQuery( "SELECT conversation_id FROM " + TABLE_CONVERSATION_MESSAGE_LIST
                    + " where message_id = ? LIMIT 1", new String[] { messageID } );
            if (cursor.moveToFirst()) {
                result = cursor.getInt( 0 );
            }
            cursor.close();
            return result;
        }

    }

    /**
     * Searches the user's text messages outside secret chats for bodies containing condition;
     * newest first and capped at limit.
     */
    public List<ConversationMessage> queryMessageListByCondition(int currentUserID, String condition, int limit) {
        synchronized( uniqueInstance ) {
            List<ConversationMessage> cmList = new ArrayList<ConversationMessage>();
            Cursor cursor = rawQuery( "SELECT * FROM " + TABLE_CONVERSATION_MESSAGE_LIST
                    + " where current_user_id = ? and message_type = ? and body_text like ? and message_type <> ?" + " and (is_secret_chat = 'false' or is_secret_chat is NULL)"
                    + " ORDER BY id DESC LIMIT ?", new String[] { String.valueOf( currentUserID ),
                    "text_message", "%" + condition + "%", "revoked_message", String.valueOf( limit ) } );
            while (cursor.moveToNext()) {
                ConversationMessage cm = new ConversationMessage();
                getMessageValues( cm, cursor );
                cmList.add( cm );
            }
            cursor.close();
            return cmList;
        }

    }

    /**
     * Messages from other senders within the local id range start to end inclusive, kept only when
     * the sender appears in the comma list vipIDs, newest first. The arguments are the five range
     * values followed by the VIP ids, matching the placeholder order.
     */
    public List<ConversationMessage> queryVipMessageList(int conversationID, int currentUserID, int startMessageID, int endMessageID,
            String vipIDs) {
        synchronized( uniqueInstance ) {
            List<ConversationMessage> cmList = new ArrayList<ConversationMessage>();
            String[] vipIdArgs = splitIds( vipIDs );
            Cursor cursor = rawQuery( "SELECT * FROM (SELECT * FROM " + TABLE_CONVERSATION_MESSAGE_LIST
                    + " where conversation_id = ? and current_user_id = ? and sender_id <> ? "
                    + " and id >= ? "
                    + " and id <= ? "
                            + "ORDER BY id DESC) where sender_id in (" + inPlaceholders( vipIdArgs.length ) + ")", concatArgs( new String[] {
                            String.valueOf( conversationID ), String.valueOf( currentUserID ), String.valueOf( currentUserID ),
                            String.valueOf( startMessageID ), String.valueOf( endMessageID ) }, vipIdArgs ) );
            while (cursor.moveToNext()) {
                ConversationMessage cm = new ConversationMessage();
                getMessageValues( cm, cursor );
                cmList.add( cm );
            }
            cursor.close();
            return cmList;
        }

    }

    /**
     * True when at least one message from a listed VIP sender other than the user has a message_id
     * at or above lastMessageID. The comparison is on message_id, not on the local id that
     * queryVipMessageList uses.
     */
    public boolean checkUnreadVipMessage(int conversationID, int currentUserID, int lastMessageID, String vipIDs) {
        boolean result = false;
        String[] vipIdArgs = splitIds( vipIDs );
        Cursor cursor = rawQuery( "SELECT count(0) FROM (SELECT sender_id, message_id FROM " + TABLE_CONVERSATION_MESSAGE_LIST
                + " where conversation_id = ? and current_user_id = ? and sender_id <> ? "
                + " and message_id >= ? "
                        + "ORDER BY created_at DESC) where sender_id in (" + inPlaceholders( vipIdArgs.length ) + ")",
                        concatArgs( new String[] { String.valueOf( conversationID ), String.valueOf( currentUserID ),
                                String.valueOf( currentUserID ), String.valueOf( lastMessageID ) }, vipIdArgs ) );
        if (cursor.moveToFirst()) {
            int count = cursor.getInt( 0 );
            result = count > 0;
        }
        cursor.close();
        return result;
    }

    /**
     * Finds where unread messages begin. Among the newest conversationUnreadCount non-system
     * messages from other senders, it returns the oldest. With an unread count of 5, that is the
     * earliest of the last five such messages; null if there are none.
     */
    public ConversationMessage queryUnreadMessageStartFrom(int conversationID, int currentUserID, int conversationUnreadCount) {
        synchronized( uniqueInstance ) {
            ConversationMessage cm = null;
            Cursor cursor = rawQuery(
                            "SELECT * FROM (SELECT * FROM " + TABLE_CONVERSATION_MESSAGE_LIST
                                    + " where conversation_id = ? and current_user_id = ? and sender_id <> ? "
                                    + "and message_type != ?" + "ORDER BY id DESC limit ?) ORDER BY id ASC limit 1",
                            new String[] { String.valueOf( conversationID ), String.valueOf( currentUserID ),
                                    String.valueOf( currentUserID ), "system_message",
                                    String.valueOf( conversationUnreadCount ) } );
            while (cursor.moveToFirst()) {
                cm = new ConversationMessage();
                getMessageValues( cm, cursor );
                break;
            }
            cursor.close();
            return cm;
        }

    }

    /**
     * Counterpart that returns the newest of those messages. The outer query already keeps a
     * single row, so moveToLast lands on the same row moveToFirst would.
     */
    public ConversationMessage queryUnreadMessageEndLast(int conversationID, int currentUserID, int conversationUnreadCount) {
        synchronized( uniqueInstance ) {
            ConversationMessage cm = null;
            Cursor cursor = rawQuery(
                            "SELECT * FROM (SELECT * FROM " + TABLE_CONVERSATION_MESSAGE_LIST
                                    + " where conversation_id = ? and current_user_id = ? and sender_id <> ? "
                                    + "and message_type != ?" + "ORDER BY id DESC limit ?) ORDER BY id DESC limit 1",
                            new String[] { String.valueOf( conversationID ), String.valueOf( currentUserID ),
                                    String.valueOf( currentUserID ), "system_message",
                                    String.valueOf( conversationUnreadCount ) } );
            while (cursor.moveToLast()) {
                cm = new ConversationMessage();
                getMessageValues( cm, cursor );
                break;
            }
            cursor.close();
            return cm;
        }

    }

    /**
     * Replaces each contact by deleting any existing row for the user and person and then
     * inserting a fresh one. The returned sum adds deleted counts and new row ids; an unusable
     * database adds -1 for each step.
     */
    public int insertPersonalContact(List<ContactPeople> peopleList, int currentUserID) {
        synchronized( uniqueInstance ) {
            int result = 0;
            for (int i = 0; i < peopleList.size(); i++) {
                ContentValues values = new ContentValues();
                ContactPeople peoples = peopleList.get( i );

                result += delete( TABLE_PERSONAL_CONTACT_LIST, "current_user_id = ? and person_id = ?", new String[] {
                        String.valueOf( currentUserID ), String.valueOf( peoples.getPerson_id() ) } );

                putPersonalContactValues( peoples, values, currentUserID );

                result += (int) insert( TABLE_PERSONAL_CONTACT_LIST, null, values );
            }
            return result;
        }

    }

    /**
     * Deletes each listed contact for the user; returns the total number removed.
     */
    public int deletePersonalContact(List<ContactPeople> peopleList, int currentUserID) {
        synchronized( uniqueInstance ) {
            int result = 0;
            for (int i = 0; i < peopleList.size(); i++) {

                ContactPeople peoples = peopleList.get( i );

                result += delete( TABLE_PERSONAL_CONTACT_LIST, "current_user_id = ? and person_id = ?", new String[] {
                        String.valueOf( currentUserID ), String.valueOf( peoples.getPerson_id() ) } );
            }
            return result;
        }

    }

    /**
     * Refreshes a contact from a WBPersonExtension, mapping cellvoice1 to mobile_number and
     * workvoice to work_number. The row is matched on person_id alone, so the contact is updated
     * under every user that stores it.
     */
    public int updateContactInfo(WBPersonExtension p) {
        synchronized( uniqueInstance ) {
            int result = -1;
            ContentValues values = new ContentValues();
            values.put( "person_name", p.getName() );
            values.put( "mobile_number", p.getCellvoice1() );
            values.put( "preferred_mobile", p.getPreferred_mobile() );
            values.put( "pinyin", p.getPinyin() );
            values.put( "short_pinyin", p.getShort_pinyin() );
            values.put( "avatar_url", p.getAvatar_urlForDB() );
            values.put( "department_name", p.getDepartment() );
            values.put( "email", p.getEmail() );
            values.put( "work_number", p.getWorkvoice() );
            values.put( "call_phones", p.getCall_phones() );
            values.put( "email_exts", p.getEmail_exts() );
            values.put( "permission", p.getPermission() );
            values.put( "EXT_1", p.getTitle() );
            result = update( TABLE_PERSONAL_CONTACT_LIST, values, "person_id = ?", new String[] { String.valueOf( p.getId() ) } );
            return result;
        }

    }

    /**
     * Same refresh from a ContactPeople, which also sets login_name but not email_exts or
     * permission; matched on person_id alone.
     */
    public int updateContactInfo(ContactPeople p) {
        synchronized( uniqueInstance ) {
            int result = -1;
            ContentValues values = new ContentValues();
            values.put( "person_name", p.getPerson_name() );
            values.put( "mobile_number", p.getMobile_number() );
            values.put( "preferred_mobile", p.getPreferred_mobile() );
            values.put( "pinyin", p.getPinyin() );
            values.put( "short_pinyin", p.getShort_pinyin() );
            values.put( "avatar_url", p.getAvatar_urlForDB() );
            values.put( "department_name", p.getDept_name() );
            values.put( "email", p.getEmail() );
            values.put( "work_number", p.getWork_number() );
            values.put( "call_phones", p.getCall_phones() );
            values.put( "login_name", p.getLogin_name() );
            values.put( "EXT_1", p.getTitle() );
            result = update( TABLE_PERSONAL_CONTACT_LIST, values, "person_id = ?", new String[] {
                    String.valueOf( p.getPerson_id() ) } );
            return result;
        }

    }

    public int removePersonalContactInfo(int currentUserID, int currentPersonID) {
        synchronized( uniqueInstance ) {
            return delete( TABLE_PERSONAL_CONTACT_LIST, "current_user_id = ? and person_id = ?", new String[] {
                    String.valueOf( currentUserID ), String.valueOf( currentPersonID ) } );
        }

    }

    /**
     * Returns the contact for the user and person, or null; if several rows match, the loop keeps
     * the last one.
     */
    public ContactPeople queryPersonalPeopleConact(int currentUserID, int public_person_id) {
        synchronized( uniqueInstance ) {
            ContactPeople peoples = null;
            Cursor cursor = rawQuery( "SELECT * FROM " + TABLE_PERSONAL_CONTACT_LIST
                    + " where current_user_id = ? and person_id = ?", new String[] { String.valueOf( currentUserID ),
                    String.valueOf( public_person_id ) } );
            while (cursor.moveToNext()) {
                peoples = new ContactPeople( IContact.ContactType.PEOPLE );
                getPersonalContactValues( peoples, cursor );
            }
            cursor.close();
            return peoples;
        }

    }

    /**
     * The user's personal contacts whose role_code is 1.
     */
    public List<ContactPeople> queryPersonalPeopleConactList(int currentUserID) {
        synchronized( uniqueInstance ) {
            List<ContactPeople> peoplesList = new ArrayList<ContactPeople>();
            Cursor cursor = rawQuery( "SELECT * FROM " + TABLE_PERSONAL_CONTACT_LIST
                    + " where role_code = 1 and current_user_id = ?", new String[] { String.valueOf( currentUserID ) } );
            while (cursor.moveToNext()) {
                ContactPeople peoples = new ContactPeople( IContact.ContactType.PEOPLE );
                getPersonalContactValues( peoples, cursor );
                peoplesList.add( peoples );
            }
            cursor.close();
            return peoplesList;
        }

    }

    /**
     * Substring search over short pinyin, pinyin, name and both phone columns, with no role_code
     * filter; results are returned as IContact items.
     */
    public List<IContact> searchPersonalContactList(int currentUserID, String condition) {
        synchronized( uniqueInstance ) {
            List<IContact> peoplesList = new ArrayList<IContact>();
            Cursor cursor = rawQuery("SELECT * FROM "
                            + TABLE_PERSONAL_CONTACT_LIST
                            + " where current_user_id = ? and (short_pinyin like ? or pinyin like ? or person_name like ? or mobile_number like ? or preferred_mobile like ?)",
                    new String[]{String.valueOf(currentUserID), "%" + condition + "%", "%" + condition + "%",
                            "%" + condition + "%", "%" + condition + "%", "%" + condition + "%"});
            while (cursor.moveToNext()) {
                ContactPeople peoples = new ContactPeople( IContact.ContactType.PEOPLE );
                getPersonalContactValues( peoples, cursor );
                peoplesList.add( peoples );
            }
            cursor.close();
            return peoplesList;
        }

    }

    /**
     * Counts matching contact rows without taking the lock.
     */
    public boolean checkPersonalConact(int currentUserID, int public_person_id) {
        boolean exist = false;
        Cursor cursor = rawQuery( "SELECT count(0) FROM " + TABLE_PERSONAL_CONTACT_LIST
                + " where current_user_id = ? and person_id = ?", new String[] { String.valueOf( currentUserID ),
                String.valueOf( public_person_id ) } );
        if (cursor.moveToFirst()) {
            int count = cursor.getInt( 0 );
            exist = count > 0;
        }
        cursor.close();
        return exist;
    }

    /**
     * Replaces each VIP contact by delete-then-insert, sharing one ContentValues because
     * putVipContactValues rewrites all its keys. The result sums deleted counts and row ids.
     */
    public int insertVipContact(List<ContactPeople> peopleList, int currentUserID) {
        synchronized( uniqueInstance ) {
            ContentValues values = new ContentValues();
            int result = 0;
            for (int i = 0; i < peopleList.size(); i++) {
                ContactPeople peoples = peopleList.get( i );

                result += delete( TABLE_VIP_CONTACT_LIST, "current_user_id = ? and person_id = ?", new String[] {
                        String.valueOf( currentUserID ), String.valueOf( peoples.getPerson_id() )} );

                putVipContactValues( peoples, values, currentUserID );
                result += (int) insert( TABLE_VIP_CONTACT_LIST, null, values );
            }
            return result;
        }

    }

    public int deleteVipContact(List<ContactPeople> peopleList, int currentUserID) {
        synchronized( uniqueInstance ) {
            int result = 0;
            for (int i = 0; i < peopleList.size(); i++) {
                ContactPeople peoples = peopleList.get( i );

                result += delete( TABLE_VIP_CONTACT_LIST, "current_user_id = ? and person_id = ?", new String[] {
                        String.valueOf( currentUserID ), String.valueOf( peoples.getPerson_id() )} );
            }
            return result;
        }

    }

    public int removeVipContactInfo(int currentUserID, int public_person_id) {
        synchronized( uniqueInstance ) {
            return delete( TABLE_VIP_CONTACT_LIST, "current_user_id = ? and person_id = ?", new String[] {
                    String.valueOf( currentUserID ), String.valueOf( public_person_id )} );
        }

    }

    /**
     * VIP counterpart of updateContactInfo(WBPersonExtension), without the title; matched on
     * person_id only.
     */
    public int updateVipContactInfo(WBPersonExtension p) {
        synchronized( uniqueInstance ) {
            int result = -1;
            ContentValues values = new ContentValues();
            values.put( "person_name", p.getName() );
            values.put( "mobile_number", p.getCellvoice1() );
            values.put( "preferred_mobile", p.getPreferred_mobile() );
            values.put( "pinyin", p.getPinyin() );
            values.put( "short_pinyin", p.getShort_pinyin() );
            values.put( "avatar_url", p.getAvatar_urlForDB() );
            values.put( "department_name", p.getDepartment() );
            values.put( "email", p.getEmail() );
            values.put( "work_number", p.getWorkvoice() );
            values.put( "call_phones", p.getCall_phones() );
            values.put( "email_exts", p.getEmail_exts() );
            result = update( TABLE_VIP_CONTACT_LIST, values, "person_id = ?", new String[] { String.valueOf( p.getId() ) } );
            return result;
        }

    }

    /**
     * VIP counterpart of updateContactInfo(ContactPeople), matched on person_id only.
     */
    public int updateVipContactInfo(ContactPeople p) {
        synchronized( uniqueInstance ) {
            int result = -1;
            ContentValues values = new ContentValues();
            values.put( "person_name", p.getPerson_name() );
            values.put( "mobile_number", p.getMobile_number() );
            values.put( "preferred_mobile", p.getPreferred_mobile() );
            values.put( "pinyin", p.getPinyin() );
            values.put( "short_pinyin", p.getShort_pinyin() );
            values.put( "avatar_url", p.getAvatar_urlForDB() );
            values.put( "department_name", p.getDept_name() );
            values.put( "email", p.getEmail() );
            values.put( "work_number", p.getWork_number() );
            values.put( "call_phones", p.getCall_phones() );
            values.put( "login_name", p.getLogin_name() );
            result = update( TABLE_VIP_CONTACT_LIST, values, "person_id = ?", new String[] { String.valueOf( p.getPerson_id() ) } );
            return result;
        }

    }

    /**
     * The VIP contact for the user and person, or null; the last matching row wins.
     */
    public ContactPeople queryVipPeopleConact(int currentUserID, int public_person_id) {
        synchronized( uniqueInstance ) {
            ContactPeople peoples = null;
            Cursor cursor = rawQuery( "SELECT * FROM " + TABLE_VIP_CONTACT_LIST
                    + " where current_user_id = ? and person_id = ?", new String[] { String.valueOf( currentUserID ),
                    String.valueOf( public_person_id ) } );
            while (cursor.moveToNext()) {
                peoples = new ContactPeople( IContact.ContactType.PEOPLE );
                getVipContactValues( peoples, cursor );
            }
            cursor.close();
            return peoples;
        }

    }

    /**
     * The user's VIP contacts with role_code 1.
     */
    public List<ContactPeople> queryVipConactList(int currentUserID) {
        synchronized( uniqueInstance ) {
            List<ContactPeople> peoplesList = new ArrayList<ContactPeople>();
            Cursor cursor = rawQuery( "SELECT * FROM " + TABLE_VIP_CONTACT_LIST
                    + " where role_code = 1 and current_user_id = ?", new String[] { String.valueOf( currentUserID ) } );
            while (cursor.moveToNext()) {
                ContactPeople peoples = new ContactPeople( IContact.ContactType.PEOPLE );
                getVipContactValues( peoples, cursor );
                peoplesList.add( peoples );
            }
            cursor.close();
            return peoplesList;
        }

    }

    public boolean checkVipConact(int currentUserID, int public_person_id) {
        boolean exist = false;
        Cursor cursor = rawQuery( "SELECT count(0) FROM " + TABLE_VIP_CONTACT_LIST
                + " where current_user_id = ? and person_id = ?", new String[] { String.valueOf( currentUserID ),
                String.valueOf( public_person_id ) } );
        if (cursor.moveToFirst()) {
            int count = cursor.getInt( 0 );
            exist = count > 0;
        }
        cursor.close();
        return exist;
    }

    /**
     * Searches VIP contacts with role_code 1 over the pinyin, name and phone columns, querying
     * mWriteDatabase directly.
     */
    public List<ContactPeople> queryVipContactListWithCondition(int currentUserID, String condition) {
        synchronized( uniqueInstance ) {
            List<ContactPeople> peoplesList = new ArrayList<ContactPeople>();
            Cursor cursor = mWriteDatabase.rawQuery("SELECT * FROM "
                            + TABLE_VIP_CONTACT_LIST
                            + " where role_code = 1 and current_user_id = ? and ( short_pinyin like ? or pinyin like ? or person_name like ? or mobile_number like ? or preferred_mobile like ? )",
                    new String[]{String.valueOf(currentUserID), "%" + condition + "%", "%" + condition + "%",
                            "%" + condition + "%", "%" + condition + "%", "%" + condition + "%"});
            while (cursor.moveToNext()) {
                ContactPeople peoples = new ContactPeople( IContact.ContactType.PEOPLE );
                getVipContactValues( peoples, cursor );
                peoplesList.add( peoples );
            }
            cursor.close();
            return peoplesList;
        }

    }

    /**
     * Just the person ids of the user's role_code 1 VIP contacts, as strings.
     */
    public List<String> queryVipConactIDList(int currentUserID) {
        synchronized( uniqueInstance ) {
            List<String> peoplesIDList = new ArrayList<String>();
            Cursor cursor = rawQuery( "SELECT person_id FROM " + TABLE_VIP_CONTACT_LIST
                    + " where role_code = 1 and current_user_id = ?", new String[] { String.valueOf( currentUserID ) } );
            while (cursor.moveToNext()) {
                peoplesIDList.add( String.valueOf( cursor.getInt( 0 ) ) );
            }
            cursor.close();
            return peoplesIDList;
        }

    }

    /**
     * Personal-contact counterpart of the VIP search above, also limited to role_code 1.
     */
    public List<ContactPeople> queryPersonalPeopleConactListWithCondition(int currentUserID, String condition) {
        synchronized( uniqueInstance ) {
            List<ContactPeople> peopelsList = new ArrayList<ContactPeople>();
            Cursor cursor = mWriteDatabase.rawQuery("SELECT * FROM "
                            + TABLE_PERSONAL_CONTACT_LIST
                            + " where role_code = 1 and current_user_id = ? and ( short_pinyin like ? or pinyin like ? or person_name like ? or mobile_number like ? or preferred_mobile like ? )",
                    new String[]{String.valueOf(currentUserID), "%" + condition + "%", "%" + condition + "%",
                            "%" + condition + "%", "%" + condition + "%", "%" + condition + "%"});
            while (cursor.moveToNext()) {
                ContactPeople peoples = new ContactPeople( IContact.ContactType.PEOPLE );
                getPersonalContactValues( peoples, cursor );
                peopelsList.add( peoples );
            }
            cursor.close();
            return peopelsList;
        }

    }

    /**
     * Rewrites every column of a local message row found by its local id, taking account_id from
     * the current account. Returns the rows updated, or -1 when the update throws.
     */
    public int updateLocalMessage(ConversationMessage cm) {
        UserAccount mAccount = MXCacheManager.getInstance().getCurrentUser();
        synchronized( uniqueInstance ) {
            int result = -1;
            ContentValues values = new ContentValues();
            putMessageValues( mAccount.getAccount_id(), cm, values );
            try {

                result = update( TABLE_CONVERSATION_MESSAGE_LIST, values, "id = ?",
                        new String[] { String.valueOf( cm.getId() ) } );
            }
            catch(Exception e) {
                return -1;
            }
            return result;
        }
    }

    /**
     * Flags each listed message as read for the current identity, whose id is used as
     * current_user_id. One ContentValues is reused because it only ever holds unread. Returns the
     * count from the last update, or -1 for an empty array; failures are skipped without logging.
     */
    public int markReadLocalMessage(int[] messageID) {
        UserAccount mAccount = MXCacheManager.getInstance().getCurrentUser();
        UserIdentity identity = mAccount.getCurrentIdentity();

        synchronized( uniqueInstance ) {
            int result = -1;
            ContentValues values = new ContentValues();
            for (int n : messageID) {
                try {
                    values.put( "unread", "false" );
                    result = update( TABLE_CONVERSATION_MESSAGE_LIST, values, "current_user_id = ? and message_id = ?",
                            new String[] { String.valueOf( identity.getId() ), String.valueOf( n ) } );

                }
                catch(Exception e) {
                }
            }
            return result;
        }
    }

    /**
     * List version of the array overload; here failures are printed rather than ignored.
     */
    public int markReadLocalMessage(List<Integer> messageID) {
        UserAccount mAccount = MXCacheManager.getInstance().getCurrentUser();
        UserIdentity identity = mAccount.getCurrentIdentity();

        synchronized( uniqueInstance ) {
            int result = -1;
            ContentValues values = new ContentValues();
            for (int n : messageID) {
                try {
                    values.put( "unread", "false" );
                    result = update( TABLE_CONVERSATION_MESSAGE_LIST, values, "current_user_id = ? and message_id = ?",
                            new String[] { String.valueOf( identity.getId() ), String.valueOf( n ) } );

                }
                catch(Exception e) {
                    e.printStackTrace();
                }
            }
            return result;
        }
    }

    /**
     * Moves a local conversation to its server identity. The row, found by local id, gets every
     * field from c, and the messages filed under oldConversationID move to the new
     * conversation_id. Exceptions from either update are swallowed.
     */
    public void updateLocalConversation(int oldConversationID, Conversation c) {
        synchronized( uniqueInstance ) {
            ContentValues values = new ContentValues();
            putConversationValues( c, values );
            // draft_text is dropped from the values so the stored draft survives this full
            // rewrite.
            values.remove( "draft_text" );
            try {
                update( TABLE_CONVERSATION_LIST, values, "id = ?", new String[] { String.valueOf( c.getId() ) } );

                ContentValues cv = new ContentValues();
                cv.put( "conversation_id", c.getConversation_id() );
                // The message move matches conversation_id alone, for every user.
                update( TABLE_CONVERSATION_MESSAGE_LIST, cv, "conversation_id = ?", new String[] { String.valueOf( oldConversationID ) } );
            }
            catch(Exception e) {

            }
        }

    }

    /**
     * Upserts a recent mail address for the user. An existing address gets its timestamp, name and
     * avatar refreshed; otherwise a full row is inserted. Always returns 1.
     */
    public int updateMailContact(MailContact addr) {
        synchronized( uniqueInstance ) {
            boolean hasAddr = false;
            Cursor cursor = mWriteDatabase.rawQuery("SELECT count(0) FROM "
                            + TABLE_MAIL_ADDRESS_RECENT
                            + " WHERE address = ? and current_user_id = ?", new String[]{addr.getEmail(),
                            String.valueOf( addr.getCurrent_user_id() )});
            if (cursor.moveToFirst()) {
                int count = cursor.getInt( 0 );
                hasAddr = count > 0;
            }
            cursor.close();
            ContentValues values = new ContentValues();

            if (hasAddr) {
                values.put( "update_at", addr.getUpdate_at() );
                values.put( "name", addr.getName() );
                values.put( "user_avatar", addr.getUser_avatar() );
                update( TABLE_MAIL_ADDRESS_RECENT, values, "address = ? and current_user_id = ?", new String[] {
                        addr.getEmail(), String.valueOf( addr.getCurrent_user_id() ) } );
            }
            else {
                putMailContactValue( addr, values );
                insert( TABLE_MAIL_ADDRESS_RECENT, null, values );
            }

            return 1;
        }
    }

    /**
     * The three most recently used addresses, optionally filtered by a substring of the address. A
     * null or empty condition lists them without filtering.
     */
    public List<MailContact> queryRecentMailContacts(int currentUserID, String condition) {
        synchronized( uniqueInstance ) {
            List<MailContact> mails = new ArrayList<MailContact>();
            Cursor cursor = null;
            if (condition != null && !"".equals( condition )) {
                cursor = rawQuery("SELECT * FROM "
                                + TABLE_MAIL_ADDRESS_RECENT
                                + " where current_user_id = ? and address like ? ORDER BY update_at DESC limit 3",
                        new String[]{String.valueOf(currentUserID), "%" + condition + "%"});
            }
            else {
                cursor = rawQuery("SELECT * FROM "
                                + TABLE_MAIL_ADDRESS_RECENT
                                + " where current_user_id = ? ORDER BY update_at DESC limit 3", new String[]{String.valueOf(currentUserID)});
            }

            while (cursor.moveToNext()) {
                MailContact addr = new MailContact();
                getMailConactValue( addr, cursor );
                mails.add( addr );
            }
            cursor.close();
            return mails;
        }
    }

    /**
     * Rewrites the address of every recent entry for that user_id under the current user.
     */
    public int updateContactMailAddress(int userID, int current_user_id, String newAddress) {
        synchronized( uniqueInstance ) {
            int result = -1;
            ContentValues values = new ContentValues();
            values.put( "address", newAddress );
            result = update( TABLE_MAIL_ADDRESS_RECENT, values, "user_id = ? and current_user_id = ?", new String[] {
                    String.valueOf( userID ), String.valueOf( current_user_id ) } );
            return result;
        }

    }

    /**
     * Updates version and version_code for rows with that app_id under any user. Exceptions are
     * printed, and 0 is returned in that case.
     */
    public int updateAppVersion(AppInfo info) {
        synchronized( uniqueInstance ) {
            int result = 0;
            // update version info
            ContentValues values = new ContentValues();
            values.put( "version", info.getVersion() );
            values.put( "version_code", info.getVersion_code() );
            try {
                result += update( TABLE_APPSTORE_APP_LIST, values, "app_id = ?",
                        new String[] { String.valueOf( info.getApp_id() ) } );
            }
            catch(Exception e) {
                e.printStackTrace();
            }

            return result;
        }
    }

    /**
     * Syncs server app entries. Each app already stored for its user is updated in place, and any
     * other is inserted through the private insertApp. Categories of default-installed apps are
     * collected along the way and marked through updateCategory afterwards. The returned value
     * sums update counts and insert results.
     */
    public int updateAppList(List<AppInfo> appList) {
        synchronized( uniqueInstance ) {
            List<String> categorys = new ArrayList<String>();
            int result = 0;
            for (int i = 0; i < appList.size(); i++) {
                AppInfo info = appList.get( i );
                // checkAppSubscribed takes no lock of its own; here it runs inside this method's
                // lock.
                boolean isChecked = checkAppSubscribed( info.getApp_id(), info.getCurrent_user_id() );
                if (isChecked) {
                    // update app info
                    ContentValues values = new ContentValues();
                    values.put( "oid", info.getOid() );
                    values.put( "android_launcher", info.getAndroid_launcher() );
                    values.put( "type", info.getType() );
                    values.put( "description", info.getDescription() );
                    values.put( "avatar_url", info.getAvatar_url() );
                    values.put( "auth_enable", info.isAuth_enable() );
                    values.put( "name", info.getName() );
                    values.put( "common_use", info.getCommonUse() );

                    if (info.getType() != 0) {
                        values.put( "is_default_install", info.isIs_default_install() );
                        values.put( "network_id", info.getNetwork_id() );
                        values.put( "package_name", info.getPackage_name() );
                        values.put( "upgrade_info_url", info.getUpgrade_info_url() );
                        values.put( "url", info.getUrl() );
                        values.put( "version", info.getVersion() );
                        values.put( "version_code", info.getVersion_code() );
                        values.put( "show_in_flipper", info.getShow_in_flipper() );
                        values.put( "flipper_avatar_url", info.getFlipper_avatar_url() );
                        values.put( "hidden", info.isHidden() );

                        // if need display order by server forever config, need record the order always
                        boolean display_order_by_server_forever = ResourceUtil.getConfBoolean( mContext,
                                "mx_appcenter_display_order_by_server_forever", false );

                        if (display_order_by_server_forever) {

                            // With server ordering forced, app_order becomes Integer.MAX_VALUE
                            // minus the server order, so queryAppList's ascending sort puts a
                            // larger server order first. Order 5 gives MAX-5, which sorts before
                            // MAX-3 from order 3.
                            values.put( "app_order", (Integer.MAX_VALUE - info.getApp_order()) );
                        }

                        if (info.getCategories() != null) {
                            StringBuilder categoryString = new StringBuilder();
                            for (int j = 0; j < info.getCategories().size(); j++) {
                                String category = info.getCategories().get( j );
                                // get app need install categorys
                                if (info.isIs_default_install() && !categorys.contains( category )) {
                                    categorys.add( category );
                                }

                                if (j == 0) {
                                    categoryString.append( category );
                                }
                                else {
                                    categoryString.append( "," );
                                    categoryString.append( category );
                                }

                            }
                            values.put( "categories", categoryString.toString() );
                        }
                        else {
                            // A missing category list clears the stored categories instead of
                            // keeping them.
                            values.put( "categories", "" );
                        }

                        values.put( "max_version_fingerprint", info.getMax_version_fingerprint() );
                        values.put( "max_version_size", info.getMax_version_size() );
                        values.put( "intranet_enable", String.valueOf( info.isIntranet_enable() ) );
                        values.put( "internet_enable", String.valueOf( info.isInternet_enable() ) );
                    }
                    else {
                        values.put( "bundled_install", info.isBundled_install() );

                        // When server ordering is forced, type 0 entries take the server's member
                        // order unchanged; otherwise the stored order is merged with the new list
                        // below.
                        if (ResourceUtil.getConfBoolean( mContext, "mx_appcenter_display_order_by_server_forever",
                                false )) {
                            values.put( "app_order", info.getApp_order() );
                            values.put( "appsID", getStringByList( info.getApps() ) );
                        }
                        else {
                            boolean app_category_show = ResourceUtil.getConfBoolean( mContext, "mx_appcenter_category_show", false );
                            if (app_category_show) {
                                // With category display on, the server's app_order is stored
                                // unchanged, unlike the inverted value other apps get.
                                values.put( "app_order", info.getApp_order() );
                            }
                            if (info.getApps() != null) {
                                List<String> newApps = info.getApps();
                                // checkAppSubscribed has just confirmed a row with this app_id and
                                // user, so queryAppById finds it while the lock is held.
                                AppInfo oldInfo = queryAppById( info.getCurrent_user_id(), info.getApp_id() );
                                List<String> oldApps = oldInfo.getApps();
                                String apps = "";
                                if (oldApps != null && !oldApps.isEmpty()) {
                                    // keep the stored order of apps still present, then append the new ones
                                    List<String> orderedApps = new ArrayList<String>();
                                    // Example: stored "b,a,c" and server [a, b, d] give "b,a,d". b
                                    // and a keep their stored positions, c is dropped and d is
                                    // appended.
                                    for (int j = 0; j < oldApps.size(); j++) {
                                        if (newApps.contains( oldApps.get( j ) )) {
                                            orderedApps.add( oldApps.get( j ) );
                                        }
                                    }
                                    for (String s : newApps) {
                                        if (!orderedApps.contains( s )) {
                                            orderedApps.add( s );
                                        }
                                    }
                                    apps = getStringByList( orderedApps );
                                }
                                else {
                                    apps = getStringByList( newApps );
                                }
                                values.put( "appsID", apps );
                            }
                        }
                    }

                    try {
                        result += update( TABLE_APPSTORE_APP_LIST, values, "app_id = ? and current_user_id = ?",
                                new String[] { String.valueOf( info.getApp_id() ),
                                        String.valueOf( info.getCurrent_user_id() ) } );
                    }
                    catch(Exception e) {
                        e.printStackTrace();
                    }

                }
                else {
                    // insert app
                    result = insertApp( info, result, categorys );
                }
            }
            // mark the categories of default installed apps
            if (!categorys.isEmpty()) {
                // Runs once after the loop, so each collected category id is marked a single time.
                updateCategory( categorys );
            }
            return result;
        }

    }

    /**
     * Joins with commas and no trailing separator: ["x", "y"] gives "x,y", and null or empty gives
     * "".
     */
    private String getStringByList(List<String> list) {
        StringBuilder apps = new StringBuilder();
        if (list != null && !list.isEmpty()) {
            for (int j = 0; j < list.size(); j++) {
                if (j == list.size() - 1) {
                    apps.append( list.get( j ) );
                }
                else {
                    apps.append( list.get( j ) );
                    apps.append( "," );
                }

            }

        }
        return apps.toString();
    }

    /**
     * Flags as default installed every app row whose oid equals one of the collected category ids,
     * across all users.
     */
    private void updateCategory(List<String> categorys) {
        for (String oid : categorys) {
            ContentValues values = new ContentValues();
            values.put( "is_default_install", true );
            update( TABLE_APPSTORE_APP_LIST, values, "oid=?", new String[] { oid } );
        }

    }

    /**
     * Inserts one app outside any lock. Without forced server ordering the app goes last with
     * app_order Integer.MAX_VALUE; with it, the order is inverted as in updateAppList. The bean's
     * app_order is changed in place, and a default-installed app's categories are then marked by
     * updateCategory.
     */
    public void insertApp(AppInfo info) {
        List<String> categorys = new ArrayList<String>();
        ContentValues values = new ContentValues();

        boolean display_order_by_server_forever = ResourceUtil.getConfBoolean( mContext,
                "mx_appcenter_display_order_by_server_forever", false );

        // app_order is bounded by Integer.MAX_VALUE
        if (display_order_by_server_forever) {
            info.setApp_order( Integer.MAX_VALUE - info.getApp_order() );
        }
        else {
            info.setApp_order( Integer.MAX_VALUE );
        }

        putAppValues( info, values, categorys );
        try {
            insert( TABLE_APPSTORE_APP_LIST, null, values );

        }
        catch(Exception e) {
            e.printStackTrace();
        }
        if (!categorys.isEmpty()) {
            updateCategory( categorys );
        }
    }

    /**
     * Insert path for updateAppList: adds the insert's row id to result and returns the sum. A
     * type 0 entry keeps its server app_order when category display is on. Every other app gets
     * either the inverted server order or Integer.MAX_VALUE, depending on the server-ordering
     * flag.
     */
    private int insertApp(AppInfo info, int result, List<String> categorys) {
        ContentValues values = new ContentValues();

        boolean display_order_by_server_forever = ResourceUtil.getConfBoolean( mContext,
                "mx_appcenter_display_order_by_server_forever", false );

        // app_order is bounded by Integer.MAX_VALUE
        if (display_order_by_server_forever) {
            if (info.getType() == 0 && ResourceUtil.getConfBoolean( mContext, "mx_appcenter_category_show", false )) {
                values.put( "app_order", info.getApp_order() );
            }
            else {
                info.setApp_order( Integer.MAX_VALUE - info.getApp_order() );
            }
        }
        else {

            if (info.getType() == 0 && ResourceUtil.getConfBoolean( mContext, "mx_appcenter_category_show", false )) {
                values.put( "app_order", info.getApp_order() );

            }
            else {
                info.setApp_order( Integer.MAX_VALUE );
            }
        }

        putAppValues( info, values, categorys );
        try {
            result += (int) insert( TABLE_APPSTORE_APP_LIST, null, values );

        }
        catch(Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Checks whether app_id exists under the user, without the lock.
     */
    public boolean checkAppSubscribed(String app_id, int currentUserID) {
        boolean exist = false;
        Cursor cursor = rawQuery( "SELECT count(0) FROM " + TABLE_APPSTORE_APP_LIST
                + " where app_id = ? and current_user_id = ?", new String[] { app_id, String.valueOf( currentUserID ) } );
        if (cursor.moveToFirst()) {
            int count = cursor.getInt( 0 );
            exist = count > 0;
        }
        cursor.close();
        return exist;
    }

    /**
     * All of the user's app rows in ascending app_order, so entries set to Integer.MAX_VALUE come
     * last.
     */
    public List<AppInfo> queryAppList(int currentUserID) {
        synchronized( uniqueInstance ) {
            List<AppInfo> appList = new ArrayList<AppInfo>();
            Cursor cursor = rawQuery( "SELECT * FROM " + TABLE_APPSTORE_APP_LIST
                    + " where current_user_id = ? ORDER BY app_order ASC", new String[] { String.valueOf( currentUserID ) } );

            if (cursor == null) {
                return appList;
            }
            while (cursor.moveToNext()) {
                AppInfo info = new AppInfo();
                getAppValues( info, cursor );

                appList.add( info );
            }
            cursor.close();
            return appList;
        }

    }

    /**
     * Returns the entry for the user and app_id, or null; the last matching row wins.
     */
    public AppInfo queryAppById(int currentUserId, String appid) {
        synchronized( uniqueInstance ) {
            AppInfo info = null;
            Cursor cursor = rawQuery( "SELECT * FROM " + TABLE_APPSTORE_APP_LIST
                    + " where current_user_id = ? and app_id = ? ", new String[] { String.valueOf( currentUserId ),
                    String.valueOf( appid ) } );
            while (cursor.moveToNext()) {
                info = new AppInfo();
                getAppValues( info, cursor );
            }
            cursor.close();
            return info;
        }

    }

    /**
     * Runs the same query as queryAppById.
     */
    public AppInfo queryAllAppById(int currentUserId, String appid) {
        synchronized( uniqueInstance ) {
            AppInfo info = null;
            Cursor cursor = rawQuery( "SELECT * FROM " + TABLE_APPSTORE_APP_LIST
                    + " where current_user_id = ? and app_id = ? ", new String[] { String.valueOf( currentUserId ),
                    String.valueOf( appid ) } );
            while (cursor.moveToNext()) {
                info = new AppInfo();
                getAppValues( info, cursor );
            }
            cursor.close();
            return info;
        }

    }

    /**
     * Looks up an app whose type is not 0 by oid for the user.
     */
    public AppInfo queryAppByOid(int currentUserId, String oid) {
        synchronized( uniqueInstance ) {
            AppInfo info = null;
            Cursor cursor = rawQuery( "SELECT * FROM " + TABLE_APPSTORE_APP_LIST
                    + " where current_user_id = ? and oid = ? and type != ?", new String[] { String.valueOf( currentUserId ),
                    String.valueOf( oid ), "0" } );
            while (cursor.moveToNext()) {
                info = new AppInfo();
                getAppValues( info, cursor );

            }
            cursor.close();
            return info;
        }

    }

    /**
     * Looks up by oid with no type filter, so type 0 entries are found too.
     */
    public AppInfo queryCateAppByOid(int currentUserId, String oid) {
        synchronized( uniqueInstance ) {
            AppInfo info = null;
            Cursor cursor = rawQuery( "SELECT * FROM " + TABLE_APPSTORE_APP_LIST
                    + " where current_user_id = ? and oid = ?", new String[] { String.valueOf( currentUserId ),
                    String.valueOf( oid ) } );
            while (cursor.moveToNext()) {
                info = new AppInfo();
                getAppValues( info, cursor );

            }
            cursor.close();
            return info;
        }

    }

    /**
     * Takes an app out of common use by setting common_use to "N" and moving app_order to
     * Integer.MAX_VALUE; the row itself stays.
     */
    public int removeAppById(String appId, int currentUserId) {
        synchronized( uniqueInstance ) {
            ContentValues values = new ContentValues();
            values.put( "common_use", "N" );
            // set up the order
            values.put( "app_order", Integer.MAX_VALUE );
            return update( TABLE_APPSTORE_APP_LIST, values, "app_id = ? and current_user_id = ?", new String[] {
                    String.valueOf( appId ), String.valueOf( currentUserId ) } );
        }

    }

    /**
     * List version of removeAppById; returns the total rows changed.
     */
    public int removeAppList(List<AppInfo> appList) {
        synchronized( uniqueInstance ) {
            int result = 0;
            for (int i = 0; i < appList.size(); i++) {
                AppInfo info = appList.get( i );
                ContentValues values = new ContentValues();
                values.put( "common_use", "N" );
                // set up the order
                values.put( "app_order", Integer.MAX_VALUE );
                result += update( TABLE_APPSTORE_APP_LIST, values, "current_user_id = ? and app_id = ? ", new String[] {
                        String.valueOf( info.getCurrent_user_id() ), String.valueOf( info.getApp_id() ) } );
            }
            return result;
        }

    }

    /**
     * Deletes the app row for the user outright.
     */
    public int deleteAppById(String appId, int currentUserId) {
        synchronized( uniqueInstance ) {
            return delete( TABLE_APPSTORE_APP_LIST, "current_user_id = ? and app_id = ?", new String[] {
                    String.valueOf( currentUserId ), String.valueOf( appId ) } );
        }

    }

    /**
     * Deletes each listed app; returns only the last delete's count.
     */
    public int deleteAppList(List<AppInfo> appList) {
        synchronized( uniqueInstance ) {
            int result = 0;
            for (int i = 0; i < appList.size(); i++) {
                AppInfo info = appList.get( i );
                result = delete( TABLE_APPSTORE_APP_LIST, "current_user_id = ? and app_id = ?", new String[] {
                        String.valueOf( info.getCurrent_user_id() ), String.valueOf( info.getApp_id() ) } );
            }
            return result;
        }

    }

    /**
     * Records one sequence number for the account that still has to be fetched; returns the new
     * row id.
     */
    public int insertMissingMessageSeq(int account_id, int seq) {
        synchronized( uniqueInstance ) {
            int result = 0;
            ContentValues values = new ContentValues();
            values.put( "seq", seq );
            values.put( "account_id", account_id );
            result += (int) insert( TABLE_MISSING_MESSAGE, null, values );
            return result;
        }

    }

    /**
     * Records each missing seq, reusing one ContentValues because both keys are rewritten per
     * item. Returns the last row id, or -1 for an empty list.
     */
    public int insertMissingMessageSeqs(int account_id, List<Integer> missing_seqs) {
        synchronized( uniqueInstance ) {
            int result = -1;
            ContentValues values = new ContentValues();
            for (Integer seq : missing_seqs) {
                values.put( "seq", seq );
                values.put( "account_id", account_id );
                try {
                    result = (int) insert( TABLE_MISSING_MESSAGE, null, values );
                    MXLog.log( "mxpush", "[DB] inserted Missing MessageSeq list seq{}", seq );
                }
                catch(Exception e) {
                    MXLog.log( "mxpush", "[DB] inserted Missing  MessageSeq list fail seq is {}", seq );
                    e.printStackTrace();
                }
            }
            return result;
        }

    }

    public int removeMissingMessageSeq(int account_id, int seq) {
        synchronized( uniqueInstance ) {
            return delete( TABLE_MISSING_MESSAGE, "account_id = ? and seq = ?", new String[] { String.valueOf( account_id ),
                    String.valueOf( seq ) } );
        }

    }

    /**
     * Clears the missing-seq entries for the given messages, skipping null items; returns the last
     * delete's count.
     */
    public int removeMissingMessageSeqs(int account_id, List<ConversationMessage> message) {
        synchronized( uniqueInstance ) {
            int result = 0;
            for (int i = 0; i < message.size(); i++) {
                ConversationMessage msg = message.get( i );
                if (msg != null) {
                    int seq = msg.getSeq();
                    result = delete( TABLE_MISSING_MESSAGE, "account_id = ? and seq = ?",
                            new String[] { String.valueOf( account_id ), String.valueOf( seq ) } );
                }

            }

            return result;
        }

    }

    /**
     * Array version; a null array returns 0 without touching the table.
     */
    public int removeMissingMessageSeqs(int account_id, int[] message_seqs) {
        synchronized( uniqueInstance ) {
            if (message_seqs != null) {
                int result = 0;
                for (int i = 0; i < message_seqs.length; i++) {
                    int seq = message_seqs[i];
                    result = delete( TABLE_MISSING_MESSAGE, "account_id = ? and seq = ?",
                            new String[] { String.valueOf( account_id ), String.valueOf( seq ) } );
                }
                return result;
            }
            return 0;
        }

    }

    /**
     * At most 100 missing seqs for the account, lowest first, so repeated calls work through the
     * queue in order as entries are removed.
     */
    public List<Integer> queryMissingMessageSeqs(int account_id) {
        synchronized( uniqueInstance ) {
            List<Integer> seqs = new ArrayList<Integer>();
            Cursor cursor = rawQuery( "SELECT * FROM " + TABLE_MISSING_MESSAGE
                    + " where account_id = ? ORDER BY seq ASC LIMIT 100", new String[] { String.valueOf( account_id ) } );
            while (cursor.moveToNext()) {
                seqs.add( cursor.getInt( cursor.getColumnIndex( "seq" ) ) );
            }
            cursor.close();
            return seqs;
        }
    }

    /**
     * Writes a marker row into init_flag with INSERT OR REPLACE; errors are logged and printed.
     * This execSQL overload does not check isDBUnReday first.
     */
    public void writeSQLToOpenDB() {
        synchronized( uniqueInstance ) {
            try {
                String sql = "INSERT OR REPLACE INTO init_flag (is_init) VALUES (1)";
                execSQL( sql, new Object[] {} );
            }
            catch(Exception e) {
                MXLog.log( "mxdebug", "DBStoreHelper [writeSQLToOpenDB]Exception:" + e.getMessage() );
                e.printStackTrace();
            }
        }
    }

    /**
     * Empties the app table for every user without taking the lock, and does nothing when the
     * database is unusable.
     */
    public void clearApps() {
        if (this.isDBUnReday()) return;
        String sql = "DELETE FROM " + TABLE_APPSTORE_APP_LIST;
        mWriteDatabase.execSQL( sql );
    }

    /**
     * Reports the database unusable when WBSysUtils.checkDBExists returns false for its file name,
     * when no handle is open, or when the handle is read-only. insert, update, delete and the
     * one-argument execSQL return early in those cases.
     */
    private boolean isDBUnReday() {
        if (!WBSysUtils.checkDBExists( "CONVERSATION_CIPHERED.db" )) return true;

        if (mWriteDatabase == null) return true;

        if (mWriteDatabase.isReadOnly()) return true;
        return false;
    }

    /**
     * Creates a new access object when it is null, opens a handle only if none exists, then runs
     * the query. Unlike the write helpers, it does not consult isDBUnReday.
     */
    private Cursor rawQuery(String sql, String[] selectionArg) {
        if (db == null) {
            db = new ConversationDbAccess( mContext );
            if (mWriteDatabase == null) {
                mWriteDatabase = db.getDatabase( mContext );
            }
        }
        return mWriteDatabase.rawQuery( sql, selectionArg );
    }

    /**
     * Returns -1 without deleting when isDBUnReday reports a problem; otherwise returns the number
     * of rows removed.
     */
    private int delete(String table, String whereClause, String[] whereArgs) {
        if (isDBUnReday()) return -1;

        return mWriteDatabase.delete( table, whereClause, whereArgs );
    }

    /**
     * Same -1 rule as delete; otherwise returns the number of rows changed.
     */
    private int update(String table, ContentValues values, String whereClause, String[] whereArgs) {
        if (isDBUnReday()) return -1;

        return mWriteDatabase.update( table, values, whereClause, whereArgs );
    }

    /**
     * Returns -1 when the database is unusable; otherwise returns the row id from the SQLCipher
     * insert.
     */
    private long insert(String table, String nullColumnHack, ContentValues values) {
        if (isDBUnReday()) return -1;

        return mWriteDatabase.insert( table, nullColumnHack, values );
    }

    /**
     * Skips the statement without any signal when the database is unusable.
     */
    private void execSQL(String sql) {
        if (isDBUnReday()) return;
        mWriteDatabase.execSQL( sql );
    }

    private void execSQL(String sql, Object[] bindArgs) {
        mWriteDatabase.execSQL( sql, bindArgs );
    }

    /**
     * Message id of the user's newest normal-state message by local id, or -1 when there is none.
     * Up to limit rows are loaded, but only the first, the newest, is used.
     */
    public int getlocalLastMessageId(int limit, int currentUserID) {
        List<ConversationMessage> messageList = new ArrayList<ConversationMessage>();
        int messageId = -1;
        Cursor cursor = rawQuery( "SELECT * FROM " + TABLE_CONVERSATION_MESSAGE_LIST
                + " WHERE state = ?  and current_user_id = ? ORDER BY  id DESC LIMIT ?", new String[] { String.valueOf( ConversationMessage.MESSAGE_STATE_NORMAL ),
                String.valueOf( currentUserID ), String.valueOf( limit ) } );
        if (cursor == null) {
            return -1;
        }
        while (cursor.moveToNext()) {
            ConversationMessage cm = new ConversationMessage();
            getMessageValues( cm, cursor );
            messageList.add( cm );
        }
        if (!messageList.isEmpty()) {
            messageId = messageList.get( 0 ).getMessage_id();
        }
        cursor.close();
        return messageId;
    }

    /**
     * Newest normal-state, non-deleted message of a conversation by local id, for any user; null
     * when there is none.
     */
    public ConversationMessage getLastMessageByConversationId(int conversation_id) {
        List<ConversationMessage> messageList = new ArrayList<ConversationMessage>();
        ConversationMessage result = null;
        Cursor cursor = rawQuery( "SELECT * FROM " + TABLE_CONVERSATION_MESSAGE_LIST
                + " WHERE state = ?  and conversation_id = ? and  status <> ? ORDER BY  id DESC LIMIT ?", new String[] { String.valueOf( ConversationMessage.MESSAGE_STATE_NORMAL ),
                String.valueOf( conversation_id ), String.valueOf( ConversationMessage.MESSAGE_STATUS_DELETED ), String.valueOf( "1" ) } );
        while (cursor.moveToNext()) {
            ConversationMessage cm = new ConversationMessage();
            getMessageValues( cm, cursor );
            messageList.add( cm );
        }
        if (!messageList.isEmpty()) {
            result = messageList.get( 0 );
            Log.e( "DBStoreHelper", "[getlocalLastMessageId]getMessage_id:" + result.getMessage_id() );
        }
        cursor.close();
        return result;
    }

    /**
     * Seq of the newest normal-state message stored under account_id, which putMessageValues fills
     * from its currentUserID argument; -1 when there is none.
     */
    public int getlocalLastMessagSeqId(int accountId) {
        List<ConversationMessage> messageList = new ArrayList<ConversationMessage>();
        int seq = -1;
        Cursor cursor = rawQuery( "SELECT * FROM " + TABLE_CONVERSATION_MESSAGE_LIST
                + " WHERE state = ?  and account_id = ? ORDER BY  id DESC LIMIT ?", new String[] { String.valueOf( ConversationMessage.MESSAGE_STATE_NORMAL ),
                String.valueOf( accountId ), String.valueOf( "1" ) } );
        if (cursor == null) {
            return -1;
        }
        while (cursor.moveToNext()) {
            ConversationMessage cm = new ConversationMessage();
            getMessageValues( cm, cursor );
            messageList.add( cm );
        }
        if (!messageList.isEmpty()) {
            ConversationMessage bean = messageList.get( 0 );
            seq = bean.getSeq();
            Log.e( "DBStoreHelper", "[getlocalLastMessageId]getBody_text:" + bean.getBody_text() );
            Log.e( "DBStoreHelper", "[getlocalLastMessageId]getMessage_id:" + bean.getMessage_id() );
        }
        cursor.close();
        return seq;
    }

    /**
     * Get the created at time of the first message in a conversation
     */
    public Calendar getFirstMsgCreatAtTimeById(int conversation_id, int currentUserID) {
        // Returns the created_at of the first message in created_at order as a Calendar in the
        // default time zone, or null for an empty conversation. created_at must hold a count of
        // milliseconds, since it is parsed with Long.parseLong.
        Calendar cal = null;
        Cursor cursor = rawQuery( "SELECT * FROM " + TABLE_CONVERSATION_MESSAGE_LIST
                + " WHERE conversation_id = ? and current_user_id = ? ORDER BY created_at ASC", new String[] {
                String.valueOf( conversation_id ), String.valueOf( currentUserID ) } );

        if (cursor != null && cursor.moveToFirst()) {
            String createdAt = cursor.getString( cursor.getColumnIndex( "created_at" ) );
            // created_at holds milliseconds
            Date date = new Date( Long.parseLong( createdAt ) );
            cal = Calendar.getInstance();
            cal.setTime( date );
        }
        cursor.close();
        return cal;
    }

    /**
     * Get the messages created within the given time range
     */
    public List<ConversationMessage> queryConversationMsgByMillis(long previousMonth, long sharpNow, int currentUserID,
            int conversationId) {
        // Messages whose created_at lies in the half-open range from previousMonth inclusive to
        // sharpNow exclusive, oldest first by local id.
        synchronized( uniqueInstance ) {
            List<ConversationMessage> cmList = new ArrayList<ConversationMessage>();
            Cursor cursor = rawQuery( "SELECT * FROM (SELECT * FROM " + TABLE_CONVERSATION_MESSAGE_LIST
                    + " where created_at >= ? and created_at < ? and current_user_id = ? and conversation_id = ?"
                    + " ORDER BY id DESC) ORDER BY id ASC",
                    new String[] { String.valueOf( previousMonth ), String.valueOf( sharpNow ),
                            String.valueOf( currentUserID ), String.valueOf( conversationId ) } );
            while (cursor.moveToNext()) {
                ConversationMessage cm = new ConversationMessage();
                getMessageValues( cm, cursor );
                cmList.add( cm );
            }
            cursor.close();
            return cmList;
        }

    }

    /**
     * Text messages in one conversation whose body contains condition, newest first by local id.
     */
    public List<ConversationMessage> queryConversationMsgByCondition(String condition, int currentUserId,
            int conversationId) {
        synchronized( uniqueInstance ) {
            List<ConversationMessage> messageList = new ArrayList<ConversationMessage>();
            Cursor cursor = rawQuery( "SELECT * FROM " + TABLE_CONVERSATION_MESSAGE_LIST
                    + " where current_user_id = ? and conversation_id = ? and message_type = ? and message_type != ? and body_text like ? and message_type <> ?"
                    + " ORDER BY id DESC", new String[] { String.valueOf( currentUserId ), String.valueOf( conversationId ),
                    "text_message", "system_message", "%" + condition + "%",
                    "revoked_message" } );
            while (cursor.moveToNext()) {
                ConversationMessage cm = new ConversationMessage();
                getMessageValues( cm, cursor );
                messageList.add( cm );
            }
            cursor.close();
            return messageList;
        }
    }

    /**
     * Sets the action key on the first article of a stored message. Its articles_json is parsed,
     * the first object gets "action", and the array is written back, matched by message_id. The
     * message must exist and hold at least one article.
     */
    public int updateConversationMessageAction(int currentUserID, int messageID, String actionKey) {
        synchronized( uniqueInstance ) {
            ConversationMessage message = queryMessageByID( String.valueOf( messageID ), currentUserID );
            JSONArray act = JSONArray.parseArray( message.getArticles_json() );
            JSONObject o = act.getJSONObject( 0 );
            o.put( "action", actionKey );
            ContentValues values = new ContentValues();
            values.put( "articles_json", act.toString() );
            return update( TABLE_CONVERSATION_MESSAGE_LIST, values, "message_id = ?", new String[] { String.valueOf( messageID ) } );
        }

    }

    /**
     * Conversations with multi_user "false" whose interlocutor id text contains the given id as a
     * substring.
     */
    public List<Conversation> queryContainUserConversation(int currentUserID, int interlocutor_user_ids) {
        synchronized( uniqueInstance ) {
            List<Conversation> cList = new ArrayList<Conversation>();
            Cursor cursor = rawQuery( "SELECT * FROM " + TABLE_CONVERSATION_LIST
                    + " where interlocutor_user_ids like ? and current_user_id = ? and multi_user = ?", new String[] { "%"
                    + interlocutor_user_ids + "%", String.valueOf( currentUserID ), "false" } );
            while (cursor.moveToNext()) {
                Conversation conversation = new Conversation();
                getConversationValues( conversation, cursor );
                cList.add( conversation );
            }
            if (cursor != null) {
                cursor.close();
            }

            return cList;
        }

    }

    /**
     * Clears the interlocutor ids of the user's custom conversations that have any, by re-saving
     * each one through updateConversation without retained_read; rows with none are skipped. The
     * method is declared synchronized, so it holds the same monitor as the methods it calls.
     */
    public synchronized void fixCustomConversationUserId(int currentNetworkUserId) {
        List<Conversation> customConversationList = new ArrayList<Conversation>();
        Cursor cursor = rawQuery( "SELECT * FROM " + TABLE_CONVERSATION_LIST
                + " where current_user_id = ? and type = ?", new String[] { String.valueOf( currentNetworkUserId ),
                "custom_conversation" } );
        while (cursor.moveToNext()) {
            Conversation c = new Conversation();
            getConversationValues( c, cursor );
            customConversationList.add( c );
        }
        if (cursor != null) {
            cursor.close();
        }
        for (Conversation c : customConversationList) {
            if (TextUtils.isEmpty( c.getInterlocutor_user_ids() )) {
                continue;
            }
            c.setInterlocutor_user_ids( null );
            updateConversation( c, false );
        }
    }

    /**
     * Queues one message id whose read mark has to be reported; returns the new row id.
     */
    public int insertMarkReadMessage(int currentUserID, int messageID) {
        synchronized( uniqueInstance ) {
            int result = 0;
            ContentValues values = new ContentValues();
            values.put( "message_id", messageID );
            values.put( "current_user_id", currentUserID );
            result += (int) insert( TABLE_MESSAGE_MARKER_LIST, null, values );
            return result;
        }

    }

    /**
     * Queues each id, reusing one ContentValues; returns the last row id, or -1 for an empty list.
     */
    public int insertMarkReadMessage(int currentUserID, List<Integer> messageIDs) {
        synchronized( uniqueInstance ) {
            int result = -1;
            ContentValues values = new ContentValues();
            for (Integer id : messageIDs) {
                values.put( "message_id", id );
                values.put( "current_user_id", currentUserID );
                try {
                    result = (int) insert( TABLE_MESSAGE_MARKER_LIST, null, values );
                    MXLog.log( "mxpush", "[DB] inserted MarkReadMessage list message_id{}", id );
                }
                catch(Exception e) {
                    MXLog.log( "mxpush", "[DB] inserted MarkReadMessage list fail message_id is {}", id );
                    e.printStackTrace();
                }
            }
            return result;
        }

    }

    public int removeMarkReadMessage(int currentUserID, int messageID) {
        synchronized( uniqueInstance ) {
            return delete( TABLE_MESSAGE_MARKER_LIST, "current_user_id = ? and message_id = ?", new String[] {
                    String.valueOf( currentUserID ), String.valueOf( messageID ) } );
        }

    }

    /**
     * Removes each queued id; returns only the last delete's count.
     */
    public int removeMarkReadMessage(int currentUserID, List<Integer> messageIDs) {
        synchronized( uniqueInstance ) {
            int result = 0;
            for (int i = 0; i < messageIDs.size(); i++) {
                int messageID = messageIDs.get( i );
                result = delete( TABLE_MESSAGE_MARKER_LIST, "current_user_id = ? and message_id = ?", new String[] {
                        String.valueOf( currentUserID ), String.valueOf( messageID ) } );
            }

            return result;
        }

    }

    /**
     * At most 100 queued message ids for the user, lowest first.
     */
    public List<Integer> queryMarkReadMessages(int currentUserId) {
        synchronized( uniqueInstance ) {
            List<Integer> messageId = new ArrayList<Integer>();
            Cursor cursor = rawQuery( "SELECT * FROM " + TABLE_MESSAGE_MARKER_LIST
                    + " where current_user_id = ? ORDER BY message_id ASC LIMIT 100",
                    new String[] { String.valueOf( currentUserId ) } );
            while (cursor.moveToNext()) {
                messageId.add( cursor.getInt( cursor.getColumnIndex( "message_id" ) ) );
            }
            cursor.close();
            return messageId;
        }
    }

    /**
     * True when at least one of the user's apps has common_use "N"; false on an empty result or a
     * null cursor.
     */
    public synchronized boolean isStoreAllApps(int current_user_id) {
        Cursor cursor = rawQuery( "SELECT * FROM " + TABLE_APPSTORE_APP_LIST
                + " WHERE current_user_id = ? and common_use = ?", new String[] { String.valueOf( current_user_id ),
                "N" } );

        if (cursor != null) {
            if (cursor.moveToFirst()) {
                cursor.close();
                return true;
            }
            else {
                cursor.close();
                return false;
            }
        }
        return false;
    }

    /**
     * Name search over the user's apps whose type is not 0 and that are not hidden, accepting
     * hidden stored as "false" or as 0; results in ascending app_order.
     */
    public List<AppInfo> searchAppList(int currentUserID, String condition) {
        synchronized( uniqueInstance ) {
            List<AppInfo> appList = new ArrayList<AppInfo>();
            Cursor cursor = rawQuery( "SELECT * FROM " + TABLE_APPSTORE_APP_LIST
                    + " where current_user_id = ? and type != ? and (hidden is 'false' or hidden is '0') and name like ? ORDER BY app_order ASC",
                    new String[] { String.valueOf( currentUserID ), "0", "%" + condition + "%" } );

            if (cursor == null) {
                return appList;
            }
            while (cursor.moveToNext()) {
                AppInfo info = new AppInfo();
                getAppValues( info, cursor );
                appList.add( info );
            }
            cursor.close();
            return appList;
        }

    }

    /**
     * Messages the user sent that are still flagged unread, newest first, up to limit.
     */
    public List<ConversationMessage> querySelfSendMessageUnreadList(int currentUserID, int limit) {
        synchronized( uniqueInstance ) {
            List<ConversationMessage> cMessageList = new ArrayList<ConversationMessage>();
            Cursor cursor = rawQuery( "SELECT * FROM " + TABLE_CONVERSATION_MESSAGE_LIST
                    + " where current_user_id = ? and sender_id = ? and unread = ? ORDER BY id DESC LIMIT ?", new String[] {
                    String.valueOf( currentUserID ), String.valueOf( currentUserID ), String.valueOf( true ), String.valueOf( limit ) } );

            while (cursor.moveToNext()) {
                ConversationMessage cm = new ConversationMessage();
                getMessageValues( cm, cursor );
                cMessageList.add( cm );
            }
            cursor.close();
            return cMessageList;
        }

    }

    /**
     * Stores when a message was read, matched by message id and user.
     */
    public int updateConversationMessageReadTime(int messageId, long readTime, int current_user_id) {
        synchronized( uniqueInstance ) {
            int result = 0;
            ContentValues values = new ContentValues();
            values.put( "mark_read_time", readTime );
            result = update( TABLE_CONVERSATION_MESSAGE_LIST, values, "message_id = ? and current_user_id = ?",
                    new String[] { String.valueOf( messageId ), String.valueOf( current_user_id ) } );
            return result;
        }

    }

    /**
     * Marks an app as commonly used and places it last with app_order Integer.MAX_VALUE.
     */
    public int updateAppCommonUse(String app_id, int currentNetworkUserId) {
        synchronized( uniqueInstance ) {
            int result = 0;
            ContentValues values = new ContentValues();
            values.put( "common_use", "Y" );
            values.put( "app_order", Integer.MAX_VALUE );
            result = update( TABLE_APPSTORE_APP_LIST, values, "current_user_id = ? and app_id = ?", new String[] {
                    String.valueOf( currentNetworkUserId ), app_id } );
            return result;
        }

    }

    /**
     * Repairs a conversation's preview. A given message is written directly; otherwise the newest
     * stored message is looked up and written only when it differs from the recorded last_msg_id.
     * Returns 0 when the conversation is null, when no message exists or when nothing changed.
     */
    public int fixConversationLastMessage(Conversation conversation, ConversationMessage cm, int currentNetworkUserId) {
        if (conversation == null) {
            return 0;
        }
        if (cm != null) {
            return updateConversationLastMessage( cm, conversation.getConversation_id(), currentNetworkUserId );
        }
        ConversationMessage lastMessage = queryLastMessageByConversation( conversation.getConversation_id(),
                currentNetworkUserId );
        if (lastMessage == null) {
            return 0;
        }
        if (lastMessage.getMessage_id() == conversation.getLast_msg_id()) {
            return 0;
        }
        if (lastMessage != null) {
            return updateConversationLastMessage( lastMessage, conversation.getConversation_id(), currentNetworkUserId );
        }
        return 0;
    }
}

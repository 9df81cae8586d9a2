/*
 * Holds the values of one found message so the search screens can show it. It has only getters and
 * setters, with no checks or logic. There is no constructor that sets fields, so each field is
 * null or 0 until its setter runs.
 */
package com.welbefen.kit.mail.k9.search;

/**
 * One message found by the mail search, as read from the local store.
 */
public class SearchResult {
    private String account_uuid;
    /**
     * With attachment_count, a count of 0 cannot be told apart from a count never set.
     */
    private int thread_count;
    private String preview;
    private long folder_id;
    private int attachment_count;
    /**
     * Kept as an int, with no range enforced; the class stores whatever value the reader passes.
     */
    private int answer;
    private int read;
    private String cc_list;
    private String to_list;
    private String sender_list;
    /**
     * The field is named data but holds the date that getData documents.
     */
    private long data;
    private String subject;
    private String uid;
    /**
     * A single name field, set independently of attachment_count.
     */
    private String attachment_name;

    public String getAccount_uuid() {
        return account_uuid;
    }

    public void setAccount_uuid(String account_uuid) {
        this.account_uuid = account_uuid;
    }

    public int getThread_count() {
        return thread_count;
    }

    public void setThread_count(int thread_count) {
        this.thread_count = thread_count;
    }

    public String getPreview() {
        return preview;
    }

    public void setPreview(String preview) {
        this.preview = preview;
    }

    public long getFolder_id() {
        return folder_id;
    }

    public void setFolder_id(long folder_id) {
        this.folder_id = folder_id;
    }

    public int getAttachment_count() {
        return attachment_count;
    }

    public void setAttachment_count(int attachment_count) {
        this.attachment_count = attachment_count;
    }

    public int getAnswer() {
        return answer;
    }

    public void setAnswer(int answer) {
        this.answer = answer;
    }

    public int getRead() {
        return read;
    }

    public void setRead(int read) {
        this.read = read;
    }

    public String getCc_list() {
        return cc_list;
    }

    public void setCc_list(String cc_list) {
        this.cc_list = cc_list;
    }

    public String getTo_list() {
        return to_list;
    }

    public void setTo_list(String to_list) {
        this.to_list = to_list;
    }

    public String getSender_list() {
        return sender_list;
    }

    public void setSender_list(String sender_list) {
        this.sender_list = sender_list;
    }

    /**
     * The message date in milliseconds.
     */
    public long getData() {
        return data;
    }

    public void setData(long data) {
        this.data = data;
    }

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getAttachment_name() {
        return attachment_name;
    }

    public void setAttachment_name(String attachment_name) {
        this.attachment_name = attachment_name;
    }
}

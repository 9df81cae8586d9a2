/*
 * Holds one owner record of a conversation's public account: identity, display, ordering, catalog
 * and follow fields, each set through a plain setter. The stored avatar path is kept raw.
 * getAvatar_url turns it into a full address on read by putting the server host from the kit
 * configuration in front of it, while getAvatar_urlForDB hands back the raw value for storage.
 * Instances are Serializable and Cloneable, and clone gives a field-by-field copy.
 */
package com.welbefen.kit.internal.common.bean.im;

import com.welbefen.kit.MXKit;

import java.io.File;
import java.io.Serializable;

public class ConversationOCUOwner implements Serializable, Cloneable {

    /**
     * Fixed so that serialized instances stay readable across builds as long as the field layout
     * stays compatible.
     */
    private static final long serialVersionUID = -8578771957672718652L;

    private int id;

    private int current_user_id;

    private int public_person_id;

    private String person_name;

    private int role_code;

    private String avatar_url;

    private String ocuID;

    private String signature;

    private String displayOrder;

    private String ocuType;

    private int top_display_order;

    private int catalog_id;

    private boolean catalog_notify;


    private boolean following;

    private boolean placeHolder;

    private boolean followed_by_current;



    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getCurrent_user_id() {
        return current_user_id;
    }

    public void setCurrent_user_id(int current_user_id) {
        this.current_user_id = current_user_id;
    }

    public int getPublic_person_id() {
        return public_person_id;
    }

    public void setPublic_person_id(int public_person_id) {
        this.public_person_id = public_person_id;
    }

    public String getPerson_name() {
        return person_name;
    }

    public void setPerson_name(String person_name) {
        this.person_name = person_name;
    }

    public int getRole_code() {
        return role_code;
    }

    public void setRole_code(int role_code) {
        this.role_code = role_code;
    }

    /**
     * Builds the full avatar address from the stored relative path. A null or empty path gives
     * null. Otherwise the server host goes in front, and File.separator is inserted only when the
     * path does not already start with it. For a stored img/a.png the result is host, separator,
     * img/a.png. For a path that already starts with the separator, the result is host plus that
     * path, so the separator is never doubled.
     */
    public String getAvatar_url() {
        if ((avatar_url != null) && !"".equals(avatar_url)) {
            if (!avatar_url.startsWith(File.separator)) {
                return MXKit.getInstance().getKitConfiguration().getServerHost() + File.separator + avatar_url;
            } else {
                return MXKit.getInstance().getKitConfiguration().getServerHost() + avatar_url;
            }
        }
        return null;
    }

    public void setAvatar_url(String avatar_url) {
        this.avatar_url = avatar_url;
    }

    /**
     * Returns the stored value untouched, without the host prefix, so saving it and later passing
     * it back to setAvatar_url does not add the host twice.
     */
    public String getAvatar_urlForDB() {
        return avatar_url;
    }

    public String getOcuID() {
        return ocuID;
    }

    public void setOcuID(String ocuID) {
        this.ocuID = ocuID;
    }

    public String getSignature() {
        return signature;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }

    public String getDisplayOrder() {
        return displayOrder;
    }

    public void setDisplayOrder(String displayOrder) {
        this.displayOrder = displayOrder;
    }

    public String getOcuType() {
        return ocuType;
    }

    public void setOcuType(String ocuType) {
        this.ocuType = ocuType;
    }

    public int getTop_display_order() {
        return top_display_order;
    }

    public void setTop_display_order(int top_display_order) {
        this.top_display_order = top_display_order;
    }

    public int getCatalog_id() {
        return catalog_id;
    }

    public void setCatalog_id(int catalog_id) {
        this.catalog_id = catalog_id;
    }

    public boolean isCatalog_notify() {
        return catalog_notify;
    }

    public void setCatalog_notify(boolean catalog_notify) {
        this.catalog_notify = catalog_notify;
    }


    /**
     * super.clone copies every field shallowly. Since all fields are primitives or Strings, the
     * copy shares nothing that can be changed in place.
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    public boolean isFollowing() {
        return following;
    }

    public void setFollowing(boolean following) {
        this.following = following;
    }

    public void setPlaceHolder(boolean placeHolder) {
        this.placeHolder = placeHolder;
    }

    public boolean isPlaceHolder() {
        return placeHolder;
    }

    public boolean isFollowed_by_current() {
        return followed_by_current;
    }

    public void setFollowed_by_current(boolean followed_by_current) {
        this.followed_by_current = followed_by_current;
    }
}

/*
 * Serializable bean for one domain record: id, name and description, type, custom and serial
 * numbers, network and parent ids, photo address, timestamps as text, and two flags. The accessors
 * store and return values unchanged. The one exception to plain defaults is domainCanJoined, which
 * starts true while can_exit starts false.
 */
package com.welbefen.kit.internal.common.bean;

import java.io.Serializable;

public class Domain implements Serializable {

    private static final long serialVersionUID = 1L;

    private int id;
    private String name;
    private String description;
    private String domain_type;
    /**
     * Strings, so leading zeros and non-digit characters in these numbers are kept.
     */
    private String custom_number;
    private String serial_number;
    private int network_id;
    /**
     * An int, so it reads 0 until set; this class gives 0 no meaning of its own.
     */
    private int parent_id;
    private String photo_url;
    private String created_at;
    /**
     * Kept as text, like created_at; no date parsing or ordering happens here.
     */
    private String updated_at;
    /**
     * Reads false until setCan_exit(true) is called.
     */
    private boolean can_exit;
    /**
     * The only field with an initializer, so a new object reads true until
     * setDomainCanJoined(false); a deserialized copy takes the stored value instead of running
     * this initializer.
     */
    private boolean domainCanJoined = true;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getDomain_type() {
        return domain_type;
    }

    public void setDomain_type(String domain_type) {
        this.domain_type = domain_type;
    }

    public String getCustom_number() {
        return custom_number;
    }

    public void setCustom_number(String custom_number) {
        this.custom_number = custom_number;
    }

    public String getSerial_number() {
        return serial_number;
    }

    public void setSerial_number(String serial_number) {
        this.serial_number = serial_number;
    }

    public int getNetwork_id() {
        return network_id;
    }

    public void setNetwork_id(int network_id) {
        this.network_id = network_id;
    }

    public int getParent_id() {
        return parent_id;
    }

    public void setParent_id(int parent_id) {
        this.parent_id = parent_id;
    }

    public String getPhoto_url() {
        return photo_url;
    }

    public void setPhoto_url(String photo_url) {
        this.photo_url = photo_url;
    }

    public String getCreated_at() {
        return created_at;
    }

    public void setCreated_at(String created_at) {
        this.created_at = created_at;
    }

    public String getUpdated_at() {
        return updated_at;
    }

    public void setUpdated_at(String updated_at) {
        this.updated_at = updated_at;
    }

    public boolean isCan_exit() {
        return can_exit;
    }

    public void setCan_exit(boolean can_exit) {
        this.can_exit = can_exit;
    }

    public boolean isDomainCanJoined() {
        return domainCanJoined;
    }

    public void setDomainCanJoined(boolean domainCanJoined) {
        this.domainCanJoined = domainCanJoined;
    }

}

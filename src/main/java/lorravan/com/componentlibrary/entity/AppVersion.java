/*
 * Serializable description of an app version: ids, version number and name, file location and
 * size, hash, package names, flags and a list of AppVersionConfig entries. Most accessors are
 * plain, but a few change values. setLocalName and setFile_location trim their argument, and
 * getApp_filesize returns the size as text with a "kb" suffix. getAppVersionConfigArrayList
 * creates an empty list on first access, so callers can add to it without a null check.
 */
package lorravan.com.componentlibrary.entity;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * ArrayList serializes its elements, so AppVersionConfig must be serializable for an instance with
 * a non-empty list to serialize.
 */
public class AppVersion implements Serializable {
    private long app_filesize;
    private long app_id;
    private long app_version_id;
    private String file_location;
    private String hash_code;
    private int mustupdated;
    private String package_main;
    private String package_name;
    private int status_flag;
    private String version_desc;
    private String version_name;
    private long version_number;
    private int version_type;
    private String localName;
    private String suffix;
    private ArrayList<AppVersionConfig> appVersionConfigArrayList;

    public String getLocalName() {
        return localName;
    }

    public void setLocalName(String localName) {
        // trim is called on the argument, so passing null throws a NullPointerException instead of
        // clearing the field.
        this.localName = localName.trim();
    }

    public String getSuffix() {
        return suffix;
    }

    public void setSuffix(String suffix) {
        this.suffix = suffix;
    }


    public ArrayList<AppVersionConfig> getAppVersionConfigArrayList() {
        // The list created here is stored in the field, so later calls return the same list and
        // additions made through it persist.
        if(appVersionConfigArrayList==null){
            appVersionConfigArrayList = new ArrayList<>();
        }
        return appVersionConfigArrayList;
    }

    public void setAppVersionConfigArrayList(ArrayList<AppVersionConfig> appVersionConfigArrayList) {
        this.appVersionConfigArrayList = appVersionConfigArrayList;
    }

    public int getMustupdated() {
        return mustupdated;
    }

    public int getStatus_flag() {
        return status_flag;
    }

    public int getVersion_type() {
        return version_type;
    }

    public String getApp_filesize() {
        // Returns text, not a number: a size of 2048 gives "2048kb", and no getter returns the raw
        // long.
        return this.app_filesize + "kb";
    }

    public long getApp_id() {
        return this.app_id;
    }

    public long getApp_version_id() {
        return this.app_version_id;
    }

    public long getVersion_number() {
        return this.version_number;
    }

    public String getFile_location() {
        return this.file_location;
    }

    public String getHash_code() {
        return this.hash_code;
    }

    public String getPackage_main() {
        return this.package_main;
    }

    public String getPackage_name() {
        return this.package_name;
    }

    public String getVersion_desc() {
        return this.version_desc;
    }

    public String getVersion_name() {
        return this.version_name;
    }

    public void setApp_filesize(long app_filesize) {
        this.app_filesize = app_filesize;
    }

    public void setApp_id(long app_id) {
        this.app_id = app_id;
    }

    public void setApp_version_id(long app_version_id) {
        this.app_version_id = app_version_id;
    }

    public void setFile_location(String file_location) {
        // Same trim as setLocalName: surrounding spaces are removed, and null throws.
        this.file_location = file_location.trim();
    }

    public void setHash_code(String hash_code) {
        this.hash_code = hash_code;
    }

    public void setMustupdated(int mustupdated) {
        this.mustupdated = mustupdated;
    }

    public void setPackage_main(String package_main) {
        this.package_main = package_main;
    }

    public void setPackage_name(String package_name) {
        this.package_name = package_name;
    }

    public void setStatus_flag(int status_flag) {
        this.status_flag = status_flag;
    }

    public void setVersion_desc(String version_desc) {
        this.version_desc = version_desc;
    }

    public void setVersion_name(String version_name) {
        this.version_name = version_name;
    }

    public void setVersion_number(long version_number) {
        this.version_number = version_number;
    }

    public void setVersion_type(int version_type) {
        this.version_type = version_type;
    }

}

/*
 * Describes one client release: the download URL, environment type, update and reset flags, and
 * version number as public fields. The name and description are set through setters.
 */
package lorravan.com.componentlibrary.entity;

/**
 * The client version row of table appclient_version.
 */
public class AppclientVersion {

    public String downloadUrl;
    public int envType;
    public int mustupdated;
    public int resetClient;
    /**
     * An int, so two releases compare numerically rather than as text.
     */
    public int versionNo;
    private String version_name;
    private String update_desc;

    public void setVersion_name(String version_name) {
        this.version_name = version_name;
    }

    public void setUpdate_desc(String update_desc) {
        this.update_desc = update_desc;
    }
}

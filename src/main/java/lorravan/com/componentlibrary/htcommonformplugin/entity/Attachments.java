/*
 * Describes one form attachment through public fields with matching getters and setters: the
 * control's formkey, the file id used for download, the title, file type, size, an encryption flag
 * and a time string.
 */
package lorravan.com.componentlibrary.htcommonformplugin.entity;

public class Attachments {
    public String attachment_tab_formkey;//控件formkey
    public String attachment_id;//文件ID,用于下载
    public String attachment_title;
    public String attachment_filetype;
    /**
     * Held as a double, so fractional sizes pass through; no unit is fixed in this class.
     */
    public double attachment_filesize;

    public String getAttachment_tab_formkey() {
        return attachment_tab_formkey;
    }

    public void setAttachment_tab_formkey(String attachment_tab_formkey) {
        this.attachment_tab_formkey = attachment_tab_formkey;
    }

    /**
     * Declared among the accessors; because it is public, it can be set directly as well as
     * through setAttachment_encrypt, and it reads false until set.
     */
    public boolean attachment_encrypt;

    public String getAttachment_id() {
        return attachment_id;
    }

    public void setAttachment_id(String attachment_id) {
        this.attachment_id = attachment_id;
    }

    public String getAttachment_title() {
        return attachment_title;
    }

    public void setAttachment_title(String attachment_title) {
        this.attachment_title = attachment_title;
    }

    public String getAttachment_filetype() {
        return attachment_filetype;
    }

    public void setAttachment_filetype(String attachment_filetype) {
        this.attachment_filetype = attachment_filetype;
    }

    public double getAttachment_filesize() {
        return attachment_filesize;
    }

    public void setAttachment_filesize(double attachment_filesize) {
        this.attachment_filesize = attachment_filesize;
    }

    public boolean isAttachment_encrypt() {
        return attachment_encrypt;
    }

    public void setAttachment_encrypt(boolean attachment_encrypt) {
        this.attachment_encrypt = attachment_encrypt;
    }

    /**
     * The time is kept as text, so this class does no date parsing or format check.
     */
    public String attachment_time;

    public String getAttachment_time() {
        return attachment_time;
    }

    public void setAttachment_time(String attachment_time) {
        this.attachment_time = attachment_time;
    }
}

/*
 * Holds one attachment of a workflow document: id, title, type, size, view type, preview URL and
 * extra info. The fields are public and there are getters but no setters, so values arrive by
 * direct field assignment.
 */
package lorravan.com.componentlibrary.entity;

import java.io.Serializable;

/**
 * One attachment of a workflow document.
 */
public class AttachmentInfo implements Serializable {

    public String attachmentID;
    public String attachmentTitle;
    public String attachmentType;
    /**
     * A double, so fractional sizes keep their decimals.
     */
    public double attachmentSize;
    public String attachmentViewType;
    public String attachmentPreViewUrl;
    public String otherInfo;

    public String getAttachmentID() {
        return attachmentID;
    }

    public String getAttachmentTitle() {
        return attachmentTitle;
    }

    public String getAttachmentType() {
        return attachmentType;
    }

    public double getAttachmentSize() {
        return attachmentSize;
    }

    public String getAttachmentViewType() {
        return attachmentViewType;
    }

    public String getAttachmentPreViewUrl() {
        return attachmentPreViewUrl;
    }

    public String getOtherInfo() {
        return otherInfo;
    }
}

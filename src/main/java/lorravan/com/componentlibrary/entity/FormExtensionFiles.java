package lorravan.com.componentlibrary.entity;

import java.io.Serializable;

/**
 * A picture, sound or video attached to a form field (table form_extension_files).
 */
public class FormExtensionFiles implements Serializable {

    public int ID;
    public String dataId;
    public String formId;
    public String fieldId;
    public String fileId;
    public String file_path;
    public int status_flag;

    public int getID() {
        return ID;
    }

    public String getFileId() {
        return fileId;
    }
}

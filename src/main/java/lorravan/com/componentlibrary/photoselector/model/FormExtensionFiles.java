/*
 * Serializable record of one attached file, with public fields named after its table columns. Only
 * ID and file_id have getters; every other field is read and written directly.
 */
package lorravan.com.componentlibrary.photoselector.model;

import java.io.Serializable;

/**
 * A picture, sound or video attached to a common-form field (table form_extension_files).
 */
public class FormExtensionFiles implements Serializable {

    public int ID;
    public String data_id;
    public String form_id;
    public String user_id;
    public String app_id;
    public String subsystemid;
    public String other_id;
    public String field_id;
    public String ext_field_type;
    public String file_id;
    public String file_path;
    public int status_flag;

    public int getID() {
        return ID;
    }

    public String getFile_id() {
        return file_id;
    }
}

/*
 * Save request that pairs form, app, document and user identifiers with the edited fields.
 */
package lorravan.com.componentlibrary.entity.bigfileentity;

import java.util.List;

public class SaveBigFileExtFields {
    /**
     * subsystemid and id start as empty strings, not null.
     */
    public String subsystemid="";
    public String formId;
    public String appId;
    public String docId;
    public String userId;
    public String id="";
    public List<SaveBigFileEditFieldsList> editFields;

}

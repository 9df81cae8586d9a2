package lorravan.com.componentlibrary.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A workflow document as the server describes it (DocResultInfo.getResult): its tabs, actions,
 * attachments, the flow it runs in, and the fields edited so far.
 */
public class DocInfoDes implements Serializable {

    public ArrayList<InfoTab> TabItems;
    public String DocID;
    public String DocType;
    public String Kind;
    public String FlowId;
    public String FlowName;
    public String CurrentNodeID;
    public String CurrentTrackId;
    public String DocAttachmentID;
    public String DocviewUrl;
    public ArrayList<ActionInfo> ListActionInfo;
    public ArrayList<AttachmentInfo> ListAttInfo;
    public List<EditField> EditFields;

    public ArrayList<InfoTab> getTabItems() {
        return TabItems;
    }

    public String getDocID() {
        return DocID;
    }

    public void setDocType(String docType) {
        DocType = docType;
    }

    public void setKind(String kind) {
        Kind = kind;
    }

    public String getFlowId() {
        return FlowId;
    }

    public String getFlowName() {
        return FlowName;
    }

    public String getCurrentNodeID() {
        return CurrentNodeID;
    }

    public String getCurrentTrackId() {
        return CurrentTrackId;
    }

    public String getDocAttachmentID() {
        return DocAttachmentID;
    }

    public String getDocviewUrl() {
        return DocviewUrl;
    }

    public ArrayList<ActionInfo> getListActionInfo() {
        return ListActionInfo;
    }

    public ArrayList<AttachmentInfo> getListAttInfo() {
        return ListAttInfo;
    }

    public List<EditField> getEditFields() {
        return EditFields;
    }

    public void setEditFields(List<EditField> editFields) {
        EditFields = editFields;
    }

    /**
     * Keeps the edited fields of the tab whose data record is dataId: fields that carry no data
     * id yet get this one.
     */
    public void setEditFields(List<EditField> editFields, String dataId) {
        if (editFields != null && dataId != null && dataId.length() > 0) {
            for (EditField field : editFields) {
                if (field.getDataId() == null || field.getDataId().length() == 0) {
                    field.setDataId(dataId);
                }
            }
        }
        EditFields = editFields;
    }

    /**
     * Replaces the edited fields with a list merged elsewhere, as it is.
     */
    public void setEditFields2(List<EditField> editFields) {
        EditFields = editFields;
    }
}

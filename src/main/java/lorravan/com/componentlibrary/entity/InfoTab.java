package lorravan.com.componentlibrary.entity;

import java.io.Serializable;

/**
 * One tab of a document or form: its name and type (1 form, 2 text, 3 attachments, …), its
 * layout style, the form and data record it edits, its event and its regions of fields.
 */
public class InfoTab implements Serializable {

    public String tabName;
    public int tabType;
    public int tabStyle;
    public String formKey;
    public String dataId;
    public String flowId;
    public FormEvent tabEvent;
    public InfoRegion[] regions;
}

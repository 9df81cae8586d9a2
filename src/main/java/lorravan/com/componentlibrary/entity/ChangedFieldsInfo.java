package lorravan.com.componentlibrary.entity;

import java.util.List;

/**
 * A field changed by a form event, or a dictionary given for a field: its key, new value and
 * choices, the default choice, and whether it is editable (1) and hidden (non-zero).
 */
public class ChangedFieldsInfo {

    public String fieldKey;
    public String fieldValue;
    public List<FieldItem.dic> dics;
    public int defaultDicIndex;
    public int editable;
    public int hiden;

    public String getFieldKey() {
        return fieldKey;
    }

    public void setFieldKey(String fieldKey) {
        this.fieldKey = fieldKey;
    }

    public String getFieldValue() {
        return fieldValue;
    }

    public void setFieldValue(String fieldValue) {
        this.fieldValue = fieldValue;
    }

    public List<FieldItem.dic> getDics() {
        return dics;
    }

    public int getDefaultDicIndex() {
        return defaultDicIndex;
    }

    public int getEditable() {
        return editable;
    }

    public int getHiden() {
        return hiden;
    }
}

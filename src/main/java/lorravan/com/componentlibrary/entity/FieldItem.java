package lorravan.com.componentlibrary.entity;

import java.io.Serializable;
import java.util.List;

/**
 * One field of a dynamic form region (InfoRegion.getFieldItems): what it shows, how it is entered
 * (input code) and its mode: "1" editable, "10" read only, "100" hidden.
 */
public class FieldItem implements Serializable {

    public String key;
    public String name;
    public String value = "";
    public String mode;
    public String input;
    public String align;
    public String fieldId;
    public String formKey;
    public String dataId;
    public String splitString;
    public String beforeValueString;
    public String endValueString;
    public int backColor;
    public int nameFontColor;
    public int valueFontColor;
    public int percent;
    public int maxLength;
    public int isExt;
    public int isSplitWithLine;
    public boolean mustInput;
    public boolean nameRN;
    public boolean nameVisible;
    public FormEvent ajaxEvent;
    public List<dic> Dics;
    public List<opintion> opintions;
    public List<sign> signs;
    /** The mode a field had before setVisibale(false) hid it. */
    private String shownMode;

    /** One choice of the field's dictionary. */
    public static class dic implements Serializable {
        public String id;
        public String name;
        public String value;
    }

    /** One opinion already given in the field. */
    public static class opintion implements Serializable {
        public String UserID;
        public String LoginName;
        public String userName;
        public String opinionText;
        public String saveTime;
    }

    /** One signature given in the field: signType "1" a picture url, "2" a base64 picture. */
    public static class sign implements Serializable {
        public String userId;
        public String loginName;
        public String userName;
        public String signType;
        public String signPic;
        public String signPicUrl;
        public String saveTime;
    }

    public String getKey() {
        return key;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getMode() {
        return mode;
    }

    public void setMode(String mode) {
        this.mode = mode;
    }

    public String getInput() {
        return input;
    }

    public String getAlign() {
        return align;
    }

    public String getFieldId() {
        return fieldId;
    }

    public String getFormKey() {
        return formKey;
    }

    public String getDataId() {
        return dataId;
    }

    public void setDataId(String dataId) {
        this.dataId = dataId;
    }

    public String getSplitString() {
        return splitString;
    }

    public String getBeforeValueString() {
        return beforeValueString;
    }

    public String getEndValueString() {
        return endValueString;
    }

    public int getBackColor() {
        return backColor;
    }

    public int getNameFontColor() {
        return nameFontColor;
    }

    public int getValueFontColor() {
        return valueFontColor;
    }

    public int getPercent() {
        return percent;
    }

    public int getMaxLength() {
        return maxLength;
    }

    public boolean isExtBoolean() {
        return isExt == 1;
    }

    public void setIsExt(int isExt) {
        this.isExt = isExt;
    }

    public int isSplitWithLine() {
        return isSplitWithLine;
    }

    public void setIsSplitWithLine(int isSplitWithLine) {
        this.isSplitWithLine = isSplitWithLine;
    }

    public boolean isMustInput() {
        return mustInput;
    }

    public void setMustInput(boolean mustInput) {
        this.mustInput = mustInput;
    }

    public boolean isNameRN() {
        return nameRN;
    }

    public boolean isNameVisible() {
        return nameVisible;
    }

    public FormEvent getAjaxEvent() {
        return ajaxEvent;
    }

    public void setDics(List<dic> dics) {
        Dics = dics;
    }

    /**
     * Applies a changed "editable" flag from the server: 1 makes the field editable (mode "1"),
     * anything else read only (mode "10"). A hidden field stays hidden.
     */
    public void setEditable(int editable) {
        if (!"100".equals(mode)) {
            mode = editable == 1 ? "1" : "10";
        }
    }

    /**
     * Hides the field (mode "100") or shows it again in the mode it had before.
     */
    public void setVisibale(boolean visibale) {
        if (!visibale && !"100".equals(mode)) {
            shownMode = mode;
            mode = "100";
        } else if (visibale && "100".equals(mode)) {
            mode = shownMode != null ? shownMode : "1";
        }
    }
}

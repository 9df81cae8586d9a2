/*
 * Holds one editable-field record for a brief as key, value, mode, input, extension marker and
 * form key, tied to a brief by a numeric bfId. The class only stores and returns its values.
 */
package lorravan.com.brief.enity;

public class BriefEditFields {

    /**
     * Numeric, matching Briefing.bfId but not the String bfId in BriefCaoGaoRoot.
     */
    private long bfId;
    private String value;
    private String key;
    private String mode;
    private String input;
    /**
     * Stored as a String rather than a boolean, so callers compare it as text.
     */
    private String isExt;
    private String formKey;

    public void setBfId(long bfId) {
        this.bfId = bfId;
    }

    public long getBfId() {
        return bfId;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getKey() {
        return key;
    }

    public void setMode(String mode) {
        this.mode = mode;
    }

    public String getMode() {
        return mode;
    }

    public void setInput(String input) {
        this.input = input;
    }

    public String getInput() {
        return input;
    }

    public void setIsExt(String isExt) {
        this.isExt = isExt;
    }

    public String getIsExt() {
        return isExt;
    }

    public void setFormKey(String formKey) {
        this.formKey = formKey;
    }

    public String getFormKey() {
        return formKey;
    }
}

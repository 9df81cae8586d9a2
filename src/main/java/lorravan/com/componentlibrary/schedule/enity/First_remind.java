/*
 * Holds one name, text and int value triple with plain accessors. ScheduleDicResult keeps a list
 * of these under first_remind.
 */
package lorravan.com.componentlibrary.schedule.enity;

public class First_remind {

    private String fieldName;
    private String fieldText;
    /**
     * Defaults to 0 until setFieldValue runs; both Strings default to null.
     */
    private int fieldValue;

    public void setFieldName(String fieldName) {
        this.fieldName = fieldName;
    }

    public String getFieldName() {
        return fieldName;
    }


    public void setFieldValue(int fieldValue) {
        this.fieldValue = fieldValue;
    }

    public int getFieldValue() {
        return fieldValue;
    }


    public void setFieldText(String fieldText) {
        this.fieldText = fieldText;
    }

    public String getFieldText() {
        return fieldText;
    }

}

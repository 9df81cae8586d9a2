/*
 * Holds one name, text and int value triple, with the same shape as Classfy and the other entry
 * classes. ScheduleDicResult keeps a list of these under confirm_flag.
 */
package lorravan.com.componentlibrary.schedule.enity;

public class Confirm_flag {

    private String fieldName;
    private String fieldText;
    /**
     * Left at 0 until set, so an unset entry cannot be told apart from one whose value is really
     * 0.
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

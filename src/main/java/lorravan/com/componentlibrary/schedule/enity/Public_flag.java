/*
 * Holds one name, text and int value triple with plain accessors. ScheduleDicResult keeps a list
 * of these under public_flag.
 */
package lorravan.com.componentlibrary.schedule.enity;

public class Public_flag {

    private String fieldName;
    private String fieldText;
    /**
     * Stays 0 until set, so an entry that was never filled still reports value 0.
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

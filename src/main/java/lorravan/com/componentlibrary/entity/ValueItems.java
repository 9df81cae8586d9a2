/*
 * Pairs an int Value with a string DataValue through getters and setters; an unset Value reads 0.
 */
package lorravan.com.componentlibrary.entity;

public class ValueItems {
   int Value;
    public int getValue() {
        return Value;
    }
    public void setValue(int value) {
        Value = value;
    }
  String DataValue;
    public String getDataValue() {
        return DataValue;
    }
    public void setDataValue(String dataValue) {
        DataValue = dataValue;
    }
}

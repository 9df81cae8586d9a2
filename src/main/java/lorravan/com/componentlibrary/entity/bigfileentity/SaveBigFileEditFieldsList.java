/*
 * Data holder for one edited extension field, with every value kept as a public string.
 */
package lorravan.com.componentlibrary.entity.bigfileentity;

public class SaveBigFileEditFieldsList {

    public String uniqueId;  //唯一标识
    public String key;
    public String value;
    public String extFieldType;
    public String fieldFileCount;
    public String dataId;
    public String fieldId;
}

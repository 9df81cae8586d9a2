/*
 * Describes one editable form field as a serializable bean: its identity (key, fieldId, formKey,
 * dataId), display mode, input type, and a value with its description. A live display object can
 * be attached through ShowView. That field is transient and clone clears it, so both Java
 * serialization and copies carry only data. The mode and formKey setters turn null into an empty
 * string, which keeps both fields non-null through the setters. The other setters store null
 * exactly as given.
 */
package lorravan.com.componentlibrary.entity;

import java.io.Serializable;

public class EditField implements Serializable, Cloneable {
   /**
    * With an explicit serialVersionUID, Java serialization does not derive one from the class
    * shape; changing this number makes previously written instances unreadable.
    */
   private static final long serialVersionUID = 111111L;
   /** 唯一键值**/

   private String key;

   /** 可见性 */
   private String mode = "";

   /** 验证信息 */
   private String sign;
   /** 输入类型*/
   private String input;
   /** 字段Id **/
   private String fieldId = "";
   /** 内容*/
   private String value;
   /** value对应的文本描述*/
   private String valueDesc;
   /** 扩展字段*/
   private String extFieldType = "";
   /** 这个字段所属的FormKey */
   private String formKey = "";
   /** 数据ID */
   private String dataId;
   /** 字段类别 */
   private int isExt;

   /** 显示控件，不参与序列化 **/
   public transient Object ShowView;
   
   /** 临时显示值 **/
   public String tempValue = "";
   
   private String NameDesc;

   public String getFieldId() {
      return fieldId;
   }

   public void setFieldId(String fieldId) {
      this.fieldId = fieldId;
   }

   public String getExtFieldType() {
      return extFieldType;
   }

   public void setExtFieldType(String extFieldType) {
      this.extFieldType = extFieldType;
   }

   public String getKey() {
      return key;
   }

   public void setKey(String key) {
      this.key = key;
   }

   public String getMode() {
      return mode;
   }

   public void setMode(String mode) {
      // Null becomes "", so a caller can compare mode with equals without checking for null first.
      this.mode = mode == null ? "" : mode;
   }

   public String getSign() {
      return sign;
   }

   public void setSign(String sign) {
      this.sign = sign;
   }
   
   public String getInput() {
      return input;
   }

   public void setInput(String input) {
      this.input = input;
   }

   public String getValue() {
      return value;
   }

   public void setValue(String value) {
      this.value = value;
   }
   
   public String getValueDesc() {
      return valueDesc;
   }

   public void setValueDesc(String valueDesc) {
      this.valueDesc = valueDesc;
   }

   public String getFormKey() {
      return formKey;
   }

   public void setFormKey(String formKey) {
      // Same null-to-empty rule as setMode. setFieldId and setExtFieldType have no such rule, so
      // those fields can become null despite their "" defaults.
      this.formKey = formKey == null ? "" : formKey;
   }

   public String getDataId() {
      return dataId;
   }

   public void setDataId(String dataId) {
      this.dataId = dataId;
   }
   
   public int getIsExt() {
      return isExt;
   }

   public void setIsExt(int isExt) {
      this.isExt = isExt;
   }

   public String getNameDesc() {
      return NameDesc;
   }

   public void setNameDesc(String nameDesc) {
      this.NameDesc = nameDesc;
   }
   
   public Object getShowView() {
      return ShowView;
   }

   /**
    * Accepts any object. Because the field is transient, Java serialization drops it and it reads
    * back as null.
    */
   public void setShowView(Object showView) {
      this.ShowView = showView;
   }

   /**
    * Object.clone makes a shallow copy, so every String field is shared, which is harmless because
    * Strings are immutable. ShowView is then reset to null on the copy, so the copy starts with no
    * attached view. Because the class implements Cloneable, super.clone does not throw here.
    */
   @Override
   public EditField clone() throws CloneNotSupportedException {
      EditField ef = (EditField) super.clone();
      ef.setShowView(null);
      return ef;
   }
   
   /**
    * The output includes ShowView through that object's own toString. It leaves out valueDesc and
    * extFieldType.
    */
   @Override
public String toString() {
	return "EditField{" +
			"key='" + key + '\'' +
			", mode='" + mode + '\'' +
			", sign='" + sign + '\'' +
			", input='" + input + '\'' +
			", fieldId='" + fieldId + '\'' +
			", value='" + value + '\'' +
			", formKey='" + formKey + '\'' +
			", dataId='" + dataId + '\'' +
			", tempValue='" + tempValue + '\'' +
			", isExt=" + isExt +
			", NameDesc='" + NameDesc + '\'' +
			", ShowView=" + ShowView +
			'}';
}
}

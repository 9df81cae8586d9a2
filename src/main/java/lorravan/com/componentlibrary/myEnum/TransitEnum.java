/*
 * Links string codes to a ChooseWay mode and to the constant itself. Both lookups are instance
 * methods that scan all constants, so any constant can serve as receiver and the result does not
 * depend on which one.
 */
package lorravan.com.componentlibrary.myEnum;

/**
 *    传值枚举
 */
public enum TransitEnum {
    /**人员id人示*/
    PEOPLE_REQUEST_ID(ChooseWay.MORE_CHOOSE,"611"),
    /**人员姓名*/
    PEOPLE_REQUEST_NAME(ChooseWay.MORE_CHOOSE,"612"),
    /**人员loginName*/
    PEOPLE_REQUEST_LOGIN_NAME(ChooseWay.MORE_CHOOSE,"613"),
    /**部门名称*/
    DEPARTMENT_REQUEST_NAME(ChooseWay.MORE_CHOOSE,"911"),
    /**部门ID/群id*/
    DEPARTMENT_REQUEST_ID(ChooseWay.MORE_CHOOSE,"912"),
     /**组织架构取的网点id*/
     ORGANIZATION(ChooseWay.SINGLE_CHOOSE,"1001");
     private Enum value;
     private String code;
     TransitEnum(Enum value,String code){
           this.value=value;
           this.code=code;
     }

    /**
     * "1001" gives SINGLE_CHOOSE and "611" gives MORE_CHOOSE; an unknown or null code gives null.
     */
    public Enum getValue(String s) {
        TransitEnum[] transitEnums = TransitEnum.values();
        for(TransitEnum value1:transitEnums){
            if(value1.code.equals(s)){
                return value1.value;
            }
        }
        return  null;
    }

     /**
      * Returns the constant typed as Enum, so callers cast it to TransitEnum.
      */
     public Enum getTransitEnum(String s){
          TransitEnum[] transitEnums = TransitEnum.values();
          for(TransitEnum value1:transitEnums){
               if(value1.code.equals(s)){
                    return value1;
               }
          }
          return  null;
     }
}

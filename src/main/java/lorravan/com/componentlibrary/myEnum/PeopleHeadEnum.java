/*
 * Maps an integer to one of three head display choices.
 */
package lorravan.com.componentlibrary.myEnum;

/**
 * 头像的枚举 姓 ，名，默认
 */
public enum PeopleHeadEnum {
    SURNAME(1),THENAME(2),DEFAULT(3);
    private int value;
    PeopleHeadEnum(int value){
        this.value=value;
    }
    /**
     * 获取显示人 头像的姓或名
     * @param isUserPicture 是否有头像
     */
    public static PeopleHeadEnum getHead(int isUserPicture){
            // Linear scan over the values; 2 gives THENAME, and anything other than 1, 2 or 3
            // gives null.
            PeopleHeadEnum[] peopleHeadEnums = PeopleHeadEnum.values();
            for(PeopleHeadEnum peopleHeadEnum:peopleHeadEnums){
                if (peopleHeadEnum.value==isUserPicture){
                    return peopleHeadEnum;
                }
            }
         return null;
    }

}

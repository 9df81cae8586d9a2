/*
 * Maps an integer code to a button style, falling back to BOTTOM.
 */
package lorravan.com.componentlibrary.myEnum;

/**
 * button 长时间长按枚举
 */
public enum BottomButtonSlyteEnum {
    /**长拉*/
    DRAG(1),
    /**短*/
    BOTTOM(0);
    int code;
    BottomButtonSlyteEnum(int code){
        this.code=code;
    }
    /**
     * 1 gives DRAG; 0 or any unknown code such as 5 gives BOTTOM, never null.
     */
    public static BottomButtonSlyteEnum getBottomButtonSlyteEnum(int code){
        for(BottomButtonSlyteEnum bbse:values()){
            if (code==bbse.code){
                return bbse;
            }
        }
        return BOTTOM;
    }
}

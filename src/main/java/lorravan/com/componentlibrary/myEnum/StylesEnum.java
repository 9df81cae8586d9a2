/*
 * Resolves a style number to the color value held by a constant.
 */
package lorravan.com.componentlibrary.myEnum;

/**
 *    风格的颜色
 */
public enum StylesEnum {
    /**通用*/
    GENERAL(1),
    /**红色*/
    RED(1),
    /**蓝色*/
    BLUE(1);
   public int color;
   StylesEnum(int color){
        this.color=color;
   }

    /**
     * Every constant holds 1, so each branch returns 1 whatever the input; unknown styles fall to
     * BLUE.
     */
    public static int getColor(int colorStyle){
        if(colorStyle==1){
            return GENERAL.color;
        }else if(colorStyle==2){
            return BLUE.color;
        }else if(colorStyle==3){
            return RED.color;
        }else {
            return BLUE.color;
        }


    }

}

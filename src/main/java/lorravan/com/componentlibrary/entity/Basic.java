package lorravan.com.componentlibrary.entity;

/**
 * A row of the multiple-choice list dialog: the choice and whether it is ticked.
 */
public class Basic {

    public boolean isCheck;
    public CheckForm checkForm;
}

package lorravan.com.componentlibrary.entity;

/**
 * Answer of saving the portal template.
 */
public class SaveTemplateRoot {

    private int code;

    public int getCode() {
        return code;
    }
}

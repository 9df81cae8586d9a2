package lorravan.com.componentlibrary.entity;

/**
 * Answer of schusers/certain (confirming a schedule).
 */
public class SchusersCertainResponseRoot {

    public String message;

    public String getMessage() {
        return message;
    }
}

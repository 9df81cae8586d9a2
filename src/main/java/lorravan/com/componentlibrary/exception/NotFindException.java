/*
 * Unchecked exception holding only a message, so callers need not declare or catch it.
 */
package lorravan.com.componentlibrary.exception;

public class NotFindException extends RuntimeException {

    private static final long serialVersionUID = 533854535537735837L;

    public NotFindException(String message) {
        super(message);
    }
}

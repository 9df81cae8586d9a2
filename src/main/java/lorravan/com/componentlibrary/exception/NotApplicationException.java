/*
 * Unchecked exception holding only a message, so callers need not declare or catch it.
 */
package lorravan.com.componentlibrary.exception;

public class NotApplicationException extends RuntimeException {

    private static final long serialVersionUID = 533854535537735838L;

    public NotApplicationException(String message) {
        super(message);
    }
}

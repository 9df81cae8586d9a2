/*
 * Unchecked exception for communication errors, with or without a message.
 */
package lorravan.com.componentlibrary.db;

public class CommunicationException extends RuntimeException {

	private static final long serialVersionUID = -5205214329431905205L;

	public CommunicationException() {
		super();
	}

	public CommunicationException(String msg) {
		super(msg);
	}
}

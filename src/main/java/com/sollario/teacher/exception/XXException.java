package com.sollario.teacher.exception;

/**
 * Checked exception of the XMPP layer (SmackImpl): login and roster failures, with the smack
 * exception as the cause where there is one.
 */
public class XXException extends Exception {
	private static final long serialVersionUID = 1L;

	public XXException(String message) {
		super(message);
	}

	public XXException(String message, Throwable cause) {
		super(message, cause);
	}
}

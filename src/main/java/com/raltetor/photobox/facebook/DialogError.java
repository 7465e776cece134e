/*
 * A Throwable that carries only a message; authorizeCallback passes it to DialogListener.onError
 * rather than throwing it.
 */
package com.raltetor.photobox.facebook;

/**
 * A sign-in that could not be completed (for example a network failure); the message says why.
 */
public class DialogError extends Throwable {

	private static final long serialVersionUID = 1L;

	public DialogError(String message) {
		super(message);
	}
}

/*
 * Carries the error message that Util.parseJson reads from a failed response, as a checked
 * throwable.
 */
package com.raltetor.photobox.facebook;

/**
 * An error answered by Facebook in a response body, with its message.
 */
public class FacebookError extends Throwable {

	private static final long serialVersionUID = 1L;

	public FacebookError(String message) {
		super(message);
	}
}

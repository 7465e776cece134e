package com.raltetor.photobox.facebook;

/**
 * An error answered by Facebook in a response body: its message, and the error type and code
 * when the body names them.
 */
public class FacebookError extends Throwable {

	private static final long serialVersionUID = 1L;

	private String mErrorType;
	private int mErrorCode = 0;

	public FacebookError(String message) {
		super(message);
	}

	public FacebookError(String message, String type, int code) {
		super(message);
		mErrorType = type;
		mErrorCode = code;
	}

	public String getErrorType() {
		return mErrorType;
	}

	public int getErrorCode() {
		return mErrorCode;
	}
}

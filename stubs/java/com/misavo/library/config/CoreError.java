package com.misavo.library.config;

/** Stand-in for the Misavo ad SDK, which no registry here serves: an error of the library's core, with its kind and a message. */
public class CoreError {
	private final CoreErrorCode mCode;
	private final String mMessage;

	public CoreError(CoreErrorCode code, String message) {
		mCode = code;
		mMessage = message;
	}

	@Override
	public String toString() {
		return mCode + ": " + mMessage;
	}
}

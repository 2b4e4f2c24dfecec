package com.misavo.library.config;

/** Stand-in for the Misavo ad SDK, which no registry here serves: the kinds of core error. */
public enum CoreErrorCode {
	LinearFileTimeout
}

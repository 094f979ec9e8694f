package com.facebook;

/**
 * Stand-in (stubs/) for Facebook sign-in: the states a Session reports.
 */
public enum SessionState {
	/**
	 * The SDK also has CREATED, OPENING and other states.
	 */
	OPENED, CLOSED_LOGIN_FAILED, CLOSED;

	public boolean isOpened() {
		return this == OPENED;
	}

	public boolean isClosed() {
		return this != OPENED;
	}
}

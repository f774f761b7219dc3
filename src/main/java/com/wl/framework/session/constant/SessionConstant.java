/*
 * Session attribute keys for the logged-in user and its version.
 */
package com.wl.framework.session.constant;

public interface SessionConstant {
	public static final String SESSION_LOGIN_USER_KEY = "loginUser";

	public static final String SESSION_LOGIN_USER_VERSION_KEY = "loginUserVersion";
}

/*
 * Keys under which NativeFrameworkParamsGetter looks up user id, IP, username, synchronous id and
 * app code in its params map.
 */
package com.wl.framework.support.constant;

public interface ExtraParamsConstant {
	String CURRENT_USER_ID_KEY = "currentUserId";
	String CURRENT_USER_IP_KEY = "currentUserIp";
	String CURRENT_USERNAME_KEY = "currentUsername";
	String SYNCHRONOUS_ID_KEY = "synchronousId";
	String SESSION_ID_KEY = "sessionId";
	String APP_CODE_KEY = "appCode";
}

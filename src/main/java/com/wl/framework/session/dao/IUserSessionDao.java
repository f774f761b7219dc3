package com.wl.framework.session.dao;

import java.io.Serializable;

/**
 * Tracks login session ids per user, so a user's sessions can be cleared.
 */
public interface IUserSessionDao {
	/**
	 * 设置用户登录sessionId
	 * 
	 * @param userId
	 * @param sessionId
	 */
	public void addSessionId(Long userId, Serializable sessionId);

	/**
	 * 清空用户登录sessionID
	 * 
	 * @param userId
	 */
	public void clearSession(Long userId);
}

/*
 * Declares reading and writing a long version number for each user id.
 */
package com.wl.framework.permission.dao;

public interface ILoginUserVersionDao { 

	long getLoginUserVersion(Long userId);
	void setLoginUserVersion(Long userId, long version);
	
}

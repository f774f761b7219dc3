/*
 * Contract for storing, reading and generating per-user login version numbers.
 */
package com.wl.framework.permission.service;

public interface ILoginUserVersionService {

	void setLoginUserVersion(Long userId, long version);

	long getLoginUserVersion(Long userId);

	long generateVersion();

}

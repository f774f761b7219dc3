/*
 * Stores and reads per-user login versions through the DAO bean injected by name, and makes new
 * versions from the current time. The realm calls generateVersion and then setLoginUserVersion
 * after each matching password.
 */
package com.wl.framework.permission.service.impl;

import com.wl.framework.permission.dao.ILoginUserVersionDao;
import com.wl.framework.permission.service.ILoginUserVersionService;

import java.util.Date;

import javax.annotation.Resource;

import org.springframework.stereotype.Component;

@Component("fwLoginUserVersionService")
public class LoginUserVersionService implements ILoginUserVersionService {

	@Resource(name = "fwLoginUserVersionRedisDao")
	private ILoginUserVersionDao loginUserVersionDao;

	@Override
	public void setLoginUserVersion(Long userId, long version) {
		loginUserVersionDao.setLoginUserVersion(userId, version);
	}

	@Override
	public long getLoginUserVersion(Long userId) {
		return loginUserVersionDao.getLoginUserVersion(userId);
	}

	@Override
	public long generateVersion() {
		// The version is milliseconds since the epoch, so two versions made in the same
		// millisecond are equal.
		return new Date().getTime();
	}
}

/*
 * Delegates clearing a user's sessions to the Redis-backed DAO bean named fwUserSessionRedisDao,
 * adding no logic of its own.
 */
package com.wl.framework.session.service.impl;

import com.wl.framework.session.dao.IUserSessionDao;
import com.wl.framework.session.service.IUserSessionService;

import javax.annotation.Resource;

import org.springframework.stereotype.Component;

@Component("fwUserSessionService")
public class UserSessionService implements IUserSessionService{
    @Resource(name = "fwUserSessionRedisDao")
    private IUserSessionDao userSessionDao;
    @Override
    public void clearSession(Long userId) {
        userSessionDao.clearSession(userId);
    }
}

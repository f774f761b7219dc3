/*
 * Service contract for removing every stored session of one user.
 */
package com.wl.framework.session.service;

public interface IUserSessionService {
    public void clearSession(Long userId);
}

/*
 * Persistence contract for login log records: save one and return it.
 */
package com.wl.framework.log.login.dao;

import com.wl.framework.log.login.entity.LoginLogEntity;

public interface ILoginLogDao {

    LoginLogEntity save(LoginLogEntity loginLogEntity);
}

/*
 * Stores an access-log entity and returns the stored entity.
 */
package com.wl.framework.log.access.dao;

import com.wl.framework.log.access.entity.AccessLogEntity;

public interface IAccessLogDao {

    public AccessLogEntity save(AccessLogEntity accessLogEntity);
}

/*
 * Persistence contract for error log records: save one and return it.
 */
package com.wl.framework.log.error.dao;

import com.wl.framework.log.error.entity.ErrorLogEntity;

public interface IErrorLogDao {

    ErrorLogEntity save(ErrorLogEntity errorLog);
}

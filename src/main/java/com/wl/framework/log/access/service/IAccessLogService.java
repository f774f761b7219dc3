/*
 * Records one access-log entry from request, user and timing details; accessTime is the elapsed
 * duration, and accessDate is the moment of logging.
 */
package com.wl.framework.log.access.service;

import java.util.Date;

/**
 * 访问日志service接口
 *
 */
public interface IAccessLogService {

    public void insertAccessLog(String appCode, Long userId, String username, String requestParams,
            Long accessTime, Date accessDate, String ip, String referer, String currentUrl,
            String httpMethod, String synchronousId, String userAgent);
}

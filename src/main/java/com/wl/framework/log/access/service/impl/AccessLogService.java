/*
 * Builds an access-log entity from the supplied fields and stores it through the Mongo DAO,
 * running asynchronously and absorbing failures. The entity is filled field by field and passed to
 * save, which assigns the id. Any exception while building or saving is logged with every argument
 * instead of reaching the caller.
 */
package com.wl.framework.log.access.service.impl;

import com.wl.framework.log.access.dao.IAccessLogDao;
import com.wl.framework.log.access.entity.AccessLogEntity;
import com.wl.framework.log.access.service.IAccessLogService;

import java.util.Date;

import javax.annotation.Resource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.scheduling.annotation.Async;
import org.springframework.stereotype.Component;

@Component("fwAccessLogService")
public class AccessLogService implements IAccessLogService {
    private static Logger LOGGER = LoggerFactory.getLogger(AccessLogService.class);

    @Resource(name = "fwAccessLogMongoDao")
    private IAccessLogDao accessLogDao;

    @Override
    @Async
    public void insertAccessLog(String appCode, Long userId, String userName, String requestParams,
            Long accessTime, Date accessDate, String ip, String referer, String currentUrl,
            String httpMethod, String synchronousId, String userAgent) {
        try {
            AccessLogEntity accessLogEntity = new AccessLogEntity();
            accessLogEntity.setAppCode(appCode);
            accessLogEntity.setUserId(userId);
            accessLogEntity.setUsername(userName);
            accessLogEntity.setRequestParams(requestParams);
            accessLogEntity.setAccessTime(accessTime);
            accessLogEntity.setAccessDate(accessDate);
            accessLogEntity.setIp(ip);
            accessLogEntity.setReferer(referer);
            accessLogEntity.setCurrentUrl(currentUrl);
            accessLogEntity.setHttpMethod(httpMethod);
            accessLogEntity.setSynchronousId(synchronousId);
            accessLogEntity.setUserAgent(userAgent);
            accessLogDao.save(accessLogEntity);
        } catch (Exception e) {
            LOGGER.error("insert access log error appCode: " + appCode + ", userId:" + userId
                    + ", username: " + userName + ", requestParams: " + requestParams
                    + ", accessTime: " + accessTime + ", accessDate: " + accessDate + ", ip: " + ip
                    + ", referer: " + referer + ", currentUrl: " + currentUrl + ", httpMethod: "
                    + httpMethod + ", synchronousId: " + synchronousId + ", userAgent: " + userAgent, e);
        }
    }
}

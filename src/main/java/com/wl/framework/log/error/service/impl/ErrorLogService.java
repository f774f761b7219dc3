/*
 * Builds an error log entity from an exception and its request context and hands it to the
 * MongoDB-backed error log DAO. The exception and the parameters are stored as fastjson strings.
 * Any failure while building or saving is caught and written to the application log, so it never
 * reaches callers.
 */
package com.wl.framework.log.error.service.impl;

import com.alibaba.fastjson.JSON;
import com.wl.framework.log.error.dao.IErrorLogDao;
import com.wl.framework.log.error.entity.ErrorLogEntity;
import com.wl.framework.log.error.service.IErrorLogService;

import java.util.Date;

import javax.annotation.Resource;

import org.apache.commons.lang.builder.ToStringBuilder;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.scheduling.annotation.Async;
import org.springframework.stereotype.Component;

@Component("fwErrorLogService")
public class ErrorLogService implements IErrorLogService {

    private static Logger LOGGER = LoggerFactory.getLogger(ErrorLogService.class);

    @Resource(name = "fwErrorLogMongoDao")
    private IErrorLogDao errorLogDao;

    /**
     * When Spring async execution is enabled and the call goes through the proxy, the caller
     * returns before the record is built. operateTime is therefore the time the task runs, not the
     * time the error happened.
     */
    @Override
    @Async
    public void insertErrorLog(Exception ex,
                               String appCode,
                               String entity,      //模块名,一般取url
                               Object params,      //请求参数
                               String operationIp,
                               Long operationUserId,
                               String operationUsername,
                               String synchronousId) {
        try {
            ErrorLogEntity errorLogEntity = new ErrorLogEntity();
            errorLogEntity.setAppCode(appCode);
            errorLogEntity.setUserId(operationUserId);
            errorLogEntity.setUsername(operationUsername);
            errorLogEntity.setOperateTime(new Date());
            errorLogEntity.setIp(operationIp);
            errorLogEntity.setEntity(entity);
            errorLogEntity.setParams(JSON.toJSONString(params));

            // The whole exception object, not just its message, is serialized by fastjson into the
            // stored error text.
            errorLogEntity.setErrorContent(JSON.toJSONString(ex));
            errorLogEntity.setSynchronousId(synchronousId);

            errorLogDao.save(errorLogEntity);
        } catch (Exception e) {
            // Uses reflection dumps rather than JSON for ex and params, so this fallback message
            // does not depend on fastjson serialization succeeding.
            LOGGER.error(
                    "insert error log error ex: " + ToStringBuilder.reflectionToString(ex) +
                            ", appCode: " + appCode +
                            ", entity: " + entity +
                            ", params" + ToStringBuilder.reflectionToString(params) +
                            ", operationIp: " + operationIp +
                            ", operationUserId" + operationUserId +
                            ", operationUsername: " + operationUsername +
                            ", synchronousId" + synchronousId, e);
        }
    }
}

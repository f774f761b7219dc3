/*
 * Contract for recording one failed operation: the exception, application code, module name
 * (usually the URL), request parameters, and the caller's identity and IP.
 */
package com.wl.framework.log.error.service;

public interface IErrorLogService {

    void insertErrorLog(Exception ex,
                        String appCode,
                        String entity,      //模块名,一般取url
                        Object params,      //请求参数
                        String operationIp,
                        Long operationUserId,
                        String operationUsername,
                        String synchronousId);
}

/*
 * Records each outgoing remote call and its response on the client side. Both hooks serialize the
 * invocation or result to JSON with fastjson and read the caller's context from the injected
 * framework getter. They then write the result to the remoting log service, to the SLF4J log, or
 * to both, as two configuration switches decide. The service and getter must be injected before
 * the first call.
 */
package com.wl.framework.support.remoting.impl;

import com.alibaba.fastjson.JSON;
import com.wl.framework.log.remoting.service.IRemotingLogService;
import com.wl.framework.remoting.interceptor.IRemotingHandlerInterceptor;
import com.wl.framework.support.IFrameworkParamsGetter;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.remoting.support.RemoteInvocation;
import org.springframework.remoting.support.RemoteInvocationResult;

public class ClientRemotingLoggerHandler implements IRemotingHandlerInterceptor {

    private static Logger LOGGER = LoggerFactory.getLogger(ClientRemotingLoggerHandler.class);

    private IRemotingLogService remotingLogService;
    
    private IFrameworkParamsGetter frameworkParamsGetter;
    
    /**
     * Read from the 'client.remotinglog.log.on' entry of the fwConfig bean. When true, each
     * request and each response is written as one INFO line.
     */
    @Value("#{fwConfig['client.remotinglog.log.on']}")
    private boolean enableRemotingLogLog;
    
    /**
     * When true, each request and response is also saved through the remoting log service. The two
     * switches are independent, so both, one or neither may be on.
     */
    @Value("#{fwConfig['client.remotinglog.db.on']}")
    private boolean enableRemotingLogDb;

    @Override
    public void beforeRequest(String service, RemoteInvocation remoteInvocation) throws Exception {
        // fastjson serializes the whole invocation through its getters, including the attributes
        // map. If ClientExtraParamsHandler has already run on this invocation, the extra params it
        // attached appear in the body.
        String body = JSON.toJSONString(remoteInvocation);
        String appCode = frameworkParamsGetter.getAppCode();
        Long operationUserId = frameworkParamsGetter.getCurrentUserId();
        String operationUserIp = frameworkParamsGetter.getCurrentUserIp();
        String operationUsername = frameworkParamsGetter.getCurrentUsername();
        String synchronousId = frameworkParamsGetter.getSynchronousId(false);
        
        // The body and context are built before either switch is checked, so their cost is paid
        // even when both switches are off.
        if (enableRemotingLogDb)
            remotingLogService.clientRequestLog(service, body, appCode, operationUserId, operationUserIp, operationUsername, synchronousId);
        if (enableRemotingLogLog)
            LOGGER.info("client request service:" + service + ", body:" + body + ", appCode:" + appCode + 
                                    ", operationUserId:" + operationUserId + ", operationUserIp:" + operationUserIp + 
                                    ", operationUsername:" + operationUsername + ", synchronousId:" + synchronousId);
    }

    @Override
    public void afterResponse(String service, RemoteInvocationResult remoteInvocationResult) throws Exception {
        // A RemoteInvocationResult holds either the returned value or the exception the remote
        // call raised, and either one ends up in the body.
        String body = JSON.toJSONString(remoteInvocationResult);
        String appCode = frameworkParamsGetter.getAppCode();
        Long operationUserId = frameworkParamsGetter.getCurrentUserId();
        String operationUserIp = frameworkParamsGetter.getCurrentUserIp();
        String operationUsername = frameworkParamsGetter.getCurrentUsername();
        // The context is read again instead of reused from beforeRequest, because the handler
        // keeps no per-call state. The logged values are whatever the getter returns on the thread
        // running afterResponse.
        String synchronousId = frameworkParamsGetter.getSynchronousId(false);
        
        if (enableRemotingLogDb)
            remotingLogService.clientResponseLog(service, body, appCode, operationUserId, operationUserIp, operationUsername, synchronousId);
        if (enableRemotingLogLog)
            LOGGER.info("client response service:" + service + ", body:" + body + ", appCode:" + appCode + 
                    ", operationUserId:" + operationUserId + ", operationUserIp:" + operationUserIp + 
                    ", operationUsername:" + operationUsername + ", synchronousId:" + synchronousId);
    }

    public void setRemotingLogService(IRemotingLogService remotingLogService) {
        this.remotingLogService = remotingLogService;
    }

    public void setFrameworkParamsGetter(IFrameworkParamsGetter frameworkParamsGetter) {
        this.frameworkParamsGetter = frameworkParamsGetter;
    }
    
}

package com.wl.framework.support.remoting.impl;

import com.wl.framework.remoting.interceptor.AbstractRemotingHandlerInterceptor;
import com.wl.framework.support.IFrameworkParamsGetter;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import org.apache.shiro.SecurityUtils;
import org.springframework.remoting.support.RemoteInvocation;

public class ClientExtraParamsHandler extends AbstractRemotingHandlerInterceptor {

    private IFrameworkParamsGetter frameworkParamsGetter;

    @Override
    public void beforeRequest(String service, RemoteInvocation remoteInvocation) throws Exception {
        Map<String, Serializable> extraParams = new HashMap<>();
        extraParams.put("currentUserId", frameworkParamsGetter.getCurrentUserId());
        extraParams.put("currentUserIp", frameworkParamsGetter.getCurrentUserIp());
        extraParams.put("currentUsername", frameworkParamsGetter.getCurrentUsername());
        extraParams.put("synchronousId", frameworkParamsGetter.getSynchronousId(false));
        extraParams.put("sessionId", SecurityUtils.getSubject().getSession().getId());
        extraParams.put("appCode", frameworkParamsGetter.getAppCode());
        
        remoteInvocation.setAttributes(extraParams);
    }

    public void setFrameworkParamsGetter(IFrameworkParamsGetter frameworkParamsGetter) {
        this.frameworkParamsGetter = frameworkParamsGetter;
    }
    
}

/*
 * On the calling side of a remote invocation, gathers the current user's id, IP and username, the
 * synchronous id, the app code and the Shiro session id into a map and attaches it to the outgoing
 * invocation before it is sent. All values come from the injected framework getter, except the
 * session id, which comes from the Shiro subject of the current thread.
 */
package com.wl.framework.support.remoting.impl;

import com.wl.framework.remoting.interceptor.AbstractRemotingHandlerInterceptor;
import com.wl.framework.support.IFrameworkParamsGetter;
import com.wl.framework.support.constant.ExtraParamsConstant;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import org.apache.shiro.SecurityUtils;
import org.springframework.remoting.support.RemoteInvocation;

public class ClientExtraParamsHandler extends AbstractRemotingHandlerInterceptor {

    private IFrameworkParamsGetter frameworkParamsGetter;

    @Override
    public void beforeRequest(String service, RemoteInvocation remoteInvocation) throws Exception {
        // A fresh map is built on each call, and setAttributes at the end replaces any attributes
        // the invocation already carried instead of merging with them.
        Map<String, Serializable> extraParams = new HashMap<>();
        extraParams.put(ExtraParamsConstant.CURRENT_USER_ID_KEY, frameworkParamsGetter.getCurrentUserId());
        extraParams.put(ExtraParamsConstant.CURRENT_USER_IP_KEY, frameworkParamsGetter.getCurrentUserIp());
        extraParams.put(ExtraParamsConstant.CURRENT_USERNAME_KEY, frameworkParamsGetter.getCurrentUsername());
        extraParams.put(ExtraParamsConstant.SYNCHRONOUS_ID_KEY, frameworkParamsGetter.getSynchronousId(false));
        // Shiro's no-argument getSession() creates a session when the subject has none, so a
        // session id is put in the map even for a caller without a session.
        extraParams.put(ExtraParamsConstant.SESSION_ID_KEY, SecurityUtils.getSubject().getSession().getId());
        extraParams.put(ExtraParamsConstant.APP_CODE_KEY, frameworkParamsGetter.getAppCode());
        
        remoteInvocation.setAttributes(extraParams);
    }

    public void setFrameworkParamsGetter(IFrameworkParamsGetter frameworkParamsGetter) {
        this.frameworkParamsGetter = frameworkParamsGetter;
    }
    
}

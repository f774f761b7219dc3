/*
 * On the receiving side of a remote invocation, takes the attributes map the caller attached and
 * builds a Shiro subject for the caller's session id. It binds that subject to the current thread
 * and stores the map in the extra-parameter context for reads during the call. The security
 * manager and the context must be injected before the first request.
 */
package com.wl.framework.support.remoting.impl;

import com.wl.framework.remoting.interceptor.AbstractRemotingHandlerInterceptor;
import com.wl.framework.support.constant.ExtraParamsConstant;
import com.wl.framework.support.context.impl.ExtraParamterContext;

import java.io.Serializable;
import java.util.Map;

import org.apache.shiro.subject.Subject;
import org.apache.shiro.util.ThreadContext;
import org.springframework.remoting.support.RemoteInvocation;

public class ServerExtraParamsHandler extends AbstractRemotingHandlerInterceptor {

    private ExtraParamterContext extraParamterContext;
    private org.apache.shiro.mgt.SecurityManager securityManager;

    @Override
    public void beforeRequest(String service, RemoteInvocation remoteInvocation) throws Exception {
        Map<String, Serializable> extraParams = remoteInvocation.getAttributes();
        // bind a subject for the caller's session to the current thread
        String sessionId = (String)extraParams.get(ExtraParamsConstant.SESSION_ID_KEY);
        Subject.Builder builder = new Subject.Builder(securityManager);
        builder.sessionId(sessionId);
        Subject subject = builder.buildSubject();
        // Replaces any subject already bound to this thread, so SecurityUtils calls made while
        // serving this invocation see the caller's session.
        ThreadContext.bind(subject);

        // The context is cleared by ExtraContextClearHandler's after-response hook when that
        // handler is wired to the same context.
        extraParamterContext.setExtraParams(extraParams);
    }

    public void setExtraParamterContext(ExtraParamterContext extraParamterContext) {
        this.extraParamterContext = extraParamterContext;
    }

    public void setSecurityManager(org.apache.shiro.mgt.SecurityManager securityManager) {
        this.securityManager = securityManager;
    }

}

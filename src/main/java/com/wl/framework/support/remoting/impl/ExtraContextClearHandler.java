/*
 * Empties the shared extra-parameter context once a remote call's response has been handled, so
 * values set for one call do not linger for the next. Only the after-response hook is overridden.
 */
package com.wl.framework.support.remoting.impl;

import com.wl.framework.remoting.interceptor.AbstractRemotingHandlerInterceptor;
import com.wl.framework.support.context.IExtraParamterContext;

import org.springframework.remoting.support.RemoteInvocationResult;

public class ExtraContextClearHandler extends AbstractRemotingHandlerInterceptor {

    private IExtraParamterContext extraParamterContext;
    
    @Override
    public void afterResponse(String service, RemoteInvocationResult remoteInvocationResult) throws Exception {
        extraParamterContext.clear();
    }
    
    public void setExtraParamterContext(IExtraParamterContext extraParamterContext) {
        this.extraParamterContext = extraParamterContext;
    }

}

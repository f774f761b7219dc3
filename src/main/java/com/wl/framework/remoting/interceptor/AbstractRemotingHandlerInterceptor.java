/*
 * Both interceptor hooks do nothing and return, so a subclass overrides only the phase it needs
 * and inherits a no-op for the other.
 */
package com.wl.framework.remoting.interceptor;

import org.springframework.remoting.support.RemoteInvocation;
import org.springframework.remoting.support.RemoteInvocationResult;

/**
 * 远程动作增强拦截器<br />
 */
public abstract class AbstractRemotingHandlerInterceptor implements IRemotingHandlerInterceptor {

  @Override
  public void beforeRequest(String service, RemoteInvocation remoteInvocation) throws Exception {
    return;
  }


  @Override
  public void afterResponse(String service, RemoteInvocationResult remoteInvocationResult) throws Exception {
    return;
  }

}

package com.wl.framework.remoting.interceptor;

import org.springframework.remoting.support.RemoteInvocation;
import org.springframework.remoting.support.RemoteInvocationResult;

/**
 * 远程动作增强拦截器<br />
 */
public interface IRemotingHandlerInterceptor {

  /**
   * 服务请求前置处理
   *
   * @param service 远程调用的服务类名
   * @param remoteInvocation 远程服务调用的请求参数对象
   */
  void beforeRequest(String service, RemoteInvocation remoteInvocation) throws Exception;

  /**
   * 服务请求后置处理
   *
   * @param service 远程调用的服务类名
   * @param remoteInvocationResult 远程服务调用的结果
   */
  void afterResponse(String service, RemoteInvocationResult remoteInvocationResult) throws Exception;

}

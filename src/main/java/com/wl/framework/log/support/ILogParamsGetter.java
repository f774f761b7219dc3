package com.wl.framework.log.support;

/**
 * 日志参数获取器
 * 
 */
public interface ILogParamsGetter {
  /**
   * 获取当前用户ID
   * 
   * @return 当前用户ID
   */
  Long getOperationUserId();

  /**
   * 获取当前用户IP
   * 
   * @return 当前用户IP
   */
  String getOperationUserIp();

  /**
   * 获取当前用户名
   * 
   * @return 当前用户名
   */
  String getOperationUsername();

  /**
   * 获取应用代码
   * 
   * @return 应用代码
   */
  String getAppCode();

  /**
   * 获取同步ID
   * 
   * @return 同步ID
   */
  String getSynchronousId();

  /**
   * 获取UserAgent
   * 
   * @return UserAgent
   */
  String getUserAgent();
}

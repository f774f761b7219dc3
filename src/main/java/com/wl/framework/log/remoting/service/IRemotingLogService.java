package com.wl.framework.log.remoting.service;

/**
 * 远程服务日志
 * 
 */
public interface IRemotingLogService {
  /**
   * 客户端请求日志记录
   * 
   * @param service 调用的服务名称#方法名称
   * @param body 参数
   * @param appCode 应用代码
   * @param operationUserId 操作人ID
   * @param operationUserIp 操作人IP
   * @param operationUsername 操作人名称
   * @param synchronousId 同步ID
   */
  void clientRequestLog(String service, String body, String appCode, Long operationUserId,
      String operationUserIp, String operationUsername, String synchronousId);

  /**
   * 客户端响应日志记录
   * 
   * @param service 调用的服务名称#方法名称
   * @param body 返回信息
   * @param appCode 应用代码
   * @param operationUserId 操作人ID
   * @param operationUserIp 操作人IP
   * @param operationUsername 操作人名称
   * @param synchronousId 同步ID
   */
  void clientResponseLog(String service, String body, String appCode, Long operationUserId,
      String operationUserIp, String operationUsername, String synchronousId);

  /**
   * 服务端请求日志记录
   * 
   * @param service 调用的服务名称#方法名称
   * @param body 参数
   * @param appCode 应用代码
   * @param operationUserId 操作人ID
   * @param operationUserIp 操作人IP
   * @param operationUsername 操作人名称
   * @param synchronousId 同步ID
   */
  void serverRequestLog(String service, String body, String appCode, Long operationUserId,
      String operationUserIp, String operationUsername, String synchronousId);

  /**
   * 服务端响应日志记录
   * 
   * @param service 调用的服务名称#方法名称
   * @param body 返回信息
   * @param appCode 应用代码
   * @param operationUserId 操作人ID
   * @param operationUserIp 操作人IP
   * @param operationUsername 操作人名称
   * @param synchronousId 同步ID
   */
  void serverResponseLog(String service, String body, String appCode, Long operationUserId,
      String operationUserIp, String operationUsername, String synchronousId);
}

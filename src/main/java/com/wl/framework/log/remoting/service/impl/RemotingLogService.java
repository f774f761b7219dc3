/*
 * Records remote-call traffic as log entries. Each of the four methods copies its seven arguments
 * into a new RemotingLogEntity, tags it with a side (client or server) and a direction (request or
 * response), stamps the current time and passes it to the injected DAO. The methods differ only in
 * those two tags and in their error text. A failed save is caught and written to the SLF4J logger
 * together with every argument, so no exception reaches the caller.
 */
package com.wl.framework.log.remoting.service.impl;

import com.wl.framework.log.remoting.dao.IRemotingLogDao;
import com.wl.framework.log.remoting.entity.RemotingLogEntity;
import com.wl.framework.log.remoting.service.IRemotingLogService;

import java.util.Date;

import javax.annotation.Resource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.scheduling.annotation.Async;
import org.springframework.stereotype.Component;

/**
 * Registered under the bean name fwRemotingLogService. Its DAO field is injected by the bean name
 * fwRemotingLogMongoDao, so a bean with that name must exist.
 */
@Component("fwRemotingLogService")
public class RemotingLogService implements IRemotingLogService {
  /** 日志记录对象 */
  private static Logger LOGGER = LoggerFactory.getLogger(RemotingLogService.class);

  /** 客户端日志标识 */
  private static String CS_TYPE_CLIENT = "client";

  /** 服务端日志标识 */
  private static String CS_TYPE_SERVER = "server";

  /** 请求标识 */
  private static String TYPE_REQUEST = "request";

  /** 响应标识 */
  private static String TYPE_RESPONSE = "response";

  /** 日志持久化对象 */
  @Resource(name = "fwRemotingLogMongoDao")
  private IRemotingLogDao remotingLogDao;

  /**
   * With Spring async support enabled and the call made through the bean proxy, the caller does
   * not wait for the save. The catch block below is then the only place a failure is reported.
   */
  @Async
  @Override
  public void clientRequestLog(String service, String body, String appCode, Long operationUserId,
      String operationUserIp, String operationUsername, String synchronousId) {
    // The whole build-and-save sequence is inside the try, so any exception, including one from
    // the DAO, ends in the error log instead of propagating.
    try {
      RemotingLogEntity entity = new RemotingLogEntity();
      entity.setService(service);
      entity.setBody(body);
      entity.setSynchronousId(synchronousId);
      entity.setAppCode(appCode);
      entity.setOperationUserId(operationUserId);
      entity.setOperationUserIp(operationUserIp);
      entity.setOperationUsername(operationUsername);
      // These two tags are the only fields that tell the four kinds of entry apart. Here the entry
      // is tagged client plus request.
      entity.setCsType(CS_TYPE_CLIENT);
      entity.setType(TYPE_REQUEST);
      // The timestamp is taken when the entry is built, which may run later than the original call
      // if the method runs asynchronously.
      entity.setAddDate(new Date());
      remotingLogDao.save(entity);
    } catch (Exception e) {
      // Null arguments are concatenated as the text "null", so building this message cannot itself
      // fail on missing values.
      LOGGER.error(
          "client request log error service: " + service + ", body: " + body + ", appCode: "
              + appCode + ", operationUserId: " + operationUserId + ", operationUserIp: "
              + operationUserIp + ", operationUsername: " + operationUsername + ", synchronousId: "
              + synchronousId,
          e);
    }
  }

  /**
   * This is the same flow as clientRequestLog, except that the body holds the returned data and
   * the entry is tagged client plus response.
   */
  @Async
  @Override
  public void clientResponseLog(String service, String body, String appCode, Long operationUserId,
      String operationUserIp, String operationUsername, String synchronousId) {
    try {
      RemotingLogEntity entity = new RemotingLogEntity();
      entity.setService(service);
      entity.setBody(body);
      entity.setSynchronousId(synchronousId);
      entity.setAppCode(appCode);
      entity.setOperationUserId(operationUserId);
      entity.setOperationUserIp(operationUserIp);
      entity.setOperationUsername(operationUsername);
      entity.setCsType(CS_TYPE_CLIENT);
      // The direction tag is response.
      entity.setType(TYPE_RESPONSE);
      entity.setAddDate(new Date());
      remotingLogDao.save(entity);
    } catch (Exception e) {
      LOGGER.error(
          "client response log error service: " + service + ", body: " + body + ", appCode: "
              + appCode + ", operationUserId: " + operationUserId + ", operationUserIp: "
              + operationUserIp + ", operationUsername: " + operationUsername + ", synchronousId: "
              + synchronousId,
          e);
    }
  }

  /**
   * This is the same flow as clientRequestLog, except that the entry is tagged server plus
   * request.
   */
  @Async
  @Override
  public void serverRequestLog(String service, String body, String appCode, Long operationUserId,
      String operationUserIp, String operationUsername, String synchronousId) {
    try {
      RemotingLogEntity entity = new RemotingLogEntity();
      entity.setService(service);
      entity.setBody(body);
      entity.setSynchronousId(synchronousId);
      entity.setAppCode(appCode);
      entity.setOperationUserId(operationUserId);
      entity.setOperationUserIp(operationUserIp);
      entity.setOperationUsername(operationUsername);
      // The side tag is server.
      entity.setCsType(CS_TYPE_SERVER);
      entity.setType(TYPE_REQUEST);
      entity.setAddDate(new Date());
      remotingLogDao.save(entity);
    } catch (Exception e) {
      LOGGER.error(
          "server request log error service: " + service + ", body: " + body + ", appCode: "
              + appCode + ", operationUserId: " + operationUserId + ", operationUserIp: "
              + operationUserIp + ", operationUsername: " + operationUsername + ", synchronousId: "
              + synchronousId,
          e);
    }
  }

  /**
   * This is the same flow as the other three methods, except that the entry is tagged server plus
   * response.
   */
  @Async
  @Override
  public void serverResponseLog(String service, String body, String appCode, Long operationUserId,
      String operationUserIp, String operationUsername, String synchronousId) {
    try {
      RemotingLogEntity entity = new RemotingLogEntity();
      entity.setService(service);
      entity.setBody(body);
      entity.setSynchronousId(synchronousId);
      entity.setAppCode(appCode);
      entity.setOperationUserId(operationUserId);
      entity.setOperationUserIp(operationUserIp);
      entity.setOperationUsername(operationUsername);
      entity.setCsType(CS_TYPE_SERVER);
      entity.setType(TYPE_RESPONSE);
      entity.setAddDate(new Date());
      // The save is the last step, so an entity that fails here is only seen in the error log
      // below.
      remotingLogDao.save(entity);
    } catch (Exception e) {
      LOGGER.error(
          "server response log error service: " + service + ", body: " + body + ", appCode:"
              + appCode + ", operationUserId: " + operationUserId + ", operationUserIp: "
              + operationUserIp + ", operationUsername:" + operationUsername + ", synchronousId: "
              + synchronousId,
          e);
    }
  }
}

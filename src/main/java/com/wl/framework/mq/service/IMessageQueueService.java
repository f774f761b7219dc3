package com.wl.framework.mq.service;

import com.wl.framework.mq.exception.MessageQueueException;

/**
 * Description: 发送消息接口 带有回调机制
 */
public interface IMessageQueueService {

  /**
   * 发送消息
   * 
   * @param exchange
   * @param routingKey
   * @param message
   * @return
   */
  String sendMessage(String exchange, String routingKey, Object message)
      throws MessageQueueException;

}

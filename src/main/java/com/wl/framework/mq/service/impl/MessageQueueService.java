/*
 * Publishes a message to a RabbitMQ exchange with a freshly generated UUID as its correlation id.
 * It then passes that id to the shared message handler, and returns it to the caller only after
 * the handler call finishes.
 */
package com.wl.framework.mq.service.impl;

import com.wl.framework.mq.exception.MessageQueueException;
import com.wl.framework.mq.handler.IMessageHandler;
import com.wl.framework.mq.service.IMessageQueueService;

import java.util.UUID;

import javax.annotation.Resource;

import org.springframework.amqp.rabbit.core.RabbitTemplate;
import org.springframework.amqp.rabbit.support.CorrelationData;
import org.springframework.stereotype.Component;

/**
 * Description: 发送消息,等待broker确认后返回消息ID
 */
@Component("fwMessageQueueService")
public class MessageQueueService implements IMessageQueueService {

  @Resource(name = "fwRabbitTemplate")
  private RabbitTemplate rabbitTemplate;

  /**
   * 与RabbitTemplate确认回调共用的消息处理器
   */
  @Resource(name = "fwMessageHandler")
  private IMessageHandler messageHandler;

  @Override
  public String sendMessage(String exchange, String routingKey, Object message)
      throws MessageQueueException {
    // The id is created before sending so that one string is both the CorrelationData id attached
    // to the publish and the key given to waitingForFinish.
    String messageId = UUID.randomUUID().toString();
    rabbitTemplate.convertAndSend(exchange, routingKey, message, new CorrelationData(messageId));
    // sendMessage returns only after this call returns; any exception it throws propagates, and no
    // id is returned.
    messageHandler.waitingForFinish(messageId);
    return messageId;
  }

}

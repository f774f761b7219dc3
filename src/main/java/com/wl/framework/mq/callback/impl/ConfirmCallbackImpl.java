/*
 * Reports the broker's publish confirmation back to the IMessageHandler, keyed by the correlation
 * id. A negative confirm records STATUS_ERR and the broker's cause first. Every confirm then wakes
 * the sender waiting on that id.
 */
package com.wl.framework.mq.callback.impl;

import com.wl.framework.mq.constant.MessageConstant;
import com.wl.framework.mq.handler.IMessageHandler;

import org.springframework.amqp.rabbit.core.RabbitTemplate;
import org.springframework.amqp.rabbit.support.CorrelationData;

/**
 * Description: 消息确认回调接口
 */
public class ConfirmCallbackImpl implements RabbitTemplate.ConfirmCallback {

  /**
   * 消息处理器，用于同步消息回调
   */
  private IMessageHandler messageHandler;

  /**
   * broker确认
   */
  @Override
  public void confirm(CorrelationData correlationData, boolean ack, String cause) {
    String messageId = correlationData.getId();
    if (!ack) {
      // This must come before notifyFinished so the woken sender already sees the error code and
      // throws "send failed(500): cause".
      messageHandler.sendMessageFailed(messageId, MessageConstant.STATUS_ERR, cause);
    }
    messageHandler.notifyFinished(messageId);
  }

  public IMessageHandler getMessageHandler() {
    return messageHandler;
  }

  /**
   * This must be called before any confirm arrives, because confirm uses the handler without a
   * null check.
   */
  public void setMessageHandler(IMessageHandler messageHandler) {
    this.messageHandler = messageHandler;
  }

}

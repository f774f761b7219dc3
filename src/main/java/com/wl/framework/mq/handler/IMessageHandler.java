package com.wl.framework.mq.handler;

import com.wl.framework.mq.exception.MessageQueueException;

/**
 * Description: 消息处理接口
 */
public interface IMessageHandler {

  /**
   * 消息发送到mq broker失败
   * 
   * @param messageId
   * @param errCode
   * @param errMsg
   */
  void sendMessageFailed(String messageId, int errCode, String errMsg);

  /**
   * 唤醒等待返回的线程
   * 
   * @param messageId
   */
  void notifyFinished(String messageId);

  /**
   * 将线程进入等待一段时间,如果超过这段时间还未返回则往上抛出异常
   * 
   * @param messageId
   * @exception MessageQueueException 等待超时以后将抛出该异常
   */
  void waitingForFinish(String messageId) throws MessageQueueException;

}

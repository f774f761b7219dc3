/*
 * Lets a sending thread block until the broker's asynchronous confirm for its message id arrives.
 * Each id gets one MessageResult in a Hashtable, and a single ReentrantLock guards all of them.
 * waitingForFinish waits up to WAITING_SECONDS unless the ack is already set. notifyFinished sets
 * the ack and signals the waiter. Either side may run first, because getMessageResult creates the
 * entry on demand. The waiter removes the entry and turns the result into a return or an
 * exception.
 */
package com.wl.framework.mq.handler.impl;

import com.wl.framework.mq.constant.MessageConstant;
import com.wl.framework.mq.exception.MessageQueueException;
import com.wl.framework.mq.handler.IMessageHandler;
import com.wl.framework.mq.po.MessageResult;

import java.util.Hashtable;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Description: 消息处理类
 */
public class MessageHandler implements IMessageHandler {

  private Hashtable<String, MessageResult> cache = new Hashtable<>();

  private Lock lock = new ReentrantLock();

  @Override
  public void sendMessageFailed(String messageId, int errCode, String errMsg) {
    lock.lock();
    try {
      //判断是否有返回标记,没有表示回来早了,先加到hashtable等待线程取用
      MessageResult messageResult = getMessageResult(messageId);
      // This overwrites the STATUS_OK default, so the waiter later throws with this code and text.
      messageResult.setErrCode(errCode);
      messageResult.setErrMsg(errMsg);
    } finally {
      lock.unlock();
    }
  }

  @Override
  public void notifyFinished(String messageId) {
    lock.lock();
    try {
      MessageResult messageResult = getMessageResult(messageId);
      //表示顺利返回
      messageResult.setAck(true);
      //唤醒线程(回来早了则还没有线程在等待)
      Condition condition = messageResult.getCondition();
      if (condition != null) {
        // If the confirm came before anyone waited, there is no condition yet; the ack flag alone
        // lets the later waitingForFinish skip waiting.
        condition.signal();
      }
    } finally {
      lock.unlock();
    }
  }

  @Override
  public void waitingForFinish(String messageId) throws MessageQueueException {
    // This is declared outside the try so the outcome can be read after the lock is released.
    MessageResult messageResult = null;
    lock.lock();
    try {
      messageResult = getMessageResult(messageId);
      // The confirm already arrived, so there is no wait.
      if (!messageResult.isAck()) {
        //既能让线程等待，又能让线程唤醒
        Condition condition = lock.newCondition();
        messageResult.setCondition(condition);
        //等待3秒
        condition.await(MessageConstant.WAITING_SECONDS, TimeUnit.SECONDS);
      }
    } catch (InterruptedException e) {
      //保留中断状态
      Thread.currentThread().interrupt();
    } finally {
      lock.unlock();
    }
    // The entry is removed whether or not an ack came, so a finished id never stays in the cache
    // after its waiter returns.
    cache.remove(messageId);//返回了就remove，没返回过一会也会remove，保证内存不溢出因为不可能无限堆积下去
    if (messageResult.isAck()) {
      if (messageResult.getErrCode() != MessageConstant.STATUS_OK) {
        throw new MessageQueueException(
            "send failed(" + messageResult.getErrCode() + "): " + messageResult.getErrMsg());
      }
    } else {
      //超时仍未确认，视为发送失败
      throw new MessageQueueException("connection is broken");
    }
  }

  /**
   * 取得消息的返回标记,没有则新建,默认code为成功
   */
  private MessageResult getMessageResult(String messageId) {
    // Callers hold the lock, so this check-then-put cannot race. The STATUS_OK default means a
    // plain notifyFinished counts as success.
    MessageResult messageResult = cache.get(messageId);
    if (messageResult == null) {
      messageResult = new MessageResult();
      messageResult.setErrCode(MessageConstant.STATUS_OK);
      cache.put(messageId, messageResult);
    }
    return messageResult;
  }

}

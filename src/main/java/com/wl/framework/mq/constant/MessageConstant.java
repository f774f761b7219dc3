package com.wl.framework.mq.constant;

/**
 * Description: messageQueue常量
 */
public interface MessageConstant {

  /**
   * 消息发送ok
   */
  public final static Integer STATUS_OK = 200;

  /**
   * 消息发送fail
   */
  public final static Integer STATUS_ERR = 500;

  /**
   * 消息发送以后回调等待时间
   */
  public final static Integer WAITING_SECONDS = 3;

}

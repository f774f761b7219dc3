/*
 * Checked exception for message-queue failures; MessageHandler throws it after a timed-out or
 * failed broker confirm.
 */
package com.wl.framework.mq.exception;

/**
 * Description: messageQueue异常
 */
public class MessageQueueException extends Exception {

    private static final long serialVersionUID = -1294281799231515475L;

    public MessageQueueException(String message) {
        super(message);
    }

    public MessageQueueException(String message, Throwable t) {
        super(message, t);
    }

}

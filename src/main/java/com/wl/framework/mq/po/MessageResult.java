/*
 * Holds the outcome of a message send: whether it was acknowledged, an error code and message, and
 * a Condition for thread coordination.
 */
package com.wl.framework.mq.po;

import java.util.concurrent.locks.Condition;

/**
 * 消息发送结果
 */
public class MessageResult {

    /**
     * Primitive fields default to false and 0, so an untouched result reads as not acknowledged,
     * with error code 0.
     */
    private boolean ack;
    private int errCode;
    private String errMsg;
    /**
     * A Condition can only be awaited or signalled while holding the Lock that created it; this
     * class only stores the reference.
     */
    private Condition condition;

    public boolean isAck() {
        return ack;
    }

    public void setAck(boolean ack) {
        this.ack = ack;
    }

    public int getErrCode() {
        return errCode;
    }

    public void setErrCode(int errCode) {
        this.errCode = errCode;
    }

    public String getErrMsg() {
        return errMsg;
    }

    public void setErrMsg(String errMsg) {
        this.errMsg = errMsg;
    }

    public Condition getCondition() {
        return condition;
    }

    public void setCondition(Condition condition) {
        this.condition = condition;
    }
}

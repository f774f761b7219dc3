/*
 * Checked exception that carries an Integer error code alongside the message passed to Exception.
 */
package com.wl.framework.login.exception;

/**
 * 用户状态非法异常
 * 
 */
@SuppressWarnings("serial")
public class IllegalUserStateException extends Exception {

    /**
     * This may be null, since the constructor takes a boxed Integer without checking it.
     */
    private Integer errorCode;

    public IllegalUserStateException(Integer errorCode, String message) {
        super(message);
        this.errorCode = errorCode;
    }

    public Integer getErrorCode() {
        return errorCode;
    }
}

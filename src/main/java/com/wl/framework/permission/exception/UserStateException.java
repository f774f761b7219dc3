/*
 * An unchecked Shiro AuthenticationException with a numeric error code, so authentication code can
 * throw it without declaring it.
 */
package com.wl.framework.permission.exception;

import org.apache.shiro.authc.AuthenticationException;

public class UserStateException extends AuthenticationException {

    private Integer errorCode;

    public UserStateException(Integer errorCode, String message) {
        super(message);
        this.errorCode = errorCode;
    }

    public Integer getErrorCode() {
        return errorCode;
    }
}

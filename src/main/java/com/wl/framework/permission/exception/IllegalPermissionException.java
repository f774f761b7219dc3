/*
 * A checked exception that carries a numeric code next to its message, so callers must catch or
 * declare it.
 */
package com.wl.framework.permission.exception;

public class IllegalPermissionException extends Exception {

    private Integer code;

    public IllegalPermissionException(Integer code, String message) {
        super(message);
        this.code = code;
    }

    public Integer getCode() {
        return code;
    }
}

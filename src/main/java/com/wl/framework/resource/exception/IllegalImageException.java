/*
 * Checked exception with a message, raised when no image decoder recognises an uploaded stream.
 */
package com.wl.framework.resource.exception;

/**
 * 非法图片文件异常
 */
public class IllegalImageException extends Exception
{
    private String message;

    public IllegalImageException(String message)
    {
        super(message);
    }
}

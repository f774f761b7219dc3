package com.wl.framework.login.exception;

/**
 * 应用未认证异常
 * 
 */
@SuppressWarnings("serial")
public class AppNotAuthenticateException extends Exception {

}

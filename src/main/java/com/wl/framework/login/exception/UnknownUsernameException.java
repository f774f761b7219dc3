package com.wl.framework.login.exception;

/**
 * 管理员登录未知用户异常
 * 
 */
@SuppressWarnings("serial")
public class UnknownUsernameException extends Exception {

}

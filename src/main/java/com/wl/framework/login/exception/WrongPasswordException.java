package com.wl.framework.login.exception;

/**
 * 管理员密码错误异常
 * 
 */
@SuppressWarnings("serial")
public class WrongPasswordException extends Exception {

}

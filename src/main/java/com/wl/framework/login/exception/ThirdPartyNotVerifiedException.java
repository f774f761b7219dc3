package com.wl.framework.login.exception;

/**
 * 第三方账号未认证
 * 
 */
@SuppressWarnings("serial")
public class ThirdPartyNotVerifiedException extends Exception {

}

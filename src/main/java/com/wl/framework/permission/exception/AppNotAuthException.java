package com.wl.framework.permission.exception;

import org.apache.shiro.authc.AuthenticationException;

/**
 * Shiro authentication failure type with no added members or constructors.
 */
public class AppNotAuthException extends AuthenticationException {
}

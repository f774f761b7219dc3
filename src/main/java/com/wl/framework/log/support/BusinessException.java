package com.wl.framework.log.support;

/**
 * 自用类
 * 
 */
@SuppressWarnings("serial")
public class BusinessException extends Exception {

}

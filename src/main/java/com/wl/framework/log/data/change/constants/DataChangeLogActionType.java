/*
 * Kinds of data change that a change log entry can record.
 */
package com.wl.framework.log.data.change.constants;

/**
 * 
 * 功能描述：数据改变操作类型：INSERT, DELETE, UPDATE
 * 
 *
 */
public enum DataChangeLogActionType {
	INSERT, DELETE, UPDATE
}

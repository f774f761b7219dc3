/*
 * Storage contract that the change log service writes each change log entry through.
 */
package com.wl.framework.log.data.change.dao;

import com.wl.framework.log.data.change.entity.DataChangeLogEntity;

public interface IDataChangeLogDao {
	/**
	 * 动作描述 保存数据更改日志
	 * 
	 * @param operationLog
	 * @return
	 */
	public DataChangeLogEntity save(DataChangeLogEntity operationLog);
}

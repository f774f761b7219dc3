package com.wl.framework.log.data.change.service;

/**
 * Callers pass the app code as routerKey, and the implementation stores it as appCode. Deletes
 * take only an id, because no entity content is logged for them.
 */
public interface IDataChangeLogService {
	/**
	 * 动作描述：插入对数据实体审计日志
	 * 
	 * @param targetDao
	 *            接口名
	 * @param dataChangeObj
	 *            修改的对象
	 * @param operationIp
	 *            执行用户的IP
	 * @param operationUserId
	 *            执行用户的ID
	 */
	public void auditInsert(String routerKey, String targetDao, Object dataChangeObj, String operationIp,
			Long operationUserId, String operationUsername, String synchronousId);

	/**
	 * 动作描述：修改对数据实体审计日志
	 * 
	 * @param targetDao
	 *            接口名
	 * @param dataChangeObj
	 *            修改的对象
	 * @param operationIp
	 *            执行用户的IP
	 * @param operationUserId
	 *            执行用户的ID
	 */
	public void auditUpdate(String routerKey, String targetDao, Object dataChangeObj, String operationIp,
			Long operationUserId, String operationUsername, String synchronousId);

	/**
	 * 动作描述：删除对数据实体审计日志
	 * 
	 * @param targetDao
	 *            接口名
	 * @param id
	 *            删除的对象ID
	 * @param operationIp
	 *            执行用户的IP
	 * @param operationUserId
	 *            执行用户的ID
	 */
	public void auditDelete(String routerKey, String targetDao, Long id, String operationIp, Long operationUserId,
			String operationUsername, String synchronousId);
}

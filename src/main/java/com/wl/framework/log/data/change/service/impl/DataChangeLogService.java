/*
 * Builds a change log entry from the caller details, the action and the changed object, then saves
 * it through the Mongo DAO. Each audit method is marked @Async and catches exceptions raised while
 * building or saving, so a failed audit is logged here rather than thrown to the caller. Insert
 * and update store the object's JSON and its class name; delete only knows the id.
 */
package com.wl.framework.log.data.change.service.impl;

import com.alibaba.fastjson.JSON;
import com.wl.framework.log.data.change.constants.DataChangeLogActionType;
import com.wl.framework.log.data.change.dao.IDataChangeLogDao;
import com.wl.framework.log.data.change.entity.DataChangeLogEntity;
import com.wl.framework.log.data.change.service.IDataChangeLogService;

import java.text.MessageFormat;
import java.util.Date;

import javax.annotation.Resource;

import org.apache.commons.beanutils.PropertyUtils;
import org.apache.commons.lang.builder.ToStringBuilder;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.scheduling.annotation.Async;
import org.springframework.stereotype.Component;

/**
 * 
 * 功能描述：数据改变日志记录
 * 
 *
 */
@Component("fwDataChangeLogService")
public class DataChangeLogService implements IDataChangeLogService {
	private static Logger LOGGER = LoggerFactory.getLogger(DataChangeLogService.class);

	@Resource(name = "fwDataChangeLogMongoDao")
	private IDataChangeLogDao operationLogDao;

	/**
	 * When async support is enabled and the call goes through the bean proxy, this runs on an
	 * executor, so the caller's statement does not wait for the Mongo write.
	 */
	@Async
	public void auditInsert(String routerKey, String targetDao, Object dataChangeObj, String operationIp,
			Long operationUserId, String operationUsername, String synchronousId) {
		try {
			DataChangeLogEntity dataChangeLogMongoEntity = new DataChangeLogEntity();
			dataChangeLogMongoEntity.setIp(operationIp);
			dataChangeLogMongoEntity.setUserId(operationUserId);
			dataChangeLogMongoEntity.setUsername(operationUsername);
			dataChangeLogMongoEntity.setAppCode(routerKey);
			// The id is read through a bean getter and kept only if it is a Long, so an Integer or
			// String id leaves the object id unset while the JSON content still holds it.
			if (PropertyUtils.isReadable(dataChangeObj, "id")) {
				Object objId = PropertyUtils.getSimpleProperty(dataChangeObj, "id");
				if (objId instanceof Long) {
					dataChangeLogMongoEntity.setOperObjId((Long) objId);
				}
			}
			dataChangeLogMongoEntity.setAction(DataChangeLogActionType.INSERT);
			dataChangeLogMongoEntity.setDao(targetDao);
			// The time is taken when the entry is built, which under async execution can be later
			// than the statement itself.
			dataChangeLogMongoEntity.setOperateTime(new Date());
			dataChangeLogMongoEntity.setSynchronousId(synchronousId);
			// Serialized when this runs, so the content shows the object's state at that moment,
			// not necessarily its state when the statement ran.
			dataChangeLogMongoEntity.setContent(JSON.toJSONString(dataChangeObj));
			dataChangeLogMongoEntity.setClsName(dataChangeObj.getClass().getName());
			operationLogDao.save(dataChangeLogMongoEntity);
		} catch (Exception e) {
			// MessageFormat formats the Long user id with grouping, so 12345 appears as 12,345 in
			// this message.
			LOGGER.error(MessageFormat.format(
					"auditInsert error dataChangeObj: {0}, operationIp: {1}, operationUserId: {2}, operationUsername: {3}",
					ToStringBuilder.reflectionToString(dataChangeObj), operationIp, operationUserId, operationUsername),
					e);
		}
	}

	@Async
	public void auditUpdate(String routerKey, String targetDao, Object dataChangeObj, String operationIp,
			Long operationUserId, String operationUsername, String synchronousId) {
		try {
			DataChangeLogEntity dataChangeLogMongoEntity = new DataChangeLogEntity();
			dataChangeLogMongoEntity.setIp(operationIp);
			dataChangeLogMongoEntity.setUserId(operationUserId);
			dataChangeLogMongoEntity.setUsername(operationUsername);
			dataChangeLogMongoEntity.setAppCode(routerKey);
			// Same id rule as for insert: a non-Long id is left out.
			if (PropertyUtils.isReadable(dataChangeObj, "id")) {
				Object objId = PropertyUtils.getSimpleProperty(dataChangeObj, "id");
				if (objId instanceof Long) {
					dataChangeLogMongoEntity.setOperObjId((Long) objId);
				}
			}
			dataChangeLogMongoEntity.setAction(DataChangeLogActionType.UPDATE);
			dataChangeLogMongoEntity.setDao(targetDao);
			dataChangeLogMongoEntity.setOperateTime(new Date());
			dataChangeLogMongoEntity.setClsName(dataChangeObj.getClass().getName());
			dataChangeLogMongoEntity.setSynchronousId(synchronousId);
			// The whole parameter object is stored, so an update records the new state, not a
			// difference from the old one.
			dataChangeLogMongoEntity.setContent(JSON.toJSONString(dataChangeObj));
			operationLogDao.save(dataChangeLogMongoEntity);
		} catch (Exception e) {
			LOGGER.error(MessageFormat.format(
					"auditUpdate error dataChangeObj: {0}, operationIp: {1}, operationUserId: {2}, operationUsername: {3}",
					ToStringBuilder.reflectionToString(dataChangeObj), operationIp, operationUserId, operationUsername),
					e);
		}
	}

	@Async
	public void auditDelete(String routerKey, String targetDao, Long id, String operationIp, Long operationUserId,
			String operationUsername, String synchronousId) {
		try {
			DataChangeLogEntity dataChangeLogMongoEntity = new DataChangeLogEntity();
			dataChangeLogMongoEntity.setIp(operationIp);
			dataChangeLogMongoEntity.setUserId(operationUserId);
			dataChangeLogMongoEntity.setUsername(operationUsername);
			dataChangeLogMongoEntity.setAppCode(routerKey);
			// The id comes straight from the interceptor's Long parameter; a delete stores no
			// content and no class name.
			dataChangeLogMongoEntity.setOperObjId(id);
			dataChangeLogMongoEntity.setDao(targetDao);
			dataChangeLogMongoEntity.setAction(DataChangeLogActionType.DELETE);
			dataChangeLogMongoEntity.setOperateTime(new Date());
			dataChangeLogMongoEntity.setSynchronousId(synchronousId);
			operationLogDao.save(dataChangeLogMongoEntity);
		} catch (Exception e) {
			LOGGER.error(
					MessageFormat.format(
							"auditDelete error id: {0}, operationIp: {1}, operationUserId: {2}, operationUsername: {3}",
							id, operationIp, operationUserId, operationUsername),
					e);
		}
	}
}

/*
 * MyBatis plugin on Executor.update, which carries inserts, updates and deletes. It runs the
 * statement first, then hands the parameter object, the mapper name and the caller details from
 * the optional params getter to the change log service. The statement's command type picks the
 * audit method. The service is called only after proceed returns, so a failing statement throws
 * before anything is logged.
 */
package com.wl.framework.log.data.change.interceptor;

import com.wl.framework.log.data.change.service.IDataChangeLogService;
import com.wl.framework.log.support.ILogParamsGetter;

import java.util.Properties;

import javax.annotation.Resource;

import org.apache.commons.lang.StringUtils;
import org.apache.ibatis.executor.Executor;
import org.apache.ibatis.mapping.MappedStatement;
import org.apache.ibatis.mapping.SqlCommandType;
import org.apache.ibatis.plugin.Interceptor;
import org.apache.ibatis.plugin.Intercepts;
import org.apache.ibatis.plugin.Invocation;
import org.apache.ibatis.plugin.Plugin;
import org.apache.ibatis.plugin.Signature;

/**
 * 
 * 功能描述：数据改变日志拦截器
 * 
 *
 */
@Intercepts(@Signature(type = Executor.class, method = "update", args = { MappedStatement.class,
		Object.class }))
public class DataChangeInterceptor implements Interceptor {
	// Optional; when unset, the app code, the user fields and the sync id all reach the log as
	// null.
	private ILogParamsGetter logParamsGetter;
	// Filled only when the Spring container creates this interceptor instance.
	@Resource(name = "fwDataChangeLogService")
	private IDataChangeLogService dataChangeLogService;

	@Override
	public Object intercept(Invocation invocation) throws Throwable {
		Object result = invocation.proceed();
		Object[] args = invocation.getArgs();
		MappedStatement mappedStatement = (MappedStatement) args[0];
		Object entity = args[1];
		// 映射语句的命名空间即DAO接口名
		String targetDao = StringUtils.substringBeforeLast(mappedStatement.getId(), ".");

		String appCode = null;
		String operationUserIp = null;
		String operationUsername = null;
		Long operationUserId = null;
		String synchronousId = null;
		if (logParamsGetter != null) {
			appCode = logParamsGetter.getAppCode();
			operationUserId = logParamsGetter.getOperationUserId();
			operationUserIp = logParamsGetter.getOperationUserIp();
			operationUsername = logParamsGetter.getOperationUsername();
			synchronousId = logParamsGetter.getSynchronousId();
		}

		if (SqlCommandType.INSERT.equals(mappedStatement.getSqlCommandType())) {
			dataChangeLogService.auditInsert(appCode, targetDao, entity,
					operationUserIp, operationUserId, operationUsername, synchronousId);
		} else if (SqlCommandType.UPDATE.equals(mappedStatement.getSqlCommandType())) {
			dataChangeLogService.auditUpdate(appCode, targetDao, entity,
					operationUserIp, operationUserId, operationUsername, synchronousId);
		} else if (SqlCommandType.DELETE.equals(mappedStatement.getSqlCommandType())) {
			// A delete is logged only when its parameter is a Long id; deletes by entity, by map
			// or by another key type go through unrecorded.
			if (entity instanceof Long) {
				dataChangeLogService.auditDelete(appCode, targetDao, (Long) entity,
						operationUserIp, operationUserId, operationUsername, synchronousId);
			}
		}
		return result;
	}

	@Override
	public Object plugin(Object target) {
		// 目标实现了Executor时才会被包装，否则直接返回目标本身
		return Plugin.wrap(target, this);
	}

	@Override
	public void setProperties(Properties properties) {

	}

	public void setLogParamsGetter(ILogParamsGetter logParamsGetter) {
		this.logParamsGetter = logParamsGetter;
	}
}

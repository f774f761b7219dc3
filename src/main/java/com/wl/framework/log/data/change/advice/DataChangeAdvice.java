/*
 * Writes an audit record after a method annotated with DataChangeLog returns normally, choosing
 * insert, update or delete auditing from the annotation's type. It finds the argument to audit by
 * scanning parameter annotations. It gathers user and request context from the params getter when
 * one is set. It then hands that argument and the target's class name to the data-change log
 * service. Auditing runs only when enableAuditLog has been set to true through its setter.
 */
package com.wl.framework.log.data.change.advice;

import com.wl.framework.log.data.change.annotation.DataChangeLog;
import com.wl.framework.log.data.change.annotation.DataChangeObject;
import com.wl.framework.log.data.change.annotation.DataChangeObjectId;
import com.wl.framework.log.data.change.constants.DataChangeLogActionType;
import com.wl.framework.log.data.change.service.IDataChangeLogService;
import com.wl.framework.log.support.ILogParamsGetter;

import java.lang.annotation.Annotation;
import java.lang.reflect.Method;

import javax.annotation.Resource;

import org.springframework.aop.AfterReturningAdvice;

public class DataChangeAdvice implements AfterReturningAdvice {

    @Resource(name = "fwDataChangeLogService")
    private IDataChangeLogService dataChangeLogService;
    
    private ILogParamsGetter logParamsGetter;
    
    /**
     * Defaults to false, so nothing is audited until setEnableAuditLog(true) is called.
     */
    private boolean enableAuditLog;

    @Override
    public void afterReturning(Object returnValue, Method method, Object[] args, Object target) throws Throwable {
        // 方法执行完成后判断是否有审计注解
        if (method.isAnnotationPresent(DataChangeLog.class) && enableAuditLog && args != null) {
            DataChangeLog operationLog = method.getAnnotation(DataChangeLog.class);
            // 参数注解，如 [[], [DataChangeObject]]
            Annotation[][] paramerAnnotations = method.getParameterAnnotations();
            int operObjIndex = -1;
            // Picks the first parameter carrying the marker that fits the type: DataChangeObject
            // for any non-DELETE type, DataChangeObjectId for DELETE. For update(String key,
            // @DataChangeObject Foo foo), the annotations are [[], [DataChangeObject]], so
            // operObjIndex becomes 1 and args[1] is audited.
            for (int i = 0; i < paramerAnnotations.length && operObjIndex == -1; i++) {
                for (int j = 0; j < paramerAnnotations[i].length; j++) {
                    Annotation annotation = paramerAnnotations[i][j];

                    if (DataChangeObject.class.equals(annotation.annotationType())
                            && !DataChangeLogActionType.DELETE.equals(operationLog.type())) {
                        operObjIndex = i;
                        break;
                    } else if (DataChangeObjectId.class.equals(annotation.annotationType())
                            && DataChangeLogActionType.DELETE.equals(operationLog.type())) {
                        operObjIndex = i;
                        break;
                    }
                }
            }
            // 对args参数进行审计log
            if (operObjIndex != -1) {
                Object operationObj = args[operObjIndex];
                String appCode = null;
                String operationUserIp = null;
                String operationUsername = null;
                Long operationUserId = null;
                String synchronousId = null;
                // Without a params getter the context fields stay null, but the audit still
                // proceeds.
                if (logParamsGetter != null) {
                    appCode = logParamsGetter.getAppCode();
                    operationUserId = logParamsGetter.getOperationUserId();
                    operationUserIp = logParamsGetter.getOperationUserIp();
                    operationUsername = logParamsGetter.getOperationUsername();
                    synchronousId = logParamsGetter.getSynchronousId();
                }
                if (DataChangeLogActionType.INSERT.equals(operationLog.type())) {
                    dataChangeLogService.auditInsert(appCode, target.getClass().getName(),
                            operationObj, operationUserIp, operationUserId, operationUsername, synchronousId);
                } else if (DataChangeLogActionType.UPDATE.equals(operationLog.type())) {
                    dataChangeLogService.auditUpdate(appCode, target.getClass().getName(),
                            operationObj, operationUserIp, operationUserId, operationUsername, synchronousId);
                } else if (DataChangeLogActionType.DELETE.equals(operationLog.type())
                        && operationObj instanceof Long) {
                    dataChangeLogService.auditDelete(appCode, target.getClass().getName(),
                            (Long) operationObj, operationUserIp, operationUserId, operationUsername, synchronousId);
                }
            }
        }
    }

    public void setLogParamsGetter(ILogParamsGetter logParamsGetter) {
		this.logParamsGetter = logParamsGetter;
	}

	public void setEnableAuditLog(boolean enableAuditLog) {
        this.enableAuditLog = enableAuditLog;
    }

}

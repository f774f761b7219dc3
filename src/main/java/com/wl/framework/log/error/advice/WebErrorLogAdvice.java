/*
 * Throws advice for web-layer methods that records exceptions other than business ones together
 * with the current request's URI and parameters, in place of the method's arguments. Caller
 * details come from the optional params getter. Two flags, both false unless set, choose between
 * the application log and the error log service.
 */
package com.wl.framework.log.error.advice;

import com.alibaba.fastjson.JSON;
import com.wl.framework.log.error.service.IErrorLogService;
import com.wl.framework.log.support.BusinessException;
import com.wl.framework.log.support.ILogParamsGetter;

import java.lang.reflect.Method;
import java.util.Map;

import javax.annotation.Resource;
import javax.servlet.http.HttpServletRequest;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.aop.ThrowsAdvice;
import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;

/**
 * 
 * 功能描述：错误信息收集
 * 
 *
 */
public class WebErrorLogAdvice implements ThrowsAdvice {
	private static Logger LOGGER = LoggerFactory.getLogger(WebErrorLogAdvice.class);
	@Resource(name = "fwErrorLogService")
	private IErrorLogService errorLogService;
	private ILogParamsGetter logParamsGetter;
	private boolean enableErrorToLog;
	private boolean enableErrorToDb;

	/**
	 * Same dispatch as the plain advice, and the exception still propagates after this returns.
	 */
	public void afterThrowing(Method method, Object[] args, Object target, Exception ex) {
		// 过滤业务错误
		if (!(ex instanceof BusinessException)) {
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
			// Needs a servlet request bound to the current thread; this lookup runs for every
			// exception that is not a business one, even with both flags off.
			HttpServletRequest request = ((ServletRequestAttributes) RequestContextHolder.getRequestAttributes())
					.getRequest();
			// Each parameter maps to a string array, so ?page=2 serializes as {"page":["2"]}.
			Map<String, String[]> params = request.getParameterMap();
			if (enableErrorToLog) {
				LOGGER.error("web error url:" + request.getRequestURI() + ", appCode: " + appCode + ", error params: "
						+ JSON.toJSONString(params) + ", operationUserId: " + operationUserId + ", operationUserIp: "
						+ operationUserIp + ", operationUsername:" + operationUsername + ", synchronousId:"
						+ synchronousId, ex);
			}

			if (enableErrorToDb) {
				// The request URI stands where the method name goes, and the parameter map where
				// the argument array goes.
				errorLogService.insertErrorLog(ex, appCode, request.getRequestURI(), params, operationUserIp,
						operationUserId, operationUsername, synchronousId);
			}
		}
	}

	public void setEnableErrorToLog(boolean enableErrorToLog) {
		this.enableErrorToLog = enableErrorToLog;
	}

	public void setEnableErrorToDb(boolean enableErrorToDb) {
		this.enableErrorToDb = enableErrorToDb;
	}

	public void setLogParamsGetter(ILogParamsGetter logParamsGetter) {
		this.logParamsGetter = logParamsGetter;
	}
}

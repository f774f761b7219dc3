/*
 * Answers the framework parameter queries for web requests. User id and login account come from
 * the LoginUser in the session context, and IP and user agent come from the request bound to the
 * thread through Spring's RequestContextHolder. The app code comes from the base.app.code config
 * entry. A synchronous id is built per thread and cached in a ThreadLocal until
 * cleanSynchronousId, which FrameworkFilter calls after each request.
 */
package com.wl.framework.support.impl;

import com.wl.framework.session.context.SessionContext;
import com.wl.framework.session.domain.LoginUser;
import com.wl.framework.support.IFrameworkParamsGetter;

import java.util.UUID;

import javax.annotation.Resource;
import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang.StringUtils;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;

public class WebFrameworkParamsGetter implements IFrameworkParamsGetter {

	/**
	 * Holds the synchronous id for the request currently on this thread.
	 */
	private ThreadLocal<String> synchronousIdThreadLocal = new ThreadLocal<String>();

	@Resource(name = "fwSessionContext")
	private SessionContext sessionContext;

	@Value("#{fwConfig['base.app.code']}")
	private String appCode;

	@Override
	public Long getCurrentUserId() {
		LoginUser loginUser = sessionContext.getLoginUser();
		if(loginUser != null ){
			return loginUser.getUserId();
		}
		return null;
	}

	@Override
	public String getCurrentUserIp() {
		HttpServletRequest request = getRequest();
		// Headers are tried in order: X-Real-IP, x-forwarded-for, Proxy-Client-IP,
		// WL-Proxy-Client-IP, then the socket's remote address. A header that is missing, empty or
		// "unknown" in any case falls through to the next. An x-forwarded-for value holding
		// several comma-separated addresses is returned whole.
		String ip = request.getHeader("X-Real-IP");
		if(ip == null || ip.length() == 0 || "unknown".equalsIgnoreCase(ip)){
			ip = request.getHeader("x-forwarded-for");
		}
		if(ip == null || ip.length() == 0 || "unknown".equalsIgnoreCase(ip)){
			ip = request.getHeader("Proxy-Client-IP");
		}
		if(ip == null || ip.length() == 0 || "unknown".equalsIgnoreCase(ip)){
			ip = request.getHeader("WL-Proxy-Client-IP");
		}
		if(ip == null || ip.length() == 0 || "unknown".equalsIgnoreCase(ip)){
			ip = request.getRemoteAddr();
		}
		return ip;
	}
	@Override
	public String getCurrentUsername() {
		LoginUser loginUser = sessionContext.getLoginUser();
		if(loginUser != null ){
			return loginUser.getLoginAccount();
		}
		return null;
	}

	@Override
	public String getSynchronousId(boolean create) {
		// With create true the cached id is always replaced; otherwise it is built only once per
		// thread. For example, user 12 with account "bob" gives "12/bob/<random UUID>", and a
		// thread with no login gives "anon/anon/<random UUID>".
		if (create || synchronousIdThreadLocal.get() == null) {
			StringBuilder synchronousId = new StringBuilder();
			Long userId = getCurrentUserId();
			if (userId == null) {
				synchronousId.append("anon");
			} else {
				synchronousId.append(userId);
			}
			synchronousId.append("/");
			String username = getCurrentUsername();
			// isBlank also treats an account made only of whitespace as anonymous.
			if (StringUtils.isBlank(username)) {
				synchronousId.append("anon");
			} else {
				synchronousId.append(username);
			}
			synchronousId.append("/");
			synchronousId.append(UUID.randomUUID().toString());
			synchronousIdThreadLocal.set(synchronousId.toString());
		}
		return synchronousIdThreadLocal.get();
	}

	@Override
	public void cleanSynchronousId() {
		synchronousIdThreadLocal.remove();
	}
	@Override
	public String getAppCode() {
		return appCode;
	}

	@Override
	public String getUserAgent() {
		return getRequest().getHeader("User-Agent");
	}

	private HttpServletRequest getRequest() {
		// Outside a thread bound to a request, getRequestAttributes returns null, so
		// getCurrentUserIp and getUserAgent then throw NullPointerException.
		ServletRequestAttributes attributes = (ServletRequestAttributes) RequestContextHolder.getRequestAttributes();
		return attributes.getRequest();
	}
}

/*
 * Implements the session context on Apache Shiro: each call fetches the current thread's Subject
 * and works on that subject's session. The logged-in user is read from the attribute named by
 * SessionConstant. At startup the injected security manager is bound to the thread context if none
 * is bound yet, so that SecurityUtils can find a subject there.
 */
package com.wl.framework.session.context.impl;

import com.wl.framework.session.constant.SessionConstant;
import com.wl.framework.session.context.SessionContext;
import com.wl.framework.session.domain.LoginUser;

import java.io.Serializable;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import javax.annotation.Resource;

import org.apache.shiro.SecurityUtils;
import org.apache.shiro.subject.Subject;
import org.apache.shiro.util.ThreadContext;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.stereotype.Component;

@Component("fwSessionContext")
public class SessionContextImpl implements SessionContext, InitializingBean {
	@Resource(name = "fwSecurityManager")
	private org.apache.shiro.mgt.SecurityManager securityManager;

	/**
	 * 获取SessionId
	 */
	public Serializable getSessionId() {
		// getSession() creates a session when the subject has none, so even a first call returns
		// an id.
		return SecurityUtils.getSubject().getSession().getId();
	}

	/**
	 * 设置SessionAttribute
	 */
	public void setAttribute(Object key, Object value) {
		Subject subject = SecurityUtils.getSubject();

		subject.getSession().setAttribute(key, value);
	}

	/**
	 * 获取SessionAttribute
	 */
	public Object getAttribute(Object key) {
		Subject subject = SecurityUtils.getSubject();

		return subject.getSession().getAttribute(key);
	}

	/**
	 * 获取SessionAttribute Key
	 */
	public Collection<Object> getAttributeKeys() {
		Subject subject = SecurityUtils.getSubject();

		return subject.getSession().getAttributeKeys();
	}

	/**
	 * 获取SessionAttributes
	 */
	public Map<Object, Object> getAttributes() {
		Map<Object, Object> attributes = new HashMap<Object, Object>();

		Collection<Object> keys = getAttributeKeys();
		// Each value is fetched with a separate session lookup, and keys whose value is null are
		// still put into the map.
		for (Object key : keys) {
			Object attributeValue = getAttribute(key);

			attributes.put(key, attributeValue);
		}

		return attributes;
	}

	/**
	 * 删除SessionAttribute
	 */
	public void removeAttribute(Object key) {
		Subject subject = SecurityUtils.getSubject();

		subject.getSession().removeAttribute(key);

		// touch updates the session's last-access time after the removal.
		subject.getSession().touch();
	}

	/**
	 * 获取当前登陆用户
	 */
	public LoginUser getLoginUser() {
		// Returns null when nothing is stored under the login key; a value of another type throws
		// ClassCastException.
		return (LoginUser) getAttribute(SessionConstant.SESSION_LOGIN_USER_KEY);
	}

	public void afterPropertiesSet() throws Exception {
		// ThreadContext is per thread, so this binds the manager only for the thread running bean
		// initialization and leaves any manager already bound in place.
		if (ThreadContext.getSecurityManager() == null) {
			ThreadContext.bind(securityManager);
		}
	}

}

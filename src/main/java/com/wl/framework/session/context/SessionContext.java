/*
 * Access to the current session: its id, reading, writing, listing and removing attributes, and
 * the logged-in user.
 */
package com.wl.framework.session.context;

import com.wl.framework.session.domain.LoginUser;

import java.io.Serializable;
import java.util.Collection;
import java.util.Map;

public interface SessionContext {
	public Serializable getSessionId();

	public void setAttribute(Object key, Object value);

	public Object getAttribute(Object key);

	public Collection<Object> getAttributeKeys();

	public Map<Object, Object> getAttributes();

	public void removeAttribute(Object key);

	public LoginUser getLoginUser();
}

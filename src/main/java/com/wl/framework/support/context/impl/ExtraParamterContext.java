/*
 * Keeps one extra-params map per thread. setExtraParams stores the map, getExtraParams returns it
 * or an empty map when none is set, and clear removes it from the current thread.
 */
package com.wl.framework.support.context.impl;

import com.wl.framework.support.context.IExtraParamterContext;

import java.io.Serializable;
import java.util.Collections;
import java.util.Map;

public class ExtraParamterContext implements IExtraParamterContext {
	private ThreadLocal<Map<String, Serializable>> extraParamThreadLocal = new ThreadLocal<>();

	public void setExtraParams(Map<String, Serializable> extraParams) {
		extraParamThreadLocal.set(extraParams);
	}

	@Override
	public Map<String, Serializable> getExtraParams() {
		Map<String, Serializable> extraParams = extraParamThreadLocal.get();
		if (extraParams != null) {
			return extraParams;
		}
		// Collections.EMPTY_MAP is immutable, so a caller that puts into the result when nothing
		// was set gets UnsupportedOperationException.
		return Collections.EMPTY_MAP;
	}

	@Override
	public void clear() {
		// remove, rather than setting null, drops the thread's entry so a pooled thread keeps no
		// stale map.
		extraParamThreadLocal.remove();
	}
}

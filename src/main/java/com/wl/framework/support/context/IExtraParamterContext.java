/*
 * Exposes a map of extra serializable parameters and a way to clear it.
 */
package com.wl.framework.support.context;

import java.io.Serializable;
import java.util.Map;

public interface IExtraParamterContext {
	Map<String, Serializable> getExtraParams();

	void clear();
}

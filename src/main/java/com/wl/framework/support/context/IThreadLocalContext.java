/*
 * Stores and reads values by string key, typed by the caller.
 */
package com.wl.framework.support.context;

public interface IThreadLocalContext {
	<T> void set(String key, T value);

	<T> T get(String key, Class<T> clz);
}

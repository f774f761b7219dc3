/*
 * Gives each string key its own ThreadLocal, created on the first set or get of that key and
 * shared by all threads, so each thread sees its own value per key. The map of ThreadLocals only
 * grows. clearAll removes the current thread's value for every key created so far.
 */
package com.wl.framework.support.context.impl;

import com.wl.framework.support.context.IThreadLocalContext;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ThreadLocalContext implements IThreadLocalContext{
	private volatile Map<String, ThreadLocal> threadLocalMap = new ConcurrentHashMap<>();
	private Object lock = new Object();
	@Override
	public <T> void set(String key, T t) {
		// The value's runtime class is taken from t, so a null value throws NullPointerException
		// here.
		ThreadLocal<T> threadLocal = getThreadLocal(key,(Class<T>)t.getClass());
		threadLocal.set(t);
	}

	@Override
	public <T> T get(String key, Class<T> clz) {
		ThreadLocal<T> threadLocal = getThreadLocal(key,clz);
		return threadLocal.get();
	}

	private <T> ThreadLocal getThreadLocal(String key, Class<T> clz) {
		// Check, lock, check again: two threads asking for a new key at once still end up sharing
		// a single ThreadLocal, and later lookups skip the lock.
		if (!threadLocalMap.containsKey(key)) {
			synchronized (lock) {
				if (!threadLocalMap.containsKey(key)) {
					ThreadLocal<T> threadLocal = new ThreadLocal<T>(); 
					threadLocalMap.put(key, threadLocal);
				}
			}
		}
		return threadLocalMap.get(key);
	}

	public void clearAll(){
		for(String key:threadLocalMap.keySet()){
			ThreadLocal<?> threadLocal =threadLocalMap.get(key);
			threadLocal.remove();
		}
	}
}

/*
 * Answers the framework parameter queries from the map held by an injected IExtraParamterContext,
 * without any HTTP request. Each getter reads one ExtraParamsConstant key and returns null when
 * the key is absent. getUserAgent is unsupported, and cleanSynchronousId does nothing because the
 * id only lives in that map.
 */
package com.wl.framework.support.impl;

import com.wl.framework.support.IFrameworkParamsGetter;
import com.wl.framework.support.constant.ExtraParamsConstant;
import com.wl.framework.support.context.IExtraParamterContext;

public class NativeFrameworkParamsGetter implements IFrameworkParamsGetter {
	private IExtraParamterContext extraParamterContext;

	@Override
	public Long getCurrentUserId() {
		// Accepts any Number or String. For example, Integer 7 gives 7L and "42" gives 42L. A
		// non-numeric string makes Long.valueOf throw NumberFormatException, and any other type
		// throws IllegalArgumentException.
		Object _currentUserId = extraParamterContext.getExtraParams().get(ExtraParamsConstant.CURRENT_USER_ID_KEY);
		if(_currentUserId == null){
			return null;
		}
		if(_currentUserId instanceof Number){
			return ((Number)_currentUserId).longValue();
		}else if(_currentUserId instanceof String){
			return Long.valueOf((String)_currentUserId);
		}
		throw new IllegalArgumentException("current user id "+_currentUserId+"(type = "+_currentUserId.getClass().getName()+")"+" must be Number or String");
	}

	@Override
	public String getCurrentUserIp() {
		return (String) extraParamterContext.getExtraParams().get(ExtraParamsConstant.CURRENT_USER_IP_KEY);
	}

	@Override
	public String getCurrentUsername() {
		return (String) extraParamterContext.getExtraParams().get(ExtraParamsConstant.CURRENT_USERNAME_KEY);
	}

	@Override
	public String getSynchronousId(boolean create) {
		// The create flag is ignored: no id is ever generated here, so this may return null.
		return (String) extraParamterContext.getExtraParams().get(ExtraParamsConstant.SYNCHRONOUS_ID_KEY);
	}


	@Override
	public String getAppCode() {
		return (String) extraParamterContext.getExtraParams().get(ExtraParamsConstant.APP_CODE_KEY);
	}

	@Override
	public String getUserAgent() {
		throw new UnsupportedOperationException("NativeFrameworkParamsGetter not supported getUserAgent method");
	}

	@Override
	public void cleanSynchronousId(){
		//do nothing
	}

	/**
	 * Must be called before any getter runs, or the getters throw NullPointerException on the
	 * unset context.
	 */
	public void setExtraParamterContext(IExtraParamterContext extraParamterContext) {
		this.extraParamterContext = extraParamterContext;
	}
}

/*
 * Contract for reading the current user's id, IP and name, the app code, the user agent and a
 * per-thread synchronous id.
 */
package com.wl.framework.support;

public interface IFrameworkParamsGetter {

	public Long getCurrentUserId();

	public String getCurrentUserIp();

	public String getCurrentUsername();

	public String getSynchronousId(boolean create);

	public String getAppCode();

	public String getUserAgent();

	public void cleanSynchronousId();

}

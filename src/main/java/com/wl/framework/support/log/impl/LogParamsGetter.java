/*
 * Adapts the framework's parameter getter to the log module's getter interface by passing each
 * call straight to the injected IFrameworkParamsGetter. The setter must run before any getter is
 * used.
 */
package com.wl.framework.support.log.impl;

import com.wl.framework.log.support.ILogParamsGetter;
import com.wl.framework.support.IFrameworkParamsGetter;

public class LogParamsGetter implements ILogParamsGetter{
    
    /**
     * Null until the setter runs, so any getter called first fails with a NullPointerException.
     */
    private IFrameworkParamsGetter frameworkParamsGetter;

    @Override
    public Long getOperationUserId() {
        return frameworkParamsGetter.getCurrentUserId();
    }

    @Override
    public String getOperationUserIp() {
        return frameworkParamsGetter.getCurrentUserIp();
    }

    @Override
    public String getOperationUsername() {
        return frameworkParamsGetter.getCurrentUsername();
    }

    @Override
    public String getAppCode() {
        return frameworkParamsGetter.getAppCode();
    }

    @Override
    public String getSynchronousId() {
        // Passes false, the same flag every remoting handler here uses when reading the
        // synchronous id.
        return frameworkParamsGetter.getSynchronousId(false);
    }

    @Override
    public String getUserAgent() {
        return frameworkParamsGetter.getUserAgent();
    }

    public void setFrameworkParamsGetter(IFrameworkParamsGetter frameworkParamsGetter) {
        this.frameworkParamsGetter = frameworkParamsGetter;
    }
    
    

}

/*
 * Login-gate filter: a request passes only when the Shiro subject is authenticated and either the
 * app is configured as anonymous or the permission service grants the current user access to this
 * app code. Failed requests go to a pluggable display object that renders the not-logged-in
 * response. That display object is chosen in afterPropertiesSet, which relies on Spring having
 * already called setApplicationContext.
 */
package com.wl.framework.permission.filter;

import com.wl.framework.permission.service.IPermissionService;
import com.wl.framework.permission.support.IPermissionDisplay;
import com.wl.framework.support.IFrameworkParamsGetter;

import java.util.Properties;

import javax.annotation.Resource;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;

import org.apache.commons.lang.BooleanUtils;
import org.apache.shiro.subject.Subject;
import org.apache.shiro.web.filter.authc.FormAuthenticationFilter;
import org.apache.shiro.web.util.WebUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeansException;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;

public class CustomFormAuthenticationFilter extends FormAuthenticationFilter implements InitializingBean, ApplicationContextAware {

    private static final Logger LOG = LoggerFactory.getLogger(CustomFormAuthenticationFilter.class);

    @Value("#{fwConfig['base.app.code']}")
    private String                     appCode;
    @Resource(name = "fwPermissionService")
    private IPermissionService         permissionService;
    @Resource(name = "fwWebFrameworkParamsGetter")
    private IFrameworkParamsGetter     frameworkParamsGetter;
    @Value("#{fwConfig['app.is.anon']}")
    private Boolean isAppAnon;

    private ApplicationContext applicationContext;
    private IPermissionDisplay permissionDisplay;

    @Override
    protected boolean isAccessAllowed(ServletRequest request, ServletResponse response, Object mappedValue) {
        Subject subject = getSubject(request, response);
        boolean authenticated = subject.isAuthenticated();
        if (!authenticated) {
            return false;
        }
        // BooleanUtils.isTrue treats a null flag, such as a missing property, as false, so the
        // per-user check runs.
        if (BooleanUtils.isTrue(isAppAnon)) {
            return true;
        }
        return permissionService.isPerm(appCode, frameworkParamsGetter.getCurrentUserId());
    }

    @Override
    protected boolean onAccessDenied(ServletRequest request, ServletResponse response) throws Exception {
        permissionDisplay.displayNotLogin(WebUtils.toHttp(request), WebUtils.toHttp(response), getLoginUrl());
        return false;
    }

    @Override
    public void afterPropertiesSet() throws Exception {
        // The fwConfig bean must be a Properties instance, or this cast throws ClassCastException.
        Properties properties =  (Properties) applicationContext.getBean("fwConfig");
        if (properties.containsKey("framework.permission.display.class")) {
            String permissionDisplayClassName = properties.getProperty("framework.permission.display.class");
            Class<?> permissionDisplayClass = Class.forName(permissionDisplayClassName);
            Object _permissionDisplay = permissionDisplayClass.newInstance();
            if (_permissionDisplay instanceof IPermissionDisplay) {
                this.permissionDisplay = (IPermissionDisplay)permissionDisplayClass.newInstance();
            }
        } else {
            IPermissionDisplay defaultPermissionDisplay = (IPermissionDisplay) applicationContext.getBean("fwDefaultPermissionDisplay");
            this.permissionDisplay = defaultPermissionDisplay;
        }
    }

    @Override
    public void setApplicationContext(ApplicationContext applicationContext) throws BeansException {
        this.applicationContext = applicationContext;
    }
}

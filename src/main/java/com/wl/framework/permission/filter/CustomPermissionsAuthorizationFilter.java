/*
 * Shiro authorization filter that works out the permissions a request needs and checks them
 * against the current subject. For Shiro-wrapped requests, it first refreshes the session's login
 * user when a newer user version is stored. It then strips the context path, replaces numeric path
 * segments with "*", and asks the permission service for the permission codes mapped to that path
 * in this app. For other requests, it uses the codes configured on the filter mapping. Denials are
 * rendered by a display object chosen at startup, with separate views for anonymous and logged-in
 * subjects.
 */
package com.wl.framework.permission.filter;

import com.wl.framework.permission.entity.PermissionEntity;
import com.wl.framework.permission.entity.PermissionUserEntity;
import com.wl.framework.permission.entity.result.PermissionAppViewEntity;
import com.wl.framework.permission.service.ILoginUserVersionService;
import com.wl.framework.permission.service.IPermissionService;
import com.wl.framework.permission.support.IPermissionDisplay;
import com.wl.framework.session.constant.SessionConstant;
import com.wl.framework.session.context.SessionContext;
import com.wl.framework.session.domain.LoginUser;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import javax.annotation.Resource;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;

import org.apache.commons.lang.StringUtils;
import org.apache.shiro.SecurityUtils;
import org.apache.shiro.subject.Subject;
import org.apache.shiro.web.filter.authz.AuthorizationFilter;
import org.apache.shiro.web.servlet.ShiroHttpServletRequest;
import org.apache.shiro.web.util.WebUtils;
import org.springframework.beans.BeansException;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;

/**
 * 按请求路径查询所需权限并校验当前用户
 */
public class CustomPermissionsAuthorizationFilter extends AuthorizationFilter implements InitializingBean, ApplicationContextAware {

    @Resource(name = "fwPermissionService")
    private IPermissionService permissionService;

    private String pattern = "(?<=/|^)[0-9]+(?=/|$)";

    @Value("#{fwConfig['base.app.code']}")
    private String appCode;

    @Resource(name = "fwLoginUserVersionService")
    private ILoginUserVersionService loginUserVersionService;

    @Resource(name = "fwSessionContext")
    private SessionContext sessionContext;

    private ApplicationContext applicationContext;
    private IPermissionDisplay permissionDisplay;


    @Override
    protected boolean isAccessAllowed(ServletRequest request, ServletResponse response, Object mappedValue) throws Exception {

        String[] perms = null;

        if (request instanceof ShiroHttpServletRequest) {
            // Runs before the permission lookup so that a logged-out or refreshed session user is
            // in place when the subject is checked below.
            checkLoginUserVersion();
            String requestUrl = ((ShiroHttpServletRequest) request).getRequestURI();
            String contextPath = ((ShiroHttpServletRequest) request).getContextPath();
            if (StringUtils.isNotBlank(contextPath) && requestUrl.startsWith(contextPath)) {
                requestUrl = requestUrl.substring(contextPath.length());
            }
            String path = urlToPermPath(requestUrl);
            List<PermissionAppViewEntity> permissionList = permissionService.getPermissionList(appCode, path);
            // An empty result gives an empty array, so the path needs no permission and access is
            // allowed.
            perms = new String[permissionList.size()]; // request请求url条件下的权限列表
            for (int i = 0; i < permissionList.size(); i++) {
                PermissionAppViewEntity permission = permissionList.get(i);
                perms[i] = permission.getPermissionCode();
            }
        } else {
            // For requests not wrapped by Shiro, the codes come from the filter-chain
            // configuration; a missing config leaves them null, which also allows access.
            perms = (String[]) mappedValue;
        }

        Subject subject = getSubject(request, response);
        boolean isPermitted = true;
        if (perms != null && perms.length > 0) {
            if (perms.length == 1) {
                if (!subject.isPermitted(perms[0])) {
                    isPermitted = false;
                }
            } else {
                // With several codes, the subject must hold every one of them, not just any one.
                if (!subject.isPermittedAll(perms)) {
                    isPermitted = false;
                }
            }
        }

        return isPermitted;
    }

    @Override
    protected boolean onAccessDenied(ServletRequest request, ServletResponse response) throws IOException {
        Subject subject = getSubject(request, response);
        // With no principal, the subject is treated as not logged in and shown the login view;
        // otherwise it is shown the unauthorized view.
        if (subject.getPrincipal() == null) {
            permissionDisplay.displayNotLogin(WebUtils.toHttp(request), WebUtils.toHttp(response), getLoginUrl());
        } else {
            permissionDisplay.displayUnauthorized(WebUtils.toHttp(request), WebUtils.toHttp(response), getUnauthorizedUrl());
        }
        return false;
    }

    private String urlToPermPath(String url) {
        return url.replaceAll(pattern, "*");
    }

    /**
     * 检查 是否需要更新 loginUser
     */
    private void checkLoginUserVersion() {
        LoginUser loginUser = sessionContext.getLoginUser();
        if (loginUser != null) {
            Long currentUserId = loginUser.getUserId();
            Object currentVersionObj = sessionContext.getAttribute(SessionConstant.SESSION_LOGIN_USER_VERSION_KEY);
            // A missing or non-Long session value counts as 0, so any stored version above 0
            // triggers a refresh.
            long currentVersion = 0;
            if (currentVersionObj instanceof Long) {
                currentVersion = (Long) currentVersionObj;
            }
            long newVersion = loginUserVersionService.getLoginUserVersion(currentUserId);
            // Example: session version 3 and stored version 5 cause a refresh; a stored version of
            // 3 or lower, including -1, leaves the session as it is.
            if (newVersion > currentVersion) {
                LoginUser refreshedLoginUser = refreshLoginUser(loginUser);
                // The account can no longer be found, so the subject is logged out and the session
                // version is not updated.
                if (refreshedLoginUser == null) {
                    Subject subject = SecurityUtils.getSubject();
                    subject.logout();
                } else {
                    // The new version is recorded only after a successful refresh, so later
                    // requests skip the reload until the stored version rises again.
                    sessionContext.setAttribute(SessionConstant.SESSION_LOGIN_USER_VERSION_KEY, newVersion);
                    sessionContext.setAttribute(SessionConstant.SESSION_LOGIN_USER_KEY, refreshedLoginUser);
                }
            }
        }
    }

    /**
     * 刷新 loginUser
     */
    private LoginUser refreshLoginUser(LoginUser currentLoginUser) {
        // The user is looked up again by login account; the permission list is then loaded using
        // the id from that fresh record.
        PermissionUserEntity permissionUser = permissionService.getPermissionUser(currentLoginUser.getLoginAccount());
        if (permissionUser == null) {
            return null;
        } else {
            List<PermissionEntity> permissionList = permissionService.getUserPermissionList(permissionUser.getUserId());
            return packageLoginUser(currentLoginUser, permissionUser, permissionList);
        }
    }

    /**
     * 封装 LoginUser
     */
    private LoginUser packageLoginUser(LoginUser currentLoginUser,
                                       PermissionUserEntity permissionUser,
                                       List<PermissionEntity> permissionList) {
        // Mutates and returns the same object it was given, so the session attribute is set back
        // to the instance it already held.
        currentLoginUser.setUserId(permissionUser.getUserId());
        currentLoginUser.setNickname(permissionUser.getNickname());
        currentLoginUser.setAccountType(permissionUser.getAccountType());
        currentLoginUser.setLoginAccount(permissionUser.getLoginAccount());
        // Replaces the whole permission list with the freshly loaded codes, keeping the service's
        // order.
        List<String> permissionCodeList = new ArrayList<>();
        for (PermissionEntity permission : permissionList) {
            permissionCodeList.add(permission.getPermissCode());
        }
        currentLoginUser.setPermissionList(permissionCodeList);
        return currentLoginUser;
    }

    @Override
    public void afterPropertiesSet() throws Exception {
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

/*
 * Answers requests that fail a permission check by using the msg argument as a redirect target. In
 * the unauthorized case a blank msg falls back to a bare 401 error.
 */
package com.wl.framework.permission.support;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang.StringUtils;
import org.apache.shiro.web.util.WebUtils;
import org.springframework.stereotype.Component;

/**
 * 默认的权限提示:未登录跳转到登录地址,无权限跳转到无权限地址,没有无权限地址时返回401
 */
@Component("fwDefaultPermissionDisplay")
public class DefaultPermissionDisplay implements IPermissionDisplay {

    @Override
    public void displayUnauthorized(HttpServletRequest request, HttpServletResponse response, String msg) throws IOException {
        // isBlank counts null, empty and whitespace-only text as blank, so any of these sends the
        // 401 instead of a redirect.
        if (StringUtils.isBlank(msg)) {
            response.sendError(HttpServletResponse.SC_UNAUTHORIZED);
        } else {
            WebUtils.issueRedirect(request, response, msg);
        }
    }

    @Override
    public void displayNotLogin(HttpServletRequest request, HttpServletResponse response, String msg) throws IOException {
        // msg is always taken as the redirect target here, with no 401 fallback.
        WebUtils.issueRedirect(request, response, msg);
    }
}

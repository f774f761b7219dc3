/*
 * Drives the Shiro filter with mock GET requests under context path /app and reads the status or
 * redirect from each mock response. Sessions come from the real login service, and the session id
 * goes back as a JSESSIONID cookie so the filter finds the stored session. Tests change the
 * database, role assignments, a filter field or the framework config mid-test and expect the very
 * next request to reflect it. The filters are shared beans, so the field and config changes are
 * undone in finally blocks.
 */
package com.wl.framework.permission;

import static org.junit.Assert.assertEquals;

import com.wl.framework.FrameworkTestBase;
import com.wl.framework.login.ILoginService;
import com.wl.framework.permission.filter.CustomFormAuthenticationFilter;
import com.wl.framework.permission.filter.CustomPermissionsAuthorizationFilter;
import com.wl.framework.permission.service.IPermissionService;
import com.wl.framework.permission.support.IPermissionDisplay;
import com.wl.framework.session.context.SessionContext;

import java.io.IOException;
import java.util.Arrays;
import java.util.Properties;

import javax.annotation.Resource;
import javax.servlet.Filter;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.shiro.util.ThreadContext;
import org.junit.Before;
import org.junit.Test;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.mock.web.MockFilterChain;
import org.springframework.mock.web.MockFilterConfig;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.test.util.ReflectionTestUtils;

public class ShiroFilterTest extends FrameworkTestBase {

    @Resource(name = "fwShiroFilter")
    private Filter shiroFilter;

    @Resource(name = "fwAuthcFilter")
    private CustomFormAuthenticationFilter authcFilter;

    @Resource(name = "fwPermsFilter")
    private CustomPermissionsAuthorizationFilter permsFilter;

    @Resource(name = "fwConfig")
    private Properties fwConfig;

    @Resource(name = "fwLoginService")
    private ILoginService loginService;

    @Resource(name = "fwSessionContext")
    private SessionContext sessionContext;

    @Resource(name = "fwPermissionService")
    private IPermissionService permissionService;

    @Before
    public void initFilter() throws Exception {
        // Initialises the filter with an empty mock config before each test so doFilter can run.
        shiroFilter.init(new MockFilterConfig());
    }

    @Test
    public void nobodyLoggedInIsSentToTheLoginUrl() throws Exception {
        MockHttpServletResponse response = get("/users", null);
        // An anonymous request to a guarded path gets a 302 to /app/login, while /login itself
        // answers 200.
        assertEquals(302, response.getStatus());
        assertEquals("/app/login", response.getRedirectedUrl());
        assertEquals(200, get("/login", null).getStatus());
    }

    @Test
    public void aUserPassesOnlyWithEveryPermissionOfThePath() throws Exception {
        String alice = login("alice");
        assertEquals(200, get("/users", alice).getStatus());
        // A path with no permission rule passes for any logged-in user. /users/12/edit needs both
        // user:edit and user:view, so alice, who holds only user:view, gets 401, while admin
        // passes.
        assertEquals(200, get("/nothing/guarded", alice).getStatus());
        assertEquals(401, get("/users/12/edit", alice).getStatus());
        assertEquals(200, get("/users/12/edit", login("admin")).getStatus());
    }

    @Test
    public void aRoleChangeTakesEffectOnTheNextRequest() throws Exception {
        String alice = login("alice");
        assertEquals(401, get("/users/12/edit", alice).getStatus());
        // Granting user 2, alice, role 100 through the service lets the same session pass on its
        // next request without a new login.
        permissionService.setUserRoleList(2L, Arrays.asList(100L), 31L, 1L);
        assertEquals(200, get("/users/12/edit", alice).getStatus());

        // With alice's login_account row deleted, another role change makes her next requests
        // redirect to login. This happens even on the unguarded path, so the session is no longer
        // accepted.
        new JdbcTemplate(dataSource).update("DELETE FROM login_account WHERE user_id = 2");
        permissionService.setUserRoleList(2L, Arrays.asList(100L), 31L, 1L);
        assertEquals(302, get("/users", alice).getStatus());
        assertEquals(302, get("/nothing/guarded", alice).getStatus());
    }

    @Test
    public void aUserWithoutPermissionInTheAppPassesOnlyWhenTheAppIsAnon() throws Exception {
        String bob = login("bob");
        // Removing all of bob's roles leaves him without permission in the app, and then even an
        // unguarded path redirects.
        new JdbcTemplate(dataSource).update("DELETE FROM user_role WHERE user_id = 3");
        assertEquals(302, get("/nothing/guarded", bob).getStatus());
        // isAppAnon is set by reflection and reset in finally because authcFilter is a shared bean
        // and other tests expect false.
        ReflectionTestUtils.setField(authcFilter, "isAppAnon", true);
        try {
            assertEquals(200, get("/nothing/guarded", bob).getStatus());
        } finally {
            ReflectionTestUtils.setField(authcFilter, "isAppAnon", false);
        }
    }

    @Test
    public void aConfiguredDisplayClassReplacesTheDefault() throws Exception {
        // Names ForbiddenDisplay in the config and reruns afterPropertiesSet on both filters so
        // they load it. The not-logged-in and unauthorised cases then answer 403 instead of 302
        // and 401.
        fwConfig.setProperty("framework.permission.display.class", ForbiddenDisplay.class.getName());
        try {
            authcFilter.afterPropertiesSet();
            permsFilter.afterPropertiesSet();
            assertEquals(403, get("/users", null).getStatus());
            assertEquals(403, get("/users/12/edit", login("alice")).getStatus());
        } finally {
            // Removing the property and rerunning afterPropertiesSet restores the default display
            // for later tests.
            fwConfig.remove("framework.permission.display.class");
            authcFilter.afterPropertiesSet();
            permsFilter.afterPropertiesSet();
        }
    }

    /**
     * Answers 403 in both cases, so its responses differ from the default 302 and 401.
     */
    public static class ForbiddenDisplay implements IPermissionDisplay {
        @Override
        public void displayUnauthorized(HttpServletRequest request, HttpServletResponse response, String msg) throws IOException {
            response.sendError(403);
        }

        @Override
        public void displayNotLogin(HttpServletRequest request, HttpServletResponse response, String msg) throws IOException {
            response.sendError(403);
        }
    }

    /**
     * Unbinds before logging in so a fresh subject is used. It unbinds again afterwards, so the
     * filter finds no subject on the thread and must resolve the session from the cookie alone.
     */
    private String login(String username) throws Exception {
        ThreadContext.unbindSubject();
        loginService.login(username, "secret");
        String sessionId = sessionContext.getSessionId().toString();
        ThreadContext.unbindSubject();
        return sessionId;
    }

    /**
     * Sets the request URI, context path and servlet path consistently, since Shiro matches on the
     * path within the application. The mock chain does nothing, so a request the filter lets
     * through keeps status 200.
     */
    private MockHttpServletResponse get(String path, String sessionId) throws Exception {
        MockHttpServletRequest request = new MockHttpServletRequest("GET", "/app" + path);
        request.setContextPath("/app");
        request.setServletPath(path);
        if (sessionId != null) {
            request.setCookies(new Cookie("JSESSIONID", sessionId));
        }
        MockHttpServletResponse response = new MockHttpServletResponse();
        shiroFilter.doFilter(request, response, new MockFilterChain());
        return response;
    }
}

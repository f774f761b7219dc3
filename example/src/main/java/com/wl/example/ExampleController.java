/*
 * Exposes HTTP endpoints that sign a user in or out through the login service, then serve requests
 * for whoever the session context reports as the current user. Each handler's String return value
 * is written straight into the response body. /me, /me/roles and /files/{code} serialize their
 * result to JSON with fastjson first. The user-scoped endpoints (roles, upload and file lookup)
 * read the current user's id from the session context, so they assume a user is logged in.
 */
package com.wl.example;

import com.alibaba.fastjson.JSON;
import com.wl.framework.login.ILoginService;
import com.wl.framework.permission.service.IPermissionService;
import com.wl.framework.resource.service.IStaticResourceService;
import com.wl.framework.session.context.SessionContext;

import java.io.IOException;

import javax.annotation.Resource;
import javax.servlet.http.HttpServletRequest;

import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

/**
 * The example's one controller: login, the current user, its roles through remoting, files.
 */
@Controller
public class ExampleController {

    /**
     * Each dependency is injected by bean name, so a bean with exactly that name must exist in the
     * context.
     */
    @Resource(name = "fwLoginService")
    private ILoginService loginService;

    @Resource(name = "fwSessionContext")
    private SessionContext sessionContext;

    @Resource(name = "fwStaticResourceService")
    private IStaticResourceService staticResourceService;

    /**
     * Only roles() uses this client, passing it the session user's id.
     */
    @Resource(name = "permissionServiceClient")
    private IPermissionService permissionServiceClient;

    @RequestMapping(value = "/login", method = RequestMethod.POST)
    @ResponseBody
    public String login(@RequestParam String username, @RequestParam String password) {
        try {
            // Any exception from the login service becomes its simple class name as the response
            // text. For example, an IllegalUserStateException would produce
            // "IllegalUserStateException", and success yields "ok", so clients tell outcomes apart
            // by string rather than by HTTP status.
            loginService.login(username, password);
            return "ok";
        } catch (Exception e) {
            return e.getClass().getSimpleName();
        }
    }

    @RequestMapping(value = "/weixinLogin", method = RequestMethod.POST)
    @ResponseBody
    public String weixinLogin(@RequestParam String accessToken, @RequestParam String openId) {
        try {
            // This has the same outcome contract as login: "ok", or the caught exception's simple
            // class name.
            loginService.weixinLogin(accessToken, openId);
            return "ok";
        } catch (Exception e) {
            return e.getClass().getSimpleName();
        }
    }

    @RequestMapping(value = "/logout", method = RequestMethod.POST)
    @ResponseBody
    public String logout() {
        // Unlike the two login handlers, this one does not catch exceptions from logout; they
        // propagate out of the handler.
        loginService.logout();
        return "ok";
    }

    @RequestMapping(value = "/me", method = RequestMethod.GET, produces = "application/json")
    @ResponseBody
    public String me() {
        // The login user object is serialized as it is, so every property fastjson can read from
        // it appears in the response.
        return JSON.toJSONString(sessionContext.getLoginUser());
    }

    @RequestMapping(value = "/me/roles", method = RequestMethod.GET, produces = "application/json")
    @ResponseBody
    public String roles() {
        // A logged-in user is required, because the user id is read from the session's login user
        // before the role list is fetched and serialized.
        return JSON.toJSONString(permissionServiceClient.getUserSystemRoleList(sessionContext.getLoginUser().getUserId()));
    }

    @RequestMapping(value = "/files", method = RequestMethod.POST)
    @ResponseBody
    public String upload(@RequestParam String name, HttpServletRequest request) throws IOException {
        // The raw request body stream is handed to the upload service, so nothing may consume it
        // earlier. The string the service returns becomes the response body unchanged.
        return staticResourceService.upload(name, request.getInputStream(), false, sessionContext.getLoginUser().getUserId());
    }

    @RequestMapping(value = "/files/{code}", method = RequestMethod.GET, produces = "application/json")
    @ResponseBody
    public String file(@PathVariable String code) {
        // The path segment is passed as the resource code together with the current user's id, and
        // the service's result is serialized to JSON.
        return JSON.toJSONString(staticResourceService.getResource(code, sessionContext.getLoginUser().getUserId()));
    }
}

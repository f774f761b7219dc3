/*
 * Tests the login service against the shared Spring context. Each test logs in through the service
 * and then checks the result in several stores: the Shiro subject bound to the thread, the Redis
 * keys for the session and the user, the login and logout timestamps in the SQL user table, and
 * the login log entries that awaitLogs finds through MongoDB criteria. Tests that log in more than
 * once unbind the Shiro subject from the thread between calls, so each login starts from an
 * anonymous subject.
 */
package com.wl.framework.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.alibaba.fastjson.JSON;
import com.wl.framework.FrameworkTestBase;
import com.wl.framework.log.login.entity.LoginLogEntity;
import com.wl.framework.login.exception.AppNotAuthenticateException;
import com.wl.framework.login.exception.IllegalUserStateException;
import com.wl.framework.login.exception.ThirdPartyNotVerifiedException;
import com.wl.framework.login.exception.UnknownUsernameException;
import com.wl.framework.login.exception.WrongPasswordException;
import com.wl.framework.session.context.SessionContext;
import com.wl.framework.session.dao.RedisSessionDao;
import com.wl.framework.session.domain.LoginUser;
import com.wl.framework.session.service.IUserSessionService;

import java.io.Serializable;
import java.util.Arrays;
import java.util.Date;

import javax.annotation.Resource;

import org.apache.commons.io.IOUtils;
import org.apache.shiro.SecurityUtils;
import org.apache.shiro.mgt.DefaultSecurityManager;
import org.apache.shiro.session.mgt.DefaultSessionManager;
import org.apache.shiro.subject.Subject;
import org.apache.shiro.util.ThreadContext;
import org.junit.Test;
import org.springframework.data.mongodb.core.query.Criteria;

import redis.clients.jedis.Jedis;
import redis.clients.jedis.JedisSentinelPool;

public class LoginServiceTest extends FrameworkTestBase {

    @Resource(name = "fwLoginService")
    private ILoginService loginService;

    @Resource(name = "fwSessionContext")
    private SessionContext sessionContext;

    @Resource(name = "fwUserSessionService")
    private IUserSessionService userSessionService;

    @Resource(name = "fwRedisSessionDao")
    private RedisSessionDao redisSessionDao;

    @Resource(name = "fwJedisPool")
    private JedisSentinelPool jedisPool;

    /**
     * JUnit builds a new instance for each test method, so start is taken once per test. Stepping
     * back one second gives a one-second margin to the gte comparisons on log times and to the
     * lu_version check.
     */
    private Date start = new Date(System.currentTimeMillis() - 1000);

    @Test
    public void loginPutsTheUserInARedisSessionAndLogsIt() throws Exception {
        loginService.login("alice", "secret");

        // The session context reads the login user from the session this login just created; alice
        // is expected as user id 2 with the listed IP and permissions in that order.
        LoginUser loginUser = sessionContext.getLoginUser();
        assertEquals(Long.valueOf(2), loginUser.getUserId());
        assertEquals("10.0.0.1", loginUser.getLoginIp());
        assertEquals(Arrays.asList("user:view", "menu:home"), loginUser.getPermissionList());
        assertTrue(SecurityUtils.getSubject().isAuthenticated());
        Serializable sessionId = sessionContext.getSessionId();
        // Try-with-resources returns the Jedis connection to the sentinel pool even when an
        // assertion inside fails.
        try (Jedis jedis = jedisPool.getResource()) {
            // Three keys are checked: the Shiro session under its id, the per-user set of session
            // ids for user 2, and lu_version:2, whose value must parse as a long no earlier than
            // start in milliseconds.
            assertTrue(jedis.exists("shiro-session:" + sessionId));
            assertTrue(jedis.smembers("user_session:2").contains(sessionId.toString()));
            assertTrue(Long.valueOf(jedis.get("lu_version:2")) >= start.getTime());
        }
        // queryDate reads last_login_time straight from the user table, so this asserts that the
        // login also wrote the SQL row.
        assertNotNull(queryDate("last_login_time", 2));
        // Only logs with loginTime at or after start match, which excludes older entries for the
        // same account. The stored log must also leave the password null.
        LoginLogEntity log = awaitLogs(LoginLogEntity.class, Criteria.where("loginAccount").is("alice")
                .and("loginTime").gte(start), 1).get(0);
        assertTrue(log.getLoginResult());
        assertEquals("fw-app", log.getAppCode());
        assertEquals("framework-test", log.getUserAgent());
        assertNull(log.getPassword());
    }

    @Test
    public void everyRefusedLoginEndsInItsExceptionAndAFailedLog() throws Exception {
        // Each case pairs an account with the exact exception class login must throw and the
        // errorMsg text its failed log must carry. The IllegalUserState codes are matched exactly
        // as written.
        assertRefused("nobody", "secret", UnknownUsernameException.class, "UnknownAccount");
        assertRefused("alice", "wrong", WrongPasswordException.class, "WrongPassword");
        assertRefused("noapp", "secret", AppNotAuthenticateException.class, "AppCodeNotAuth");
        assertRefused("profile", "secret", IllegalUserStateException.class, "IllegalUserState:2101");
        assertRefused("notenabled", "secret", IllegalUserStateException.class, "IllegalUserState:3000");
        assertRefused("forbidden", "secret", IllegalUserStateException.class, "IllegalUserState:3001");
        assertRefused("deleted", "secret", IllegalUserStateException.class, "IllegalUserState:3002");
    }

    /**
     * Unbinds any subject left by an earlier call, so each attempt starts anonymous. The exception
     * class must match exactly, so a subclass fails. fail throws AssertionError, which is not an
     * Exception, so the catch cannot swallow a login that wrongly succeeds. It then checks that
     * the thread's subject stayed unauthenticated and waits for one failed log matching account,
     * message and time.
     */
    private void assertRefused(String username, String password, Class<? extends Exception> expected, String errorMsg)
            throws Exception {
        ThreadContext.unbindSubject();
        try {
            loginService.login(username, password);
            fail(username + " logged in");
        } catch (Exception e) {
            assertEquals(expected, e.getClass());
        }
        assertFalse(SecurityUtils.getSubject().isAuthenticated());
        LoginLogEntity log = awaitLogs(LoginLogEntity.class, Criteria.where("loginAccount").is(username)
                .and("errorMsg").is(errorMsg).and("loginTime").gte(start), 1).get(0);
        assertFalse(log.getLoginResult());
    }

    @Test
    public void weixinLoginChecksTheAccessTokenWithWeixin() throws Exception {
        String token = JSON.parseObject(IOUtils.toString(new java.net.URL(
                "http://127.0.0.1:7071/sns/token?openid=wx-openid%2B1"), "UTF-8")).getString("access_token");
        try {
            // Prefixing the token yields one the service never issued, so verification must throw
            // ThirdPartyNotVerifiedException. Any other exception escapes and fails the test.
            loginService.weixinLogin("not-" + token, "wx-openid+1");
            fail("an unknown token passed");
        } catch (ThirdPartyNotVerifiedException expected) {
        }
        // The genuine token logs in the account bound to that open id, which is user 10.
        loginService.weixinLogin(token, "wx-openid+1");
        assertEquals(Long.valueOf(10), sessionContext.getLoginUser().getUserId());
        assertTrue(SecurityUtils.getSubject().isAuthenticated());
    }

    @Test
    public void logoutEndsTheSessionAndRecordsTheTime() throws Exception {
        loginService.login("bob", "secret");
        // The id is captured before logout so the Redis key can still be named after the session
        // ends. bob is user 3 in the user table.
        Serializable sessionId = sessionContext.getSessionId();
        loginService.logout();
        assertFalse(SecurityUtils.getSubject().isAuthenticated());
        assertNotNull(queryDate("last_logout_time", 3));
        try (Jedis jedis = jedisPool.getResource()) {
            assertFalse(jedis.exists("shiro-session:" + sessionId));
        }
    }

    @Test
    public void aSecondSecurityManagerOverTheSameRedisSeesTheSession() throws Exception {
        loginService.login("alice", "secret");
        Serializable sessionId = sessionContext.getSessionId();

        // A second, independent security manager whose session manager uses the same
        // RedisSessionDao. Its only route to the first session is that DAO, so resolving the id
        // and reading the loginUser attribute shows the session lives in Redis.
        DefaultSessionManager sessionManager = new DefaultSessionManager();
        sessionManager.setSessionDAO(redisSessionDao);
        DefaultSecurityManager other = new DefaultSecurityManager();
        other.setSessionManager(sessionManager);
        Subject subject = new Subject.Builder(other).sessionId(sessionId).buildSubject();
        LoginUser loginUser = (LoginUser) subject.getSession().getAttribute("loginUser");
        assertEquals("alice", loginUser.getLoginAccount());
        // getActiveSessions must list the id as well, so the DAO can enumerate the sessions it
        // stores.
        assertTrue(redisSessionDao.getActiveSessions().stream().anyMatch(s -> s.getId().equals(sessionId)));
    }

    @Test
    public void clearSessionLogsTheUserOutEverywhere() throws Exception {
        loginService.login("carol", "secret");
        Serializable first = sessionContext.getSessionId();
        // Unbinding between the two logins gives carol two separate sessions.
        ThreadContext.unbindSubject();
        loginService.login("carol", "secret");
        Serializable second = sessionContext.getSessionId();

        // clearSession for user 4 must delete both session keys and the user_session:4 set that
        // indexes them.
        userSessionService.clearSession(4L);
        try (Jedis jedis = jedisPool.getResource()) {
            assertFalse(jedis.exists("shiro-session:" + first));
            assertFalse(jedis.exists("shiro-session:" + second));
            assertFalse(jedis.exists("user_session:4"));
        }
    }

    /**
     * Reads one timestamp column for a user id through the base class's dataSource. The column
     * name is placed into the SQL text, so callers pass a column of the user table. If no row
     * matches, next() returns false and getTimestamp throws, failing the test.
     */
    private Date queryDate(String column, long userId) throws Exception {
        try (java.sql.Connection connection = dataSource.getConnection();
             java.sql.ResultSet resultSet = connection.createStatement().executeQuery(
                     "SELECT " + column + " FROM `user` WHERE id = " + userId)) {
            resultSet.next();
            return resultSet.getTimestamp(1);
        }
    }
}

/*
 * Checks that a Shiro session written by a real login survives a round trip through
 * FastJsonSessionSerializeHelper. The login stores the session, and the test reads it back through
 * the Redis DAO by the current session id. It then serializes and deserializes the session and
 * compares the copy field by field. Building a Subject on the copy shows it is still a logged-in
 * session, and a stopped session must stay stopped after the round trip.
 */
package com.wl.framework.session;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.wl.framework.FrameworkTestBase;
import com.wl.framework.login.ILoginService;
import com.wl.framework.session.context.SessionContext;
import com.wl.framework.session.dao.RedisSessionDao;
import com.wl.framework.session.domain.LoginUser;
import com.wl.framework.session.helper.FastJsonSessionSerializeHelper;

import java.util.Arrays;

import javax.annotation.Resource;

import org.apache.shiro.mgt.DefaultSecurityManager;
import org.apache.shiro.session.Session;
import org.apache.shiro.session.mgt.SimpleSession;
import org.apache.shiro.subject.Subject;
import org.apache.shiro.subject.support.DefaultSubjectContext;
import org.junit.Test;

public class FastJsonSessionSerializeHelperTest extends FrameworkTestBase {

    @Resource(name = "fwLoginService")
    private ILoginService loginService;

    @Resource(name = "fwSessionContext")
    private SessionContext sessionContext;

    @Resource(name = "fwRedisSessionDao")
    private RedisSessionDao redisSessionDao;

    @Test
    public void theSessionOfALoginStaysTheSameLoggedInSession() throws Exception {
        // The login must run first, since it creates the session the DAO reads next.
        loginService.login("alice", "secret");
        SimpleSession session = (SimpleSession) redisSessionDao.readSession(sessionContext.getSessionId());

        Session copy = FastJsonSessionSerializeHelper.deserialize(FastJsonSessionSerializeHelper.serialize(session));

        assertEquals(session.getId(), copy.getId());
        assertEquals(session.getStartTimestamp(), copy.getStartTimestamp());
        assertEquals(session.getLastAccessTime(), copy.getLastAccessTime());
        assertEquals(session.getTimeout(), copy.getTimeout());
        assertEquals(session.getHost(), copy.getHost());
        // The cast shows the attribute comes back as a LoginUser rather than a generic JSON
        // structure.
        LoginUser loginUser = (LoginUser) copy.getAttribute("loginUser");
        assertEquals("alice", loginUser.getLoginAccount());
        assertEquals(Arrays.asList("user:view", "menu:home"), loginUser.getPermissionList());
        assertTrue(((SimpleSession) copy).isValid());
        // A new security manager holds no login state of its own, so an authenticated subject with
        // principal 2 shows that the session's attributes were restored.
        Subject subject = new Subject.Builder(new DefaultSecurityManager()).session(copy).buildSubject();
        assertTrue(subject.isAuthenticated());
        assertEquals(2L, subject.getPrincipal());
        assertEquals(session.getAttribute(DefaultSubjectContext.PRINCIPALS_SESSION_KEY),
                subject.getPrincipals());

        session.stop();
        // Stopping sets a stop timestamp, which must survive serialization so that the copy is no
        // longer valid.
        SimpleSession stopped = (SimpleSession) FastJsonSessionSerializeHelper.deserialize(
                FastJsonSessionSerializeHelper.serialize(session));
        assertEquals(session.getStopTimestamp(), stopped.getStopTimestamp());
        assertFalse(stopped.isValid());
    }
}

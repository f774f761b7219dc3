package com.wl.framework.session;

import static org.junit.Assert.assertEquals;

import com.wl.framework.session.domain.LoginUser;
import com.wl.framework.session.helper.FastJsonSessionSerializeHelper;

import java.util.Arrays;
import java.util.Date;

import org.apache.shiro.session.Session;
import org.apache.shiro.session.mgt.SimpleSession;
import org.junit.Test;

public class FastJsonSessionSerializeHelperTest {

    @Test
    public void aSessionWithALoginUserRoundTrips() {
        SimpleSession session = new SimpleSession("10.0.0.1");
        session.setId("session-1");
        session.setStartTimestamp(new Date(1000L));
        session.setLastAccessTime(new Date(2000L));
        session.setTimeout(60000L);
        LoginUser loginUser = new LoginUser();
        loginUser.setUserId(2L);
        loginUser.setLoginAccount("alice");
        loginUser.setAccountType(3);
        loginUser.setPermissionList(Arrays.asList("user:view", "menu:home"));
        session.setAttribute("loginUser", loginUser);
        session.setAttribute("loginUserVersion", 1234567890123L);

        Session copy = FastJsonSessionSerializeHelper.deserialize(FastJsonSessionSerializeHelper.serialize(session));

        assertEquals("session-1", copy.getId());
        assertEquals(new Date(1000L), copy.getStartTimestamp());
        assertEquals(new Date(2000L), copy.getLastAccessTime());
        assertEquals(60000L, copy.getTimeout());
        assertEquals("10.0.0.1", copy.getHost());
        assertEquals(1234567890123L, copy.getAttribute("loginUserVersion"));
        LoginUser copiedUser = (LoginUser) copy.getAttribute("loginUser");
        assertEquals(Long.valueOf(2), copiedUser.getUserId());
        assertEquals("alice", copiedUser.getLoginAccount());
        assertEquals(Integer.valueOf(3), copiedUser.getAccountType());
        assertEquals(Arrays.asList("user:view", "menu:home"), copiedUser.getPermissionList());
    }
}

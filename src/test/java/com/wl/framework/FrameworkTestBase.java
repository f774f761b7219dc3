/*
 * Gives each subclass test fresh SQL data, a thread-bound mock request and no Shiro subject, then
 * removes the request and subject afterwards, so nothing set on the test thread carries into the
 * next test. Log documents in MongoDB are never cleared between tests, so callers of awaitLogs
 * must filter on values unique to their own test.
 */
package com.wl.framework;

import static org.junit.Assert.fail;

import java.util.List;

import javax.annotation.Resource;
import javax.sql.DataSource;

import org.apache.shiro.util.ThreadContext;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.springframework.core.io.ClassPathResource;
import org.springframework.data.mongodb.core.MongoTemplate;
import org.springframework.data.mongodb.core.query.Criteria;
import org.springframework.data.mongodb.core.query.Query;
import org.springframework.jdbc.datasource.init.ScriptUtils;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.test.context.ContextConfiguration;
import org.springframework.test.context.junit4.SpringJUnit4ClassRunner;
import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;

/**
 * The shipped context (test-context.xml) against the services of stubs/services.sh; each test starts from
 * test-data.sql, inside a web request from 10.0.0.1, with no Shiro subject on its thread.
 */
@RunWith(SpringJUnit4ClassRunner.class)
@ContextConfiguration("classpath:test-context.xml")
public abstract class FrameworkTestBase {

    @Resource(name = "fwDataSource")
    protected DataSource dataSource;

    @Resource(name = "fwMongoTemplate")
    protected MongoTemplate mongoTemplate;

    protected MockHttpServletRequest request;

    @Before
    public void startRequest() throws Exception {
        try (java.sql.Connection connection = dataSource.getConnection()) {
            // The script runs on a connection taken from the data source, and try-with-resources
            // closes that connection once the script is done.
            ScriptUtils.executeSqlScript(connection, new ClassPathResource("test-data.sql"));
        }
        request = new MockHttpServletRequest();
        // LogTest expects this address and this User-Agent in access logs written for requests
        // that carry neither themselves.
        request.setRemoteAddr("10.0.0.1");
        request.addHeader("User-Agent", "framework-test");
        RequestContextHolder.setRequestAttributes(new ServletRequestAttributes(request));
        // Clears any subject left on the thread by whatever ran on it before this test.
        ThreadContext.unbindSubject();
    }

    @After
    public void endRequest() {
        RequestContextHolder.resetRequestAttributes();
        ThreadContext.unbindSubject();
    }

    /** waits for the asynchronous log documents that match */
    protected <T> List<T> awaitLogs(Class<T> type, Criteria criteria, int count) throws InterruptedException {
        // Polls up to 100 times with 50 ms pauses, about 5 seconds in all. Once at least count
        // documents exist it returns every match, which may be more than count.
        for (int i = 0; i < 100; i++) {
            List<T> logs = mongoTemplate.find(new Query(criteria), type);
            if (logs.size() >= count) {
                return logs;
            }
            Thread.sleep(50);
        }
        fail("fewer than " + count + " " + type.getSimpleName() + " documents for " + criteria.getCriteriaObject());
        // fail always throws AssertionError, so this return is never reached at run time.
        return null;
    }
}

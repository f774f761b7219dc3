/*
 * Exercises the framework's logging beans end to end against the shared test context and reads the
 * results back from MongoDB. For access logs, mock requests pass through a FrameworkFilter set up
 * as a host application would start it, and then through the access log interceptor inside the
 * filter chain. Error and data-change logs come from a proxy that wraps a FailingOrders target
 * with one advice bean. Logs are written asynchronously, so tests poll with awaitLogs for
 * documents that should appear and sleep before counting those that should not. Each test keys its
 * documents by a fresh UUID or nanoTime value, because MongoDB keeps documents from earlier tests
 * and runs.
 */
package com.wl.framework.log;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.wl.framework.FrameworkTestBase;
import com.wl.framework.log.access.entity.AccessLogEntity;
import com.wl.framework.log.access.interceptor.AccessLogHandlerInterceptor;
import com.wl.framework.log.access.service.IAccessLogService;
import com.wl.framework.log.data.change.advice.DataChangeAdvice;
import com.wl.framework.log.data.change.annotation.DataChangeLog;
import com.wl.framework.log.data.change.annotation.DataChangeObject;
import com.wl.framework.log.data.change.annotation.DataChangeObjectId;
import com.wl.framework.log.data.change.constants.DataChangeLogActionType;
import com.wl.framework.log.data.change.entity.DataChangeLogEntity;
import com.wl.framework.log.error.advice.ErrorLogAdvice;
import com.wl.framework.log.error.advice.WebErrorLogAdvice;
import com.wl.framework.log.error.entity.ErrorLogEntity;
import com.wl.framework.log.error.web.handler.WebErrorLogInterceptor;
import com.wl.framework.log.support.BusinessException;
import com.wl.framework.login.ILoginService;
import com.wl.framework.permission.dao.IRoleDao;
import com.wl.framework.permission.entity.RoleEntity;
import com.wl.framework.permission.service.IPermissionService;
import com.wl.framework.support.FrameworkFilter;

import java.util.Date;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.annotation.Resource;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.http.HttpServletRequest;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.shiro.util.ThreadContext;
import org.junit.Test;
import org.springframework.aop.framework.ProxyFactory;
import org.springframework.context.ApplicationContext;
import org.springframework.data.mongodb.core.query.Criteria;
import org.springframework.data.mongodb.core.query.Query;
import org.springframework.mock.web.MockFilterConfig;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockServletContext;
import org.springframework.scheduling.concurrent.ThreadPoolTaskExecutor;
import org.springframework.web.context.WebApplicationContext;
import org.springframework.web.context.support.StaticWebApplicationContext;

public class LogTest extends FrameworkTestBase {

    @Resource(name = "fwAccessLogInterceptor")
    private AccessLogHandlerInterceptor accessLogInterceptor;

    @Resource(name = "fwErrorLogAdvice")
    private ErrorLogAdvice errorLogAdvice;

    @Resource(name = "fwWebErrorLogAdvice")
    private WebErrorLogAdvice webErrorLogAdvice;

    @Resource(name = "fwWebErrorLogInterceptor")
    private WebErrorLogInterceptor webErrorLogInterceptor;

    @Resource(name = "fwDataChangeAdvice")
    private DataChangeAdvice dataChangeAdvice;

    @Resource(name = "fwLoginService")
    private ILoginService loginService;

    @Resource(name = "fwPermissionService")
    private IPermissionService permissionService;

    @Resource(name = "fwAccessLogService")
    private IAccessLogService accessLogService;

    /**
     * aLogThatCannotBeQueuedIsWrittenByItsCaller saturates this executor and releases its blocked
     * workers in that test's finally block.
     */
    @Resource(name = "fwExecutor")
    private ThreadPoolTaskExecutor executor;

    @Resource
    private ApplicationContext applicationContext;

    /**
     * The data-change annotations sit on these interface methods, the type the proxy from advised
     * implements; FailingOrders repeats none of them.
     */
    public interface Orders {
        void place(String order) throws Exception;

        @DataChangeLog(type = DataChangeLogActionType.INSERT)
        void insert(@DataChangeObject RoleEntity role);

        @DataChangeLog(type = DataChangeLogActionType.DELETE)
        void delete(String reason, @DataChangeObjectId Long id);
    }

    /**
     * place always throws: BusinessException for orders that start with "business", otherwise
     * IllegalStateException naming the order. insert and delete do nothing, so any log for them
     * comes from the advice.
     */
    public static class FailingOrders implements Orders {
        @Override
        public void place(String order) throws Exception {
            if (order.startsWith("business")) {
                throw new BusinessException();
            }
            throw new IllegalStateException("cannot place " + order);
        }

        @Override
        public void insert(RoleEntity role) {
        }

        @Override
        public void delete(String reason, Long id) {
        }
    }

    @Test
    public void theAccessLogHoldsThePostBodyOrTheQueryString() throws Exception {
        // Logging in before the filter runs means the POST log below is expected to carry alice,
        // with user id 2.
        loginService.login("alice", "secret");
        String url = "/orders/" + UUID.randomUUID();
        FrameworkFilter filter = frameworkFilter();
        MockHttpServletRequest post = new MockHttpServletRequest("POST", url);
        post.setContentType("application/x-www-form-urlencoded");
        post.setContent("item=book&count=2".getBytes("UTF-8"));
        post.addHeader("Referer", "http://127.0.0.1/cart");
        // MockHttpServletRequest does not parse its content into parameters, so this read of item
        // passes only if the filter hands the chain a request that parses the form body.
        filter.doFilter(post, new MockHttpServletResponse(), (request, response) -> {
            assertEquals("book", request.getParameter("item"));
            handle(request);
        });
        // 3000 characters exceed the 2048 kept, so the stored requestParams is the first 2048
        // characters followed by six dots, 2054 characters in all.
        String longBody = StringUtils.repeat("x", 3000);
        MockHttpServletRequest longPost = new MockHttpServletRequest("POST", url);
        longPost.setContent(longBody.getBytes("UTF-8"));
        filter.doFilter(longPost, new MockHttpServletResponse(), (request, response) -> handle(request));
        MockHttpServletRequest get = new MockHttpServletRequest("GET", url);
        get.setQueryString("page=2");
        filter.doFilter(get, new MockHttpServletResponse(), (request, response) -> handle(request));

        Query byUrl = new Query(Criteria.where("currentUrl").is(url));
        awaitLogs(AccessLogEntity.class, Criteria.where("currentUrl").is(url), 3);
        // Only the first POST sets a Referer, so a non-null referer picks its log out of the
        // three.
        AccessLogEntity postLog = mongoTemplate.findOne(Query.query(Criteria.where("currentUrl").is(url).and("referer").ne(null)), AccessLogEntity.class);
        assertEquals("item=book&count=2", postLog.getRequestParams());
        assertEquals(Long.valueOf(2), postLog.getUserId());
        assertEquals("alice", postLog.getUsername());
        assertEquals("10.0.0.1", postLog.getIp());
        assertEquals("framework-test", postLog.getUserAgent());
        assertTrue(postLog.getSynchronousId().contains("/"));
        assertTrue(postLog.getAccessTime() >= 0);
        assertEquals(2, mongoTemplate.count(Query.query(Criteria.where("currentUrl").is(url).and("httpMethod").is("POST")), AccessLogEntity.class));
        assertEquals(1, mongoTemplate.count(Query.query(Criteria.where("currentUrl").is(url)
                .and("requestParams").is(longBody.substring(0, 2048) + "......")), AccessLogEntity.class));
        assertEquals(1, mongoTemplate.count(Query.query(Criteria.where("currentUrl").is(url).and("requestParams").is("page=2")), AccessLogEntity.class));
        assertEquals(3, mongoTemplate.count(byUrl, AccessLogEntity.class));
    }

    @Test
    public void eachRequestThroughTheFrameworkFilterHasASynchronousIdOfItsOwnUser() throws Exception {
        FrameworkFilter filter = frameworkFilter();
        String url = "/sync/" + UUID.randomUUID();
        // Each user logs in through the filter and then GETs the same url, so the two logs share
        // currentUrl and differ only in their user.
        for (String username : new String[] {"alice", "bob"}) {
            // Without this, the second login would run on a thread that still holds alice's
            // subject.
            ThreadContext.unbindSubject();
            filter.doFilter(new MockHttpServletRequest("POST", "/login"), new MockHttpServletResponse(), (request, response) -> {
                try {
                    loginService.login(username, "secret");
                } catch (Exception e) {
                    throw new IllegalStateException(e);
                }
            });
            filter.doFilter(new MockHttpServletRequest("GET", url), new MockHttpServletResponse(), (request, response) -> handle(request));
        }
        List<AccessLogEntity> logs = awaitLogs(AccessLogEntity.class, Criteria.where("currentUrl").is(url), 2);
        assertEquals(2, mongoTemplate.count(Query.query(Criteria.where("currentUrl").is(url).and("username").in("alice", "bob")), AccessLogEntity.class));
        for (AccessLogEntity log : logs) {
            // For example, a log for alice with id 2 must have a synchronousId that begins
            // "2/alice/".
            assertTrue(log.getSynchronousId(), log.getSynchronousId().startsWith(log.getUserId() + "/" + log.getUsername() + "/"));
        }
    }

    @Test
    public void aLogThatCannotBeQueuedIsWrittenByItsCaller() throws Exception {
        Thread caller = Thread.currentThread();
        AtomicBoolean callerRan = new AtomicBoolean();
        CountDownLatch release = new CountDownLatch(1);
        try {
            // every thread of fwExecutor waits and its queue fills up, until a task runs on the caller
            while (!callerRan.get()) {
                // The loop ends only when the executor's rejection handling runs a task on the
                // submitting thread; a policy that threw instead would end the test with an
                // exception.
                executor.execute(() -> {
                    if (Thread.currentThread() == caller) {
                        callerRan.set(true);
                        return;
                    }
                    try {
                        // Each pool task blocks on the latch, so the workers stay busy and later
                        // tasks pile up in the queue.
                        release.await();
                    } catch (InterruptedException e) {
                        Thread.currentThread().interrupt();
                    }
                });
            }
            String url = "/full/" + UUID.randomUUID();
            accessLogService.insertAccessLog("fw-app", 2L, "alice", null, 0L, new Date(), "10.0.0.1", null, url, "GET", "full", "framework-test");
            // Counting at once, without awaitLogs, checks that the insert finished on this thread
            // before insertAccessLog returned.
            assertEquals(1, mongoTemplate.count(Query.query(Criteria.where("currentUrl").is(url)), AccessLogEntity.class));
        } finally {
            // Releasing in finally frees every blocked worker and lets queued tasks drain even
            // when the assertion fails; otherwise the shared executor would stay stuck for later
            // tests.
            release.countDown();
        }
    }

    // FrameworkFilter as a host's web.xml starts it, under a web application context holding the framework's beans
    private FrameworkFilter frameworkFilter() throws ServletException {
        MockServletContext servletContext = new MockServletContext();
        StaticWebApplicationContext webContext = new StaticWebApplicationContext();
        // The framework's beans come from the parent test context, and this child adds none of its
        // own; refresh must run before the context is used.
        webContext.setParent(applicationContext);
        webContext.setServletContext(servletContext);
        webContext.refresh();
        // Stored under the standard root-context attribute, where Spring's web utilities look up
        // the root web application context from a servlet context.
        servletContext.setAttribute(WebApplicationContext.ROOT_WEB_APPLICATION_CONTEXT_ATTRIBUTE, webContext);
        FrameworkFilter filter = new FrameworkFilter();
        filter.init(new MockFilterConfig(servletContext));
        return filter;
    }

    // the handler reads the body, then the interceptor logs the request
    private void handle(ServletRequest request) {
        try {
            HttpServletRequest httpRequest = (HttpServletRequest) request;
            // A null handler here, and a null exception in afterCompletion, make the call look
            // like a request that completed without error.
            accessLogInterceptor.preHandle(httpRequest, new MockHttpServletResponse(), null);
            // The body is read in full before afterCompletion, so the requestParams checked in the
            // first test must survive the body already having been consumed.
            IOUtils.toByteArray(request.getInputStream());
            accessLogInterceptor.afterCompletion(httpRequest, new MockHttpServletResponse(), null, null);
        } catch (Exception e) {
            // preHandle and afterCompletion may throw any Exception, which neither this method nor
            // the FilterChain lambda can declare, so it is rethrown unchecked.
            throw new IllegalStateException(e);
        }
    }

    @Test
    public void errorsAreLoggedButNotBusinessExceptionsNorWithTheFlagOff() throws Exception {
        Orders orders = advised(errorLogAdvice);
        String order = UUID.randomUUID().toString();
        place(orders, order);
        // The advice records the call's arguments as a JSON array, so the single argument is
        // matched as ["<order>"], and the entity is expected to be the method name, place.
        ErrorLogEntity log = awaitLogs(ErrorLogEntity.class, Criteria.where("params").is("[\"" + order + "\"]"), 1).get(0);
        assertEquals("place", log.getEntity());
        assertEquals("fw-app", log.getAppCode());
        assertTrue(log.getErrorContent().contains("cannot place " + order));

        String business = "business-" + UUID.randomUUID();
        // A BusinessException is expected to leave no log.
        place(orders, business);
        errorLogAdvice.setEnableErrorToDb(false);
        String off = UUID.randomUUID().toString();
        try {
            place(orders, off);
        } finally {
            // The advice bean is shared across tests, so the flag is restored in finally even if
            // place misbehaves.
            errorLogAdvice.setEnableErrorToDb(true);
        }
        // A negative check cannot poll, so the test waits 500 ms for any late asynchronous write
        // and then expects zero matches for both orders.
        Thread.sleep(500);
        assertEquals(0, mongoTemplate.count(Query.query(Criteria.where("params").in("[\"" + business + "\"]", "[\"" + off + "\"]")), ErrorLogEntity.class));
    }

    @Test
    public void webErrorsAreLoggedWithTheUrlAndParameters() throws Exception {
        String uri = "/web/" + UUID.randomUUID();
        // This is the base class's thread-bound request. The test expects the web advice to take
        // entity from its URI and params from its parameter map as JSON: {"orderId":["42"]}.
        request.setRequestURI(uri);
        request.addParameter("orderId", "42");
        place(advised(webErrorLogAdvice), "web");
        ErrorLogEntity log = awaitLogs(ErrorLogEntity.class, Criteria.where("entity").is(uri), 1).get(0);
        assertEquals("{\"orderId\":[\"42\"]}", log.getParams());

        String handlerUri = "/handler/" + UUID.randomUUID();
        MockHttpServletRequest handlerRequest = new MockHttpServletRequest("GET", handlerUri);
        // The same request is used twice: the BusinessException call must add nothing, and the
        // IllegalStateException call exactly one log.
        webErrorLogInterceptor.afterCompletion(handlerRequest, new MockHttpServletResponse(), null, new BusinessException());
        webErrorLogInterceptor.afterCompletion(handlerRequest, new MockHttpServletResponse(), null, new IllegalStateException("handler"));
        awaitLogs(ErrorLogEntity.class, Criteria.where("entity").is(handlerUri), 1);
        // After one log appears, the extra 300 ms gives a second, unwanted write time to land
        // before the exact count of 1 is taken.
        Thread.sleep(300);
        assertEquals(1, mongoTemplate.count(Query.query(Criteria.where("entity").is(handlerUri)), ErrorLogEntity.class));
    }

    @Test
    public void dataChangesOfAnnotatedMethodsAndFrameworkDaosAreLogged() throws Exception {
        Orders orders = advised(dataChangeAdvice);
        RoleEntity role = new RoleEntity();
        role.setId(System.nanoTime());
        role.setRoleName("advised");
        orders.insert(role);
        Long deletedId = System.nanoTime();
        orders.delete("gone", deletedId);
        DataChangeLogEntity insert = awaitLogs(DataChangeLogEntity.class, Criteria.where("operObjId").is(role.getId()), 1).get(0);
        assertEquals(DataChangeLogActionType.INSERT, insert.getAction());
        assertEquals(RoleEntity.class.getName(), insert.getClsName());
        assertTrue(insert.getContent().contains("\"roleName\":\"advised\""));
        // dao records the class of the proxy's target, FailingOrders, rather than the Orders
        // interface.
        assertEquals(FailingOrders.class.getName(), insert.getDao());
        DataChangeLogEntity delete = awaitLogs(DataChangeLogEntity.class, Criteria.where("operObjId").is(deletedId), 1).get(0);
        assertEquals(DataChangeLogActionType.DELETE, delete.getAction());

        // This call goes through the permission service with no test proxy. A log here shows that
        // the framework's own role DAO writes are logged, with dao set to the IRoleDao interface
        // name.
        Long roleId = permissionService.addCustomRole("Logged " + UUID.randomUUID(), "", 31L, 1L);
        DataChangeLogEntity dao = awaitLogs(DataChangeLogEntity.class, Criteria.where("operObjId").is(roleId)
                .and("clsName").is(RoleEntity.class.getName()), 1).get(0);
        assertEquals(DataChangeLogActionType.INSERT, dao.getAction());
        assertEquals(IRoleDao.class.getName(), dao.getDao());

        // Turning audit logging off on the shared advice bean must suppress the delete below; the
        // flag is reset in finally.
        dataChangeAdvice.setEnableAuditLog(false);
        Long offId = System.nanoTime();
        try {
            orders.delete("off", offId);
        } finally {
            dataChangeAdvice.setEnableAuditLog(true);
        }
        Thread.sleep(500);
        assertEquals(0, mongoTemplate.count(Query.query(Criteria.where("operObjId").is(offId)), DataChangeLogEntity.class));
    }

    private Orders advised(Object advice) {
        ProxyFactory proxyFactory = new ProxyFactory(new FailingOrders());
        proxyFactory.addInterface(Orders.class);
        // The cast throws ClassCastException for a bean that is not an AOP Alliance Advice.
        proxyFactory.addAdvice((org.aopalliance.aop.Advice) advice);
        return (Orders) proxyFactory.getProxy();
    }

    private static void place(Orders orders, String order) {
        try {
            orders.place(order);
            // fail throws AssertionError, an Error, so the catch below, which takes only
            // Exception, lets it through; any Exception from place is the expected outcome and is
            // ignored.
            fail("placed " + order);
        } catch (Exception expected) {
        }
    }
}

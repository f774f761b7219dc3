/*
 * Runs the framework's FastJSON HTTP invoker end to end. startServerAndClient exports a
 * CatalogService on an embedded Jetty server at a free local port and builds a Catalog client
 * proxy pointing at it. Each proxy call travels over HTTP and runs or throws on the server thread.
 * The tests check that arguments, results, exceptions and converted types survive the round trip,
 * and that the caller's login and synchronous id reach the service. The server is stopped after
 * each test.
 */
package com.wl.framework.remoting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.wl.framework.FrameworkTestBase;
import com.wl.framework.log.remoting.entity.RemotingLogEntity;
import com.wl.framework.login.ILoginService;
import com.wl.framework.remoting.accessor.FastJsonHttpInvokerClientInterceptor;
import com.wl.framework.remoting.exporter.FastJsonHttpInvokerServiceExporter;
import com.wl.framework.session.domain.LoginUser;
import com.wl.framework.support.IFrameworkParamsGetter;
import com.wl.framework.support.context.IExtraParamterContext;
import com.wl.framework.support.context.impl.ExtraParamterContext;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.annotation.Resource;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.shiro.SecurityUtils;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;
import org.junit.After;
import org.junit.Test;
import org.springframework.aop.framework.ProxyFactory;
import org.springframework.beans.factory.config.AutowireCapableBeanFactory;
import org.springframework.context.ApplicationContext;
import org.springframework.data.mongodb.core.query.Criteria;

public class RemotingTest extends FrameworkTestBase {

    @Resource
    private ApplicationContext context;

    @Resource(name = "fwLoginService")
    private ILoginService loginService;

    @Resource(name = "fwWebFrameworkParamsGetter")
    private IFrameworkParamsGetter webParamsGetter;

    @Resource(name = "fwNativeFrameworkParamsGetter")
    private IFrameworkParamsGetter nativeParamsGetter;

    @Resource(name = "fwExtraParamterContext")
    private IExtraParamterContext extraParamterContext;

    private Server server;

    /**
     * Plain bean with a no-argument constructor, getters and setters, so it can be rebuilt from
     * JSON on either side.
     */
    public static class Item {
        private String name;
        private int quantity;

        public Item() {
        }

        public Item(String name, int quantity) {
            this.name = name;
            this.quantity = quantity;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public int getQuantity() {
            return quantity;
        }

        public void setQuantity(int quantity) {
            this.quantity = quantity;
        }
    }

    /**
     * Shared by client and service. Its methods return boxed and primitive values, bean
     * collections, maps, null, a thrown exception, dates and a char, and take an int array, so
     * each kind of value crosses the wire.
     */
    public interface Catalog {
        String describe(Long id, Item item);

        Integer total(List<Item> items, Set<Long> ids, Map<String, Item> byName, List<String> names);

        Double ratio();

        boolean available();

        List<Item> items();

        Set<String> tags();

        Map<String, Item> byName();

        Item first();

        Item missing();

        void reject(String reason);

        List<String> caller();

        Date after(Date date, int[] minutes);

        char grade();

        Map<String, Boolean> stock(List<Date> since);
    }

    /** the service, as a host exports it; it reads the caller's params on the server thread */
    public class CatalogService implements Catalog {
        public String describe(Long id, Item item) {
            // With 7 and an Item named book with quantity 3, this gives 7:bookx3.
            return id + ":" + item.getName() + "x" + item.getQuantity();
        }

        public Integer total(List<Item> items, Set<Long> ids, Map<String, Item> byName, List<String> names) {
            // With the test's arguments this is 1 + 2 from the two items, 2 ids, 5 from the pen
            // entry and 3 names, giving 13. Each collection must arrive with its element type for
            // getQuantity to work.
            return items.get(0).getQuantity() + items.get(1).getQuantity() + ids.size() + byName.get("pen").getQuantity() + names.size();
        }

        public Double ratio() {
            return 0.25;
        }

        public boolean available() {
            return true;
        }

        public List<Item> items() {
            return Arrays.asList(new Item("book", 1), new Item("pen", 2));
        }

        public Set<String> tags() {
            return new HashSet<>(Arrays.asList("new", "sale"));
        }

        public Map<String, Item> byName() {
            return Collections.singletonMap("pen", new Item("pen", 2));
        }

        public Item first() {
            return new Item("book", 1);
        }

        public Item missing() {
            return null;
        }

        public void reject(String reason) {
            throw new IllegalArgumentException(reason);
        }

        public List<String> caller() {
            // Runs on the server thread and, as an inner class, reads the test's
            // nativeParamsGetter. It returns user id, IP, username, synchronous id, app code and
            // the session's login account in that order.
            LoginUser loginUser = (LoginUser) SecurityUtils.getSubject().getSession().getAttribute("loginUser");
            return Arrays.asList(String.valueOf(nativeParamsGetter.getCurrentUserId()), nativeParamsGetter.getCurrentUserIp(),
                    nativeParamsGetter.getCurrentUsername(), nativeParamsGetter.getSynchronousId(false), nativeParamsGetter.getAppCode(),
                    loginUser.getLoginAccount());
        }

        public Date after(Date date, int[] minutes) {
            // Adds the two minute counts as milliseconds. For minutes {1, 2} from 1700000000000
            // the result is 1700000180000.
            return new Date(date.getTime() + (minutes[0] + minutes[1]) * 60000L);
        }

        public char grade() {
            return 'B';
        }

        public Map<String, Boolean> stock(List<Date> since) {
            // True when the first date is before the server's current time. The element must
            // arrive as a Date for before to be callable.
            return Collections.singletonMap("pen", since.get(0).before(new Date()));
        }
    }

    /**
     * Written on the Jetty thread after each response and read by the test thread, hence volatile.
     * It records whether the extra parameter context was empty once the exporter returned.
     */
    private volatile boolean contextClearedAfterResponse;

    private Catalog startServerAndClient() throws Exception {
        AutowireCapableBeanFactory beanFactory = context.getAutowireCapableBeanFactory();
        final FastJsonHttpInvokerServiceExporter exporter = new FastJsonHttpInvokerServiceExporter();
        exporter.setService(new CatalogService());
        exporter.setServiceInterface(Catalog.class);
        // initializeBean runs the factory's aware callbacks, post-processors and init methods on
        // the exporter as if it were a bean named catalogExporter.
        beanFactory.initializeBean(exporter, "catalogExporter");

        // Port 0 lets the system pick a free port, and the real port is read back from the first
        // connector after start.
        server = new Server(new InetSocketAddress("127.0.0.1", 0));
        ServletContextHandler handler = new ServletContextHandler();
        handler.addServlet(new ServletHolder(new HttpServlet() {
            @Override
            protected void service(HttpServletRequest request, HttpServletResponse response) throws IOException {
                // This override declares only IOException, so a ServletException from the exporter
                // is wrapped.
                try {
                    exporter.handleRequest(request, response);
                } catch (javax.servlet.ServletException e) {
                    throw new IOException(e);
                }
                // Runs on the same server thread right after the exporter has written the
                // response.
                contextClearedAfterResponse = extraParamterContext.getExtraParams().isEmpty();
            }
        }), "/remoting/catalog");
        server.setHandler(handler);
        server.start();
        int port = ((ServerConnector) server.getConnectors()[0]).getLocalPort();

        FastJsonHttpInvokerClientInterceptor client = new FastJsonHttpInvokerClientInterceptor();
        client.setServiceInterface(Catalog.class);
        client.setServiceUrl("http://127.0.0.1:" + port + "/remoting/catalog");
        beanFactory.initializeBean(client, "catalogClient");
        // ProxyFactory puts the interceptor behind the Catalog interface, so each method call
        // becomes one HTTP request to the server.
        return (Catalog) new ProxyFactory(Catalog.class, client).getProxy();
    }

    @After
    public void stopServer() throws Exception {
        // server is still null if a test failed before starting it.
        if (server != null) {
            server.stop();
        }
    }

    @Test
    public void aServiceIsCalledOverHttpWithTheCallersParamsAndLogs() throws Exception {
        Catalog catalog = startServerAndClient();
        loginService.login("alice", "secret");
        // Clears any earlier synchronous id and reads the one the getter now reports. The remote
        // call and its logs must carry this id.
        webParamsGetter.cleanSynchronousId();
        String synchronousId = webParamsGetter.getSynchronousId(false);

        // The service's own getter sees user 2, the IP, the username, the same synchronous id and
        // the app code, and the session yields alice. So both the params and the login travel with
        // the request.
        assertEquals(Arrays.asList("2", "10.0.0.1", "alice", synchronousId, "fw-app", "alice"), catalog.caller());
        assertTrue(contextClearedAfterResponse);
        // Four logs share the synchronous id, a request and a response on each of the client and
        // server sides, all stamped with user 2.
        List<RemotingLogEntity> logs = awaitLogs(RemotingLogEntity.class, Criteria.where("synchronousId").is(synchronousId), 4);
        Set<String> kinds = new HashSet<>();
        for (RemotingLogEntity log : logs) {
            kinds.add(log.getCsType() + " " + log.getType());
            assertEquals(Long.valueOf(2), log.getOperationUserId());
        }
        assertEquals(new HashSet<>(Arrays.asList("client request", "client response", "server request", "server response")), kinds);

        // a caller's id past the int range arrives as a Long
        ((ExtraParamterContext) extraParamterContext).setExtraParams(Collections.singletonMap("currentUserId", 3000000000L));
        try {
            // 3000000000 exceeds Integer.MAX_VALUE, 2147483647, so it cannot be returned as an
            // int.
            assertEquals(Long.valueOf(3000000000L), nativeParamsGetter.getCurrentUserId());
        } finally {
            // clear runs in finally, so the context is emptied even when the assertion fails.
            extraParamterContext.clear();
        }
    }

    @Test
    public void argumentsResultsAndExceptionsCrossTheWire() throws Exception {
        Catalog catalog = startServerAndClient();
        loginService.login("alice", "secret");

        assertEquals("7:bookx3", catalog.describe(7L, new Item("book", 3)));
        assertEquals(Integer.valueOf(1 + 2 + 2 + 5 + 3), catalog.total(Arrays.asList(new Item("book", 1), new Item("pen", 2)),
                new HashSet<>(Arrays.asList(1L, 2L)), Collections.singletonMap("pen", new Item("pen", 5)), Arrays.asList("a", "b", "c")));
        assertEquals(Double.valueOf(0.25), catalog.ratio());
        assertTrue(catalog.available());
        List<Item> items = catalog.items();
        assertEquals("pen", items.get(1).getName());
        assertEquals(new HashSet<>(Arrays.asList("new", "sale")), catalog.tags());
        assertEquals(2, catalog.byName().get("pen").getQuantity());
        assertEquals("book", catalog.first().getName());
        // A null result must come back as null, not as an empty Item.
        assertNull(catalog.missing());
        try {
            // The server's IllegalArgumentException is rethrown on the client with its class and
            // message intact.
            catalog.reject("out of stock");
            fail("no exception");
        } catch (IllegalArgumentException e) {
            assertEquals("out of stock", e.getMessage());
        }
    }

    @Test
    public void datesArraysCharsAndBooleansAreConvertedToTheirTypes() throws Exception {
        Catalog catalog = startServerAndClient();
        loginService.login("alice", "secret");

        // The Date result, the int array argument, the char and the Boolean map values must each
        // arrive as their declared types.
        assertEquals(new Date(1700000000000L + 3 * 60000L), catalog.after(new Date(1700000000000L), new int[] {1, 2}));
        assertEquals('B', catalog.grade());
        assertEquals(Collections.singletonMap("pen", true), catalog.stock(Arrays.asList(new Date(1700000000000L))));

        // FoundationConverter is called directly: char from a one-letter string, int from a digit
        // string, String from an int, and Date from yyyy-MM-dd HH:mm:ss text. 1700000000000 has no
        // millisecond part, so formatting to whole seconds loses nothing.
        assertEquals('x', FoundationConverter.foundationTypeConvert("x", char.class));
        assertEquals(7, FoundationConverter.foundationTypeConvert("7", int.class));
        assertEquals("7", FoundationConverter.foundationTypeConvert(7, String.class));
        assertEquals(new Date(1700000000000L), FoundationConverter.foundationTypeConvert(
                new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(1700000000000L)), Date.class));
    }
}

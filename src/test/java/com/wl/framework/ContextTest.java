/*
 * Starts the test application context through the shared base class and checks that it supplies
 * every bean in a fixed list of names. It then checks that Shiro's static security manager is the
 * same object as the fwSecurityManager bean.
 */
package com.wl.framework;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;

import org.apache.shiro.SecurityUtils;
import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.ApplicationContext;

public class ContextTest extends FrameworkTestBase {

    @Autowired
    private ApplicationContext context;

    @Test
    public void theShippedContextStartsWithEveryNamedBean() {
        String[] names = {"fwConfig", "fwJedisPool", "fwMongoTemplate", "fwDataSource", "fwTransactionManager",
                "fwSqlSessionFactory", "fwUserDao", "fwAppDao", "fwAuthorizeDao", "fwOrgUserRelactionDao", "fwPermissionDao",
                "fwRoleDao", "fwUserRoleRelationDao", "fwStaticResourceFileDao", "fwThumbnailResourceFileDao",
                "fwWebFrameworkParamsGetter", "fwLogParamsGetter", "fwSecurityManager", "fwShiroFilter",
                "fwDefaultPermissionDisplay", "fwDefaultClientExtraParamsHandler", "fwDefaultClientRemotingLoggerHandler",
                "fwDefaultServerExtraParamsHandler", "fwDefaultServerRemotingLoggerHandler",
                "fwDefaultExtraContextClearHandler", "fwLoginService", "fwPermissionService", "fwUserSessionService",
                "fwStaticResourceService", "fwImageResourceService", "fwOssService", "fwMessageQueueService",
                "fwAccessLogInterceptor", "fwWebErrorLogInterceptor", "fwErrorLogAdvice", "fwWebErrorLogAdvice",
                "fwDataChangeAdvice", "fwDataChangeInterceptor", "fwSelfDepartAndUnderDataShareStrategy"};
        for (String name : names) {
            // getBean throws for an unknown name, so a missing bean fails the test at this call;
            // the name serves as the message when a bean resolves to null.
            assertNotNull(name, context.getBean(name));
        }
        // assertSame compares identity, so an equal but separate manager instance fails the test;
        // code that goes through SecurityUtils must see this exact bean.
        assertSame(context.getBean("fwSecurityManager"), SecurityUtils.getSecurityManager());
    }
}

/*
 * Tests the permission service against the test database. It covers what users see through their
 * roles and organisation, which users are related to a user, how custom roles and resources are
 * created and granted, and which changes are refused with a coded IllegalPermissionException. The
 * service returns entity lists, so the private helpers reduce them to sorted code-and-path
 * strings, paths or ids before comparing. Role changes are expected to raise the affected user's
 * login-user version, which is read back through the version service.
 */
package com.wl.framework.permission;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.wl.framework.FrameworkTestBase;
import com.wl.framework.permission.entity.MenuEntity;
import com.wl.framework.permission.entity.PermissionEntity;
import com.wl.framework.permission.entity.RoleEntity;
import com.wl.framework.permission.entity.result.PermissionAppViewEntity;
import com.wl.framework.permission.exception.IllegalPermissionException;
import com.wl.framework.permission.service.ILoginUserVersionService;
import com.wl.framework.permission.service.IPermissionService;
import com.wl.framework.permission.vo.CommParamsVo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import javax.annotation.Resource;

import org.junit.Test;
import org.springframework.jdbc.core.JdbcTemplate;

public class PermissionServiceTest extends FrameworkTestBase {

    @Resource(name = "fwPermissionService")
    private IPermissionService permissionService;

    @Resource(name = "fwLoginUserVersionService")
    private ILoginUserVersionService loginUserVersionService;

    @Test
    public void aMemberSeesThePermissionsAndMenusOfItsRoles() {
        // codesAndPaths sorts its output, so this compares user 2's code and path pairs regardless
        // of order. A code appears once for each path it guards.
        assertEquals(Arrays.asList("menu:home /columns", "menu:home /home", "user:view /users", "user:view /users/*/edit"),
                codesAndPaths(permissionService.getPermissionCodeList(2L)));
        // fw-app has six permission codes in all, more than user 2 holds.
        assertEquals(6, permissionService.getAppPermissionCodeList("fw-app").size());
        assertEquals(Arrays.asList("user:edit /users/*/edit", "user:view /users/*/edit"),
                codesAndPaths(permissionService.getPermissionList("fw-app", "/users/*/edit")));
        assertTrue(permissionService.isPerm("fw-app", 2L));
        assertFalse(permissionService.isPerm("other-app", 2L));
        assertEquals(Arrays.asList("/home"), paths(permissionService.getMenuList(2L, "fw-app")));
        // The extra argument 3 narrows the menu list, and user 2 then gets /columns instead of
        // /home.
        assertEquals(Arrays.asList("/columns"), paths(permissionService.getMenuList(2L, "fw-app", 3)));
        assertEquals(Arrays.asList(101L), ids(permissionService.getUserCustomRoleList(2L)));
        // User 2 holds custom role 101 and no system role, and that role grants exactly
        // permissions 1 and 4.
        assertEquals(Collections.emptyList(), ids(permissionService.getUserSystemRoleList(2L)));
        assertEquals(Arrays.asList(1L, 4L), ids(permissionService.getUserPermissionList(2L)));
        assertEquals(Arrays.asList(1L, 4L), ids(permissionService.getRolePermissionList(101L)));
    }

    @Test
    public void theRootUserHoldsWhatItsOrganisationHas() {
        // Ids are sorted before comparing because the test does not rely on the order these lists
        // come back in. User 1's permissions equal those listed for organisation 31, one to five.
        assertEquals(Arrays.asList(1L, 2L, 3L, 4L, 5L), sorted(ids(permissionService.getOrgPermissionList(31L))));
        assertEquals(Arrays.asList(1L, 2L, 3L, 4L, 5L), sorted(ids(permissionService.getUserPermissionList(1L))));
        assertEquals(Arrays.asList(101L), ids(permissionService.getOrgCustomRoleList(31L)));
        assertEquals(Arrays.asList(101L), ids(permissionService.getUserCustomRoleList(1L)));
        assertEquals(Arrays.asList(100L), ids(permissionService.getUserSystemRoleList(1L)));
        assertEquals(Arrays.asList("/home"), paths(permissionService.getMenuList(1L, "fw-app")));
    }

    @Test
    public void relatedUsersAreThoseOfTheDepartmentAndTheDepartmentsUnderIt() {
        // These lists are compared in order, so the service must return ids in this order. User 2
        // relates to seven users including itself, user 3 only to itself, and user 5 to none.
        assertEquals(Arrays.asList(2L, 3L, 6L, 7L, 8L, 9L, 10L), permissionService.getRelatedUserIdList(2L, "order"));
        assertEquals(Arrays.asList(3L), permissionService.getRelatedUserIdList(3L, "order"));
        assertEquals(Collections.emptyList(), permissionService.getRelatedUserIdList(5L, "order"));
    }

    @Test
    public void customRolesAreGrantedWithinWhatTheOperatorHasAndKeepTheirHistory() throws Exception {
        JdbcTemplate jdbc = new JdbcTemplate(dataSource);
        // Creates a custom role and renames it. The row is then read directly to confirm the new
        // name reached the role table.
        Long roleId = permissionService.addCustomRole("Editors", "edit users", 31L, 1L);
        permissionService.updateCustomRole(roleId, "Editors 2", "edit more", 31L, 1L);
        assertEquals("Editors 2", jdbc.queryForObject("SELECT role_name FROM role WHERE id = ?", String.class, roleId));

        // Permission 6 is left out of the saved grant without an exception, so only 1 and 2
        // remain. The earlier test shows user 1 holds one to five.
        permissionService.saveCustomRolePermissionList(roleId, Arrays.asList(1L, 2L, 6L), 31L, 1L);
        assertEquals(Arrays.asList(1L, 2L), ids(permissionService.getRolePermissionList(roleId)));
        permissionService.saveCustomRolePermissionList(roleId, Arrays.asList(2L), 31L, 1L);
        permissionService.saveCustomRolePermissionList(roleId, Arrays.asList(1L, 2L), 31L, 1L);
        assertEquals(Arrays.asList(1L, 2L), ids(permissionService.getRolePermissionList(roleId)));
        // Exactly two authorize rows show that re-granting permission 1 after removing it leaves
        // no duplicate row.
        assertEquals(Integer.valueOf(2), jdbc.queryForObject("SELECT COUNT(*) FROM authorize WHERE role_id = ?", Integer.class, roleId));
        // insert 1, insert 2, delete 1 and 2, activate 2, delete 2, activate 1 and 2
        assertEquals(Integer.valueOf(8), jdbc.queryForObject("SELECT COUNT(*) FROM authorize_history WHERE role_id = ?", Integer.class, roleId));

        // before is taken just ahead of setUserRoleList, so the version check proves that call
        // wrote a fresh timestamp.
        long before = System.currentTimeMillis();
        // Of the three roles, the new custom role lands in the custom list and 100 in the system
        // list. 102 appears in neither, and user_role_history gains three rows.
        permissionService.setUserRoleList(3L, Arrays.asList(roleId, 100L, 102L), 31L, 1L);
        assertEquals(Arrays.asList(roleId), ids(permissionService.getUserCustomRoleList(3L)));
        assertEquals(Arrays.asList(100L), ids(permissionService.getUserSystemRoleList(3L)));
        assertTrue(loginUserVersionService.getLoginUserVersion(3L) >= before);
        assertEquals(Integer.valueOf(3), jdbc.queryForObject("SELECT COUNT(*) FROM user_role_history WHERE user_id = 3", Integer.class));

        // The version is reset to 0 first, so the later check passes only if delCustomRole wrote
        // user 3's version again. User 3 held the deleted role.
        loginUserVersionService.setLoginUserVersion(3L, 0);
        permissionService.delCustomRole(roleId, 31L, 1L);
        assertEquals(Collections.emptyList(), ids(permissionService.getUserCustomRoleList(3L)));
        assertTrue(loginUserVersionService.getLoginUserVersion(3L) >= before);
    }

    @Test
    public void systemRolesAndOtherOrganisationsAreNeverChanged() throws Exception {
        // Each refused call has its own code: 1000 and 1001 for updating roles 100 and 102, 1002
        // and 1003 for deleting them, 1004 and 1005 for saving their permissions, and 1006 for
        // assigning a role to user 5.
        assertCode(1000, () -> { permissionService.updateCustomRole(100L, "x", "x", 31L, 1L); return null; });
        assertCode(1001, () -> { permissionService.updateCustomRole(102L, "x", "x", 31L, 1L); return null; });
        assertCode(1002, () -> { permissionService.delCustomRole(100L, 31L, 1L); return null; });
        assertCode(1003, () -> { permissionService.delCustomRole(102L, 31L, 1L); return null; });
        assertCode(1004, () -> { permissionService.saveCustomRolePermissionList(100L, Arrays.asList(1L), 31L, 1L); return null; });
        assertCode(1005, () -> { permissionService.saveCustomRolePermissionList(102L, Arrays.asList(1L), 31L, 1L); return null; });
        assertCode(1006, () -> { permissionService.setUserRoleList(5L, Arrays.asList(101L), 31L, 1L); return null; });
        // Role 102 still holds only permission 1, so the refused save left its grants unchanged.
        assertEquals(Arrays.asList(1L), ids(permissionService.getRolePermissionList(102L)));
    }

    /**
     * Runs the call and requires an IllegalPermissionException with the given code. The lambdas
     * return null because Callable<Void> must return a value. Any other exception propagates and
     * fails the test, and fail's AssertionError is not caught here.
     */
    private void assertCode(int code, Callable<Void> call) throws Exception {
        try {
            call.call();
            fail("no IllegalPermissionException " + code);
        } catch (IllegalPermissionException e) {
            assertEquals(Integer.valueOf(code), e.getCode());
        }
    }

    @Test
    public void aCustomResourceIsCoveredByACustomPermission() {
        // These common params carry the app code, creator, update user and owning organisation
        // into each of the three create calls below.
        CommParamsVo commParams = new CommParamsVo();
        commParams.setAppCode("fw-app");
        commParams.setCreator(1L);
        commParams.setUpdateUser(1L);
        commParams.setOwnerOrgId(31L);
        Long resourceId = permissionService.addCustomResource(4L, "Reports", 1, 1L, "/reports", 9, commParams);
        Long permissionId = permissionService.addCustomPermission("View reports", "reports:view", commParams);
        // Linking the permission to the resource is what lets getPermissionList find reports:view
        // under the resource's path.
        permissionService.setResourcePermissionRel(permissionId, resourceId, commParams);

        assertEquals(Arrays.asList("reports:view /reports"), codesAndPaths(permissionService.getPermissionList("fw-app", "/reports")));
        assertTrue(ids(permissionService.getOrgPermissionList(31L)).contains(permissionId));
        // The new permission joins organisation 31's list, and user 1's menus now show /reports
        // after /home.
        assertEquals(Arrays.asList("/home", "/reports"), paths(permissionService.getMenuList(1L, "fw-app")));
        // Reads resource_ext_menu directly to pin the menu_open_type the service stored for the
        // new resource, which is 2.
        assertEquals(Integer.valueOf(2), new JdbcTemplate(dataSource).queryForObject(
                "SELECT menu_open_type FROM resource_ext_menu WHERE resource_id = ?", Integer.class, resourceId));

        // Changing the resource's path to /reports/all moves the permission with it. The new path
        // finds reports:view, and the old path finds nothing.
        permissionService.updateCustomResource(resourceId, 4L, "Reports", 1, 1L, "/reports/all", 9, commParams);
        assertEquals(Arrays.asList("reports:view /reports/all"), codesAndPaths(permissionService.getPermissionList("fw-app", "/reports/all")));
        assertTrue(permissionService.getPermissionList("fw-app", "/reports").isEmpty());
    }

    /**
     * Joins each code and path with a space and sorts the result, so comparisons ignore the order
     * the service returns.
     */
    private static List<String> codesAndPaths(List<PermissionAppViewEntity> permissions) {
        List<String> result = new ArrayList<>();
        for (PermissionAppViewEntity permission : permissions) {
            result.add(permission.getPermissionCode() + " " + permission.getPath());
        }
        Collections.sort(result);
        return result;
    }

    /**
     * Keeps the service's order, unlike codesAndPaths, so menu lists are compared in order.
     */
    private static List<String> paths(List<MenuEntity> menus) {
        List<String> result = new ArrayList<>();
        for (MenuEntity menu : menus) {
            result.add(menu.getPath());
        }
        return result;
    }

    /**
     * Accepts role or permission entities and returns their ids in input order. Any element that
     * is neither a RoleEntity nor a PermissionEntity throws ClassCastException.
     */
    private static List<Long> ids(List<?> entities) {
        List<Long> result = new ArrayList<>();
        for (Object entity : entities) {
            result.add(entity instanceof RoleEntity ? ((RoleEntity) entity).getId() : ((PermissionEntity) entity).getId());
        }
        return result;
    }

    /**
     * Sorts the given list in place and returns that same list, so the list passed in must be
     * mutable. The ArrayList from ids is.
     */
    private static List<Long> sorted(List<Long> ids) {
        Collections.sort(ids);
        return ids;
    }
}

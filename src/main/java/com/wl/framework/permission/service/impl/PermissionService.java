/*
 * Resolves what a user may see and do: permission codes, menus, roles, org-wide permission sets
 * and the users whose data they may share, all read through DAOs. It also maintains custom roles,
 * role permissions, user-role links and custom resources and permissions. Most reads first check
 * whether the user is the root user of their org. A root user gets the org-wide set, which is the
 * root user's role permissions merged with the org's custom permissions; other users get only what
 * their roles give. Writes that change role contents or assignments first check role type and
 * owning org, then clear and re-add relation rows, and then bump login-user versions. Spring calls
 * setApplicationContext before afterPropertiesSet, and afterPropertiesSet uses that context to
 * fill the data-share strategy map.
 */
package com.wl.framework.permission.service.impl;

import com.wl.framework.permission.constant.IllegalPermissionExceptionConstant;
import com.wl.framework.permission.constant.PermissionConstant;
import com.wl.framework.permission.converter.NewPermissionConverter;
import com.wl.framework.permission.converter.PermissionResourceRelationConverter;
import com.wl.framework.permission.converter.ResourceConverter;
import com.wl.framework.permission.converter.ResourceExtMenuConverter;
import com.wl.framework.permission.dao.IAuthorizeDao;
import com.wl.framework.permission.dao.IOrgUserRelactionDao;
import com.wl.framework.permission.dao.IPermissionDao;
import com.wl.framework.permission.dao.IRoleDao;
import com.wl.framework.permission.dao.IUserRoleRelationDao;
import com.wl.framework.permission.entity.AuthorizeEntity;
import com.wl.framework.permission.entity.MenuEntity;
import com.wl.framework.permission.entity.NewPermissionEntity;
import com.wl.framework.permission.entity.PermissionEntity;
import com.wl.framework.permission.entity.PermissionResourceRelationEntity;
import com.wl.framework.permission.entity.PermissionUserEntity;
import com.wl.framework.permission.entity.ResourceEntity;
import com.wl.framework.permission.entity.ResourceExtMenuEntity;
import com.wl.framework.permission.entity.RoleEntity;
import com.wl.framework.permission.entity.UserRoleRelationEntity;
import com.wl.framework.permission.entity.result.PermissionAppViewEntity;
import com.wl.framework.permission.exception.IllegalPermissionException;
import com.wl.framework.permission.service.ILoginUserVersionService;
import com.wl.framework.permission.service.IPermissionService;
import com.wl.framework.permission.strategy.IDataShareStrategy;
import com.wl.framework.permission.vo.CommParamsVo;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Resource;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang.ObjectUtils;
import org.springframework.beans.BeansException;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.springframework.stereotype.Component;
import org.springframework.transaction.annotation.Transactional;

/**
 * Registered under the bean name "fwPermissionService". It implements InitializingBean and
 * ApplicationContextAware so it can fetch a strategy bean by name once startup injection is done.
 */
@Component("fwPermissionService")
public class PermissionService implements IPermissionService, InitializingBean, ApplicationContextAware {
    /**
     * Each DAO and service is injected by its bean name, not by type, so renaming a bean breaks
     * the wiring here.
     */
    @Resource(name = "fwPermissionDao")
    private IPermissionDao permissionDao;
    @Resource(name = "fwOrgUserRelactionDao")
    private IOrgUserRelactionDao orgUserRelactionDao;
    @Resource(name = "fwUserRoleRelationDao")
    private IUserRoleRelationDao userRoleRelationDao;
    @Resource(name = "fwRoleDao")
    private IRoleDao roleDao;
    @Resource(name = "fwAuthorizeDao")
    private IAuthorizeDao authorizeDao;
    @Resource(name = "fwLoginUserVersionService")
    private ILoginUserVersionService loginUserVersionService;

    /**
     * Passing value 3 to getMenuList adds the filter menuType "column".
     */
    @Deprecated
    private static Integer OLD_PERMISSION_TYPE_COLUMN = 3;

    /**
     * Passing value 2 to getMenuList adds the filter menuType "menu". The two-argument getMenuList
     * uses this value by default.
     */
    @Deprecated
    private static Integer OLD_PERMISSION_TYPE_MENU = 2;

    /**
     * Sent as resourceType to every menu query, so only resources of type 1 come back as menus.
     */
    private static Integer RESOURCE_TYPE_MENU = 1;

    /**
     * Built in afterPropertiesSet with one entry, SELFANDUNDER. getRelatedUserIdList looks it up
     * with the type that getDataShareType returns.
     */
    private Map<PermissionConstant.DataShareType, IDataShareStrategy> dataShareStrategyMap;

    /**
     * Kept only so afterPropertiesSet can look up the strategy bean.
     */
    private ApplicationContext applicationContext;

    /**
     * Returns the first matching user, or null when the query returns no rows. Any further matches
     * are ignored.
     */
    @Override
    @Transactional(readOnly = true)
    public PermissionUserEntity getPermissionUser(String loginAccount) {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("loginAccount", loginAccount);
        List<PermissionUserEntity> permissionUserList = permissionDao.getPermissionUser(params);
        if (permissionUserList.size() > 0) {
            return permissionUserList.get(0);
        }
        return null;
    }

    /**
     * Returns the permission codes found for the user id, sent to the DAO under the key "userId".
     */
    @Override
    @Transactional(readOnly = true)
    public List<PermissionAppViewEntity> getPermissionCodeList(Long userId) {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("userId", userId);
        return permissionDao.getPermissionCodeList(params);
    }

    @Override
    @Transactional(readOnly = true)
    @Deprecated
    public List<PermissionAppViewEntity> getAppPermissionCodeList(String appCode) {
        return permissionDao.getAppPermissionCodeList(appCode);
    }

    /**
     * Finds permissions by app code together with path, both sent as map keys.
     */
    @Override
    @Transactional(readOnly = true)
    public List<PermissionAppViewEntity> getPermissionList(String appCode, String path) {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("appCode", appCode);
        params.put("path", path);
        return permissionDao.getPermissionByPath(params);
    }

    /**
     * Delegates with OLD_PERMISSION_TYPE_MENU (2), so the result is limited to menuType "menu".
     */
    @Override
    @Transactional(readOnly = true)
    public List<MenuEntity> getMenuList(Long userId, String appCode) {
        return this.getMenuList(userId, appCode, OLD_PERMISSION_TYPE_MENU);
    }

    /**
     * Menus come from the app's type-1 resources, limited to the permission ids the user holds.
     * Example: if user 7 in org 3 is the org's root user, the ids come from
     * getOrgPermissionList(3); otherwise they come from the user's role relations. A
     * permissionType other than 2 or 3 sets no menuType filter at all.
     */
    @Override
    @Transactional(readOnly = true)
    public List<MenuEntity> getMenuList(Long userId, String appCode, Integer permissionType) {
        //权限类型:3-旧栏目；2-新菜单
        Long orgId = orgUserRelactionDao.getOrgIdByUserId(userId);
        // The org's root user decides which branch supplies the permission ids below.
        Long rootUserId = orgUserRelactionDao.getRootUserIdByOrgId(orgId);
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("userId", userId);
        params.put("appCode", appCode);
        params.put("resourceType", RESOURCE_TYPE_MENU);
        // For example, permissionType 3 gives menuType "column" and 2 gives "menu". Integer.equals
        // compares values, so a boxed 3 from any source matches.
        if (OLD_PERMISSION_TYPE_COLUMN.equals(permissionType)) {
            params.put("menuType", "column");
        } else if (OLD_PERMISSION_TYPE_MENU.equals(permissionType)) {
            params.put("menuType", "menu");
        }
        List<Long> permissionIdList = null;
        // ObjectUtils.equals is null-safe, so the root branch is taken only when the user id
        // equals the org's root user id, and also when both are null.
        if (ObjectUtils.equals(rootUserId, userId)) {
            List<PermissionEntity> permissionEntityList = this.getOrgPermissionList(orgId);
            permissionIdList = new ArrayList<Long>();
            for (PermissionEntity permission : permissionEntityList) {
                permissionIdList.add(permission.getId());
            }
        } else {
            permissionIdList = userRoleRelationDao.getPermissionIdListByUser(userId);
        }
        // When there is no permission id, the query is skipped and the shared immutable empty list
        // is returned, so callers must not add to the result.
        if (CollectionUtils.isEmpty(permissionIdList)) {
            return Collections.EMPTY_LIST;
        }
        params.put("permissionIdList", permissionIdList);
        return permissionDao.getMenuByAppCodeAndPermissionIdList(params);
    }

    /**
     * The share type is chosen for this user and business type, and the user's org id is passed to
     * the strategy together with the user id.
     */
    @Override
    @Transactional(readOnly = true)
    public List<Long> getRelatedUserIdList(Long userId, String bizType) {
        PermissionConstant.DataShareType dataShareType = this.getDataShareType(userId, bizType);
        Long orgId = orgUserRelactionDao.getOrgIdByUserId(userId);
        // The lookup works only because afterPropertiesSet registered the type that
        // getDataShareType returns.
        IDataShareStrategy dataShareStrategy = dataShareStrategyMap.get(dataShareType);
        return dataShareStrategy.getRelatedUserIdList(userId, orgId);
    }

    /**
     * True when the permission-code count for this user in the app is above zero.
     */
    @Override
    @Transactional(readOnly = true)
    public boolean isPerm(String appCode, Long userId) {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("userId", userId);
        params.put("appCode", appCode);
        return permissionDao.getPermissionCodeCount(params) > 0;
    }

    /**
     * Lists only the system-type roles linked to the user through user-role relations.
     */
    @Override
    @Transactional(readOnly = true)
    public List<RoleEntity> getUserSystemRoleList(Long userId) {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("userId", userId);
        params.put("roleType", PermissionConstant.Role.ROLE_TYPE_SYSTEM);
        return userRoleRelationDao.getRoleListByUser(params);
    }

    /**
     * The root user gets every custom role owned by the org, even ones never assigned to them.
     * Other users get only the custom roles linked to them.
     */
    @Override
    @Transactional(readOnly = true)
    public List<RoleEntity> getUserCustomRoleList(Long userId) {
        Long orgId = orgUserRelactionDao.getOrgIdByUserId(userId);
        Long rootUserId = orgUserRelactionDao.getRootUserIdByOrgId(orgId);
        // Same root check as in getMenuList: the org id is looked up from the user, then the root
        // user id from the org id.
        if (ObjectUtils.equals(rootUserId, userId)) {
            return this.getOrgCustomRoleList(orgId);
        } else {
            Map<String, Object> params = new HashMap<String, Object>();
            params.put("userId", userId);
            params.put("roleType", PermissionConstant.Role.ROLE_TYPE_CUSTOM);
            return userRoleRelationDao.getRoleListByUser(params);
        }
    }

    /**
     * The org-wide permission set is the root user's role permissions merged with the org's custom
     * permissions. It is the set that root users receive from getUserPermissionList and
     * getMenuList.
     */
    @Override
    @Transactional(readOnly = true)
    public List<PermissionEntity> getOrgPermissionList(Long orgId) {
        // 查询机构根用户,获取系统角色权限
        Long rootUserId = orgUserRelactionDao.getRootUserIdByOrgId(orgId);
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("userId", rootUserId);
        // The root user is found from the org, and their permissions come through their roles.
        List<PermissionEntity> rootUserPermissList = userRoleRelationDao.getPermissionListByUser(params);
        //查询机构自定义权限
        List<PermissionEntity> orgCustomPermissList = permissionDao.getOrgCustomPermission(orgId);
        // 系统角色权限+自定义权限
        Collection col = CollectionUtils.union(rootUserPermissList, orgCustomPermissList);
        // CollectionUtils.union merges by equals and keeps each element as many times as the
        // larger of its counts in the two lists. The result is copied into a new ArrayList.
        return new ArrayList<PermissionEntity>(col);
    }

    /**
     * Returns every custom-type role owned by the org, whether or not it is assigned to anyone.
     */
    @Override
    @Transactional(readOnly = true)
    public List<RoleEntity> getOrgCustomRoleList(Long orgId) {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("ownerOrgId", orgId);
        params.put("roleType", PermissionConstant.Role.ROLE_TYPE_CUSTOM);
        return roleDao.getRoleList(params);
    }

    /**
     * The root user of the org gets the org-wide set. Other users get the permissions of their
     * linked roles.
     */
    @Override
    @Transactional(readOnly = true)
    public List<PermissionEntity> getUserPermissionList(Long userId) {
        Long orgId = orgUserRelactionDao.getOrgIdByUserId(userId);
        Long rootUserId = orgUserRelactionDao.getRootUserIdByOrgId(orgId);
        if (ObjectUtils.equals(rootUserId, userId)) {
            return this.getOrgPermissionList(orgId);
        } else {
            Map<String, Object> params = new HashMap<String, Object>();
            params.put("userId", userId);
            return userRoleRelationDao.getPermissionListByUser(params);
        }
    }

    /**
     * Reads a role's permissions straight from its authorize rows.
     */
    @Override
    @Transactional(readOnly = true)
    public List<PermissionEntity> getRolePermissionList(Long roleId) {
        return authorizeDao.getPermissionListByRoleId(roleId);
    }

    /**
     * The role must not be a system role and must be owned by currentOrgId; otherwise
     * IllegalPermissionException is thrown. Only requested ids that the current user also holds
     * are granted. Example: the user holds {1,2,3} and the request is {3,4,5}, so only 3 is
     * granted. The delete call receives the user's full list {1,2,3}, not just the intersection.
     */
    @Override
    @Transactional
    public void saveCustomRolePermissionList(Long roleId, List<Long> permissionIdList, Long currentOrgId, Long currentUserId) throws IllegalPermissionException {
        //不能保存系统角色权限
        RoleEntity role = roleDao.query(roleId);
        if (PermissionConstant.Role.ROLE_TYPE_SYSTEM.equals(role.getRoleType())) {
            throw new IllegalPermissionException(IllegalPermissionExceptionConstant.CODE_CAN_NOT_SAVE_SYSTEM_ROLE_PERMISSION,
                    IllegalPermissionExceptionConstant.MESSAGE_CAN_NOT_SAVE_SYSTEM_ROLE_PERMISSION);
        }
        //不能保存其他机构的自定义角色权限
        if (ObjectUtils.notEqual(currentOrgId, role.getOwnerOrgId())) {
            throw new IllegalPermissionException(IllegalPermissionExceptionConstant.CODE_CAN_NOT_SAVE_OTHER_ORG_ROLE_PERMISSION,
                    IllegalPermissionExceptionConstant.MESSAGE_CAN_NOT_SAVE_OTHER_ORG_ROLE_PERMISSION);
        }
        //对传入的权限ID列表:去掉当前用户没有的权限,软删除剩余的待授权权限,后续逐一授权
        List<PermissionEntity> currentUserPermissionList = this.getUserPermissionList(currentUserId);
        // Permission entities become ids in their original order. Any duplicates are kept.
        List<Long> currentUserPermissionIdList = this.toIdList(currentUserPermissionList);
        // CollectionUtils.intersection keeps each id as many times as the smaller of its counts in
        // the two lists, so an id the user lacks is dropped.
        Collection<Long> intersectedPermissionIdList = CollectionUtils.intersection(permissionIdList, currentUserPermissionIdList);

        // The delete runs before the grants so that ids being granted again are reactivated or
        // inserted afterwards rather than left deleted.
        deleteRolePermission(roleId, currentUserPermissionIdList, currentUserId);

        //逐一授权
        for (Long permissionId : intersectedPermissionIdList) {
            addRolePermission(roleId, permissionId, currentUserId);
        }
        //涉及到角色权限变更,需要升级版本号
        List<Long> userIdList = userRoleRelationDao.getUserIdListByRoleId(roleId);
        long version = loginUserVersionService.generateVersion();
        for (Long userId : userIdList) {
            loginUserVersionService.setLoginUserVersion(userId, version);
        }
    }

    /**
     * Creator and updater are both the current user, with the same timestamp. The returned id is
     * the one the DAO insert leaves on the entity.
     */
    @Override
    @Transactional
    public Long addCustomRole(String roleName, String roleDesc, Long orgId, Long currentUserId) {
        Date now = new Date();
        RoleEntity role = new RoleEntity();
        role.setRoleName(roleName);
        role.setRoleType(PermissionConstant.Role.ROLE_TYPE_CUSTOM);
        role.setOwnerOrgId(orgId);
        role.setDescription(roleDesc);
        role.setCreator(currentUserId);
        role.setCreateTime(now);
        role.setUpdateUser(currentUserId);
        role.setUpdateTime(now);
        roleDao.insert(role);
        // Returns the id read from the entity after the insert, not a separate query.
        return role.getId();
    }

    /**
     * Uses the same system-role and owning-org guards as saveCustomRolePermissionList, then writes
     * the name, description and audit fields.
     */
    @Override
    @Transactional
    public void updateCustomRole(Long roleId, String roleName, String roleDesc, Long currentOrgId, Long currentUserId) throws IllegalPermissionException {
        //不能更新系统角色
        RoleEntity role = roleDao.query(roleId);
        if (PermissionConstant.Role.ROLE_TYPE_SYSTEM.equals(role.getRoleType())) {
            throw new IllegalPermissionException(IllegalPermissionExceptionConstant.CODE_CAN_NOT_UPDATE_SYSTEM_ROLE,
                    IllegalPermissionExceptionConstant.MESSAGE_CAN_NOT_UPDATE_SYSTEM_ROLE);
        }
        //不能更新其他机构的自定义角色
        if (ObjectUtils.notEqual(currentOrgId, role.getOwnerOrgId())) {
            throw new IllegalPermissionException(IllegalPermissionExceptionConstant.CODE_CAN_NOT_UPDATE_OTHER_ORG_ROLE,
                    IllegalPermissionExceptionConstant.MESSAGE_CAN_NOT_UPDATE_OTHER_ORG_ROLE);
        }
        Date now = new Date();
        role.setRoleName(roleName);
        role.setDescription(roleDesc);
        // The guard above forces currentOrgId to equal the existing owner, so this writes back the
        // same org id.
        role.setOwnerOrgId(currentOrgId);
        role.setUpdateUser(currentUserId);
        role.setUpdateTime(now);
        roleDao.update(role);
    }

    /**
     * Uses the same guards as the other role writes, then passes the id and audit fields to
     * roleDao.delete.
     */
    @Override
    @Transactional
    public void delCustomRole(Long roleId, Long currentOrgId, Long currentUserId) throws IllegalPermissionException {
        //不能删除系统角色
        RoleEntity role = roleDao.query(roleId);
        if (PermissionConstant.Role.ROLE_TYPE_SYSTEM.equals(role.getRoleType())) {
            throw new IllegalPermissionException(IllegalPermissionExceptionConstant.CODE_CAN_NOT_DELETE_SYSTEM_ROLE,
                    IllegalPermissionExceptionConstant.MESSAGE_CAN_NOT_DELETE_SYSTEM_ROLE);
        }
        //不能删除其他机构的自定义角色
        if (ObjectUtils.notEqual(currentOrgId, role.getOwnerOrgId())) {
            throw new IllegalPermissionException(IllegalPermissionExceptionConstant.CODE_CAN_NOT_DELETE_OTHER_ORG_ROLE,
                    IllegalPermissionExceptionConstant.MESSAGE_CAN_NOT_DELETE_OTHER_ORG_ROLE);
        }

        Date now = new Date();
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("updateUser", currentUserId);
        params.put("updateTime", now);
        params.put("id", roleId);
        roleDao.delete(params);
        //涉及到角色删除,需要升级版本号
        List<Long> userIdList = userRoleRelationDao.getUserIdListByRoleId(roleId);
        long version = loginUserVersionService.generateVersion();
        for (Long userId : userIdList) {
            loginUserVersionService.setLoginUserVersion(userId, version);
        }
    }

    /**
     * The target user must belong to currentOrgId. Grantable roles are the requested ids that the
     * current user also holds, counting custom and system roles. Example: the current user holds
     * {10,11} and the request is {11,12}; a non-root target first has 10 and 11 removed, then gets
     * 11 back. Only the target user's version is bumped.
     */
    @Override
    @Transactional
    public void setUserRoleList(Long userId, List<Long> roleIdList, Long currentOrgId, Long currentUserId) throws IllegalPermissionException {
        Long orgId = orgUserRelactionDao.getOrgIdByUserId(userId);
        // 不能给其他机构用户配置角色
        if (ObjectUtils.notEqual(orgId, currentOrgId)) {
            throw new IllegalPermissionException(IllegalPermissionExceptionConstant.CODE_CAN_NOT_SET_OTHER_ORG_USER_ROLE,
                    IllegalPermissionExceptionConstant.MESSAGE_CAN_NOT_SET_OTHER_ORG_USER_ROLE);
        }

        /** 转增给根用户特殊逻辑 */
        Long rootUserId = orgUserRelactionDao.getRootUserIdByOrgId(orgId);

        // 对传入的角色ID列表:去掉当前用户没有的权限,软删除剩余的待授权权限,后续逐一授权
        List<RoleEntity> userCustomRoleList = this.getUserCustomRoleList(currentUserId);
        // When the current user is the org's root user, getUserCustomRoleList returns every custom
        // role the org owns, so a root user can hand out any of them.
        List<RoleEntity> userSystemRoleList = this.getUserSystemRoleList(currentUserId);
        // 当前登录用户拥有的角色ID列表(包含自定义和系统角色)
        List<Long> currentRoleIdList = this.toIdList(userCustomRoleList, userSystemRoleList);
        // 待确认的角色ID列表与当前登录用户拥有的角色ID列表,交集后为可设置的角色ID集合
        Collection<Long> intersectedRoleIdList = CollectionUtils.intersection(roleIdList, currentRoleIdList);
        // 删除用户在当前登录用户角色范围内的角色(根用户除外)
        if (ObjectUtils.notEqual(userId, rootUserId) && CollectionUtils.isNotEmpty(currentRoleIdList)) {
            deleteUserRole(userId, currentRoleIdList, currentUserId);
        }

        // 逐一增加用户角色
        for (Long roleId : intersectedRoleIdList) {
            // Each role in the intersection is reactivated or inserted by addUserRole.
            addUserRole(userId, roleId, currentUserId);
        }
        // 升级当前转增的用户版本
        long version = loginUserVersionService.generateVersion();
        // Only the target user gets the new version, which is generated once for this call.
        loginUserVersionService.setLoginUserVersion(userId, version);
    }

    /**
     * 不再支持个人权限
     */
    @Override
    @Transactional
    public void setUserPermissionList(Long userId, List<Long> permissionIdList, Long currentOrgId, Long currentUserId) throws IllegalPermissionException {
    }

    /**
     * The resource row is inserted first because the menu-extension row needs the new resource id.
     * Both rows are written in one transaction.
     */
    @Override
    @Transactional
    public Long addCustomResource(Long parentResourceId, String resourceName, Integer resourceType, Long appId, String path, Integer sequence, CommParamsVo commParamsVo) {
        //新增资源:自定义资源
        ResourceEntity resource = ResourceConverter.packageEntity(parentResourceId, resourceName, resourceType, PermissionConstant.Resource.RESOURCE_DEFINE_TYPE_CUSTOM,
                appId, path, sequence, commParamsVo);
        permissionDao.insertResource(resource);
        // The id comes from the entity after insertResource, as the DAO sets it.
        Long resourceId = resource.getId();
        //新增资源拓展数据:自身打开方式
        ResourceExtMenuEntity resourceExtMenu = ResourceExtMenuConverter.packageEntity(resourceId, PermissionConstant.ResourceExtMenu.MENU_OPEN_TYPE_SELF, commParamsVo);
        // Every new custom resource gets an extension row with the self open type.
        permissionDao.insertResourceExtMenu(resourceExtMenu);
        return resource.getId();
    }

    /**
     * The entity is rebuilt from the arguments with the custom define type, then the given id is
     * set. The menu-extension row is not touched.
     */
    @Override
    @Transactional
    public void updateCustomResource(Long resourceId, Long parentResourceId, String resourceName, Integer resourceType, Long appId, String path, Integer sequence, CommParamsVo commParamsVo) {
        //更新资源:自定义资源
        ResourceEntity resource = ResourceConverter.packageEntity(parentResourceId, resourceName, resourceType, PermissionConstant.Resource.RESOURCE_DEFINE_TYPE_CUSTOM,
                appId, path, sequence, commParamsVo);
        resource.setId(resourceId);
        permissionDao.updateCustomResource(resource);
    }

    /**
     * Builds a custom-type permission and returns the id the DAO insert leaves on the entity.
     */
    @Override
    public Long addCustomPermission(String permissName, String permissCode, CommParamsVo commParamsVo) {
        //新增自定义权限
        NewPermissionEntity newPermission = NewPermissionConverter.packageEntity(permissName, permissCode, PermissionConstant.NewPermission.PERMISSION_TYPE_CUSTOM,
                commParamsVo);
        permissionDao.insertPermission(newPermission);
        return newPermission.getId();
    }

    /**
     * Each call inserts one permission-to-resource relation row.
     */
    @Override
    public void setResourcePermissionRel(Long permissId, Long resourceId, CommParamsVo commParamsVo) {
        PermissionResourceRelationEntity entity = PermissionResourceRelationConverter.packageEntity(permissId, resourceId, commParamsVo);
        permissionDao.insertPermissionResourceRelation(entity);
    }

    //获取当前(模块)业务的数据共享方式
    private PermissionConstant.DataShareType getDataShareType(Long userId, String bizType) {
        // Both arguments are ignored. SELFANDUNDER is returned, which is the one type
        // afterPropertiesSet registers.
        return PermissionConstant.DataShareType.SELFANDUNDER;
    }

    /**
     * Keeps list order and duplicates. An empty list gives an empty id list.
     */
    private List<Long> toIdList(List<PermissionEntity> permissionList) {
        List<Long> permissionIdList = new ArrayList<Long>();
        for (PermissionEntity permission : permissionList) {
            permissionIdList.add(permission.getId());
        }
        return permissionIdList;
    }

    /**
     * Custom role ids come first, then system role ids. A role in both lists appears twice, and
     * the later intersection reduces it to the smaller count.
     */
    private List<Long> toIdList(List<RoleEntity> customRoleList, List<RoleEntity> systemRoleList) {
        List<Long> roleIdList = new ArrayList<Long>();
        for (RoleEntity customRole : customRoleList) {
            roleIdList.add(customRole.getId());
        }
        for (RoleEntity systemRole : systemRoleList) {
            roleIdList.add(systemRole.getId());
        }
        return roleIdList;
    }

    /**
     * Sends the role id, the permission id list and audit fields to deleteByRoleId in one call.
     */
    private void deleteRolePermission(Long roleId, List<Long> permissionIdList, Long currentUserId) {
        Date now = new Date();
        Map<String, Object> authDeleteMap = new HashMap<String, Object>();
        authDeleteMap.put("roleId", roleId);
        authDeleteMap.put("permissIdList", permissionIdList);
        authDeleteMap.put("updateUser", currentUserId);
        authDeleteMap.put("updateDate", now);
        authorizeDao.deleteByRoleId(authDeleteMap);
    }

    /**
     * An existing authorize row for the role-permission pair is reactivated with new update fields
     * instead of inserting a second row. A new row records the current user as authorizer.
     */
    private void addRolePermission(Long roleId, Long permissionId, Long currentUserId) {
        Date now = new Date();
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("roleId", roleId);
        params.put("permissId", permissionId);
        AuthorizeEntity authorize = authorizeDao.getAuthorize(params);
        // The lookup result decides between reactivating and inserting, so this method is the one
        // used both for first grants and for grants made again after deleteRolePermission.
        if (authorize != null) {
            authorize.setUpdateUser(currentUserId);
            authorize.setUpdateTime(now);
            authorizeDao.activateAuthorize(authorize);
        } else {
            authorize = new AuthorizeEntity();
            authorize.setRoleId(roleId);
            authorize.setPermissId(permissionId);
            authorize.setAuthorizeTime(now);
            authorize.setAuthorizerId(currentUserId);
            authorize.setUpdateUser(currentUserId);
            authorize.setUpdateTime(now);
            authorizeDao.insertAuthorize(authorize);
        }
    }

    /**
     * Sends the user, the role id list and audit fields to deleteByUserId in one call.
     */
    private void deleteUserRole(Long userId, List<Long> roleIdList, Long currentUserId) {
        Date now = new Date();
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("updateUser", currentUserId);
        params.put("updateTime", now);
        params.put("userId", userId);
        params.put("roleIdList", roleIdList);
        userRoleRelationDao.deleteByUserId(params);
    }

    /**
     * An existing user-role relation is reactivated as it is. Only a newly inserted relation gets
     * the grant time and granting user set here.
     */
    private void addUserRole(Long userId, Long roleId, Long currentUserId) {
        Date now = new Date();
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("userId", userId);
        params.put("roleId", roleId);
        UserRoleRelationEntity userRoleRelation = userRoleRelationDao.getUserRoleRelation(params);
        if (userRoleRelation != null) {
            userRoleRelationDao.activateUserRoleRelation(userRoleRelation);
        } else {
            userRoleRelation = new UserRoleRelationEntity();
            userRoleRelation.setUserId(userId);
            userRoleRelation.setRoleId(roleId);
            userRoleRelation.setGrantTime(now);
            userRoleRelation.setGrantUserId(currentUserId);
            userRoleRelationDao.insertUserRoleRelation(userRoleRelation);
        }
    }

    /**
     * Runs after injection and after setApplicationContext. If the strategy bean is missing or has
     * another type, the exception thrown here stops this bean from starting.
     */
    @Override
    public void afterPropertiesSet() throws Exception {
        dataShareStrategyMap = new HashMap<PermissionConstant.DataShareType, IDataShareStrategy>();

        // Looks up the strategy by bean name and casts it to IDataShareStrategy.
        IDataShareStrategy selfAndUnderDataShareStrategy =
                (IDataShareStrategy) applicationContext.getBean("fwSelfDepartAndUnderDataShareStrategy");

        dataShareStrategyMap.put(PermissionConstant.DataShareType.SELFANDUNDER, selfAndUnderDataShareStrategy);
    }

    /**
     * Stores the context that Spring passes in, so afterPropertiesSet can look up the strategy
     * bean.
     */
    @Override
    public void setApplicationContext(ApplicationContext applicationContext) throws BeansException {
        this.applicationContext = applicationContext;
    }
}

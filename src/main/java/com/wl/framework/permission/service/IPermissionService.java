package com.wl.framework.permission.service;

import com.wl.framework.permission.entity.MenuEntity;
import com.wl.framework.permission.entity.PermissionEntity;
import com.wl.framework.permission.entity.PermissionUserEntity;
import com.wl.framework.permission.entity.RoleEntity;
import com.wl.framework.permission.entity.result.PermissionAppViewEntity;
import com.wl.framework.permission.exception.IllegalPermissionException;
import com.wl.framework.permission.vo.CommParamsVo;

import java.util.List;

/**
 * 权限服务
 */
public interface IPermissionService {

	// -----------------------------------------------------------------------------
	// 获取用户权限相关信息
	// -----------------------------------------------------------------------------

	/**
	 * 通过登录账号获得权限用户信息
	 */
	PermissionUserEntity getPermissionUser(String loginAccount);

	/**
	 * 根据userId获得分配的权限码列表
	 */
	List<PermissionAppViewEntity> getPermissionCodeList(Long userId);

	/**
	 * 根据应用编码获取对应应用的所有权限编码
	 */
	List<PermissionAppViewEntity> getAppPermissionCodeList(String appCode);

	/**
	 * 根据应用编码、访问路径获取列表
	 */
	List<PermissionAppViewEntity> getPermissionList(String appCode, String path);

	/**
	 * 根据用户、应用编码查询展示菜单列表
	 */
	@Deprecated
	List<MenuEntity> getMenuList(Long userId, String appCode);

	/**
	 * 根据用户、应用、菜单类型查询菜单列表
	 */
	@Deprecated
	List<MenuEntity> getMenuList(Long userId, String appCode, Integer menuType);

	/**
	 * 查询主用户关联的子用户（包含自己），按业务类型的数据共享方式
	 */
	List<Long> getRelatedUserIdList(Long userId, String bizType);

	// -----------------------------------------------------------------------------
	// 权限校验
	// -----------------------------------------------------------------------------

	/**
	 * 访问用户的权限校验：用户在该应用下是否有权限
	 */
	boolean isPerm(final String appCode, final Long userId);

	// -----------------------------------------------------------------------------
	// 角色管理
	// -----------------------------------------------------------------------------

	/**
	 * 获得用户系统角色列表
	 */
	List<RoleEntity> getUserSystemRoleList(Long userId);

	/**
	 * 获得用户自定义角色列表
	 */
	List<RoleEntity> getUserCustomRoleList(Long userId);

	/**
	 * 获得机构管理角色中的权限列表
	 */
	List<PermissionEntity> getOrgPermissionList(Long orgId);

	/**
	 * 获得机构所拥有的自定义角色列表
	 */
	List<RoleEntity> getOrgCustomRoleList(Long orgId);

	/**
	 * 获得用户权限列表
	 */
	List<PermissionEntity> getUserPermissionList(final Long userId);

	/**
	 * 获得角色权限列表
	 */
	List<PermissionEntity> getRolePermissionList(final Long roleId);

	/**
	 * 自定义 保存自定义角色权限项
	 */
	void saveCustomRolePermissionList(final Long roleId, final List<Long> permissionIdList,
									  final Long currentOrgId, final Long currentUserId) throws IllegalPermissionException;

	/**
	 * 自定义 添加自定义角色
	 */
	Long addCustomRole(final String roleName, final String roleDesc, final Long orgId, final Long currentUserId);

	/**
	 * 自定义 编辑自定义角色
	 */
	void updateCustomRole(final Long roleId, final String roleName, final String roleDesc, final Long currentOrgId,
						  final Long currentUserId) throws IllegalPermissionException;

	/**
	 * 自定义 删除自定义角色
	 */
	void delCustomRole(final Long roleId, final Long currentOrgId, final Long currentUserId)
			throws IllegalPermissionException;

	/**
	 * 自定义 变更用户拥有的自定义角色列表
	 * 1、先删除原用户自定义角色列表
	 * 2、再给用户授予新的自定义角色列表
	 */
	void setUserRoleList(final Long userId, final List<Long> roleIdList,
						 final Long currentOrgId, final Long currentUserId) throws IllegalPermissionException;

	/**
	 * 自定义 变更用户拥有的权限列表
	 * 1、先删除原用户权限列表
	 * 2、再给用户授予新的权限列表
	 */
	void setUserPermissionList(final Long userId, final List<Long> permissionIdList,
							   final Long currentOrgId, final Long currentUserId) throws IllegalPermissionException;

	// -----------------------------------------------------------------------------
	// 添加自定义权限
	// -----------------------------------------------------------------------------

	/**
	 * 自定义 添加自定义资源
	 */
	Long addCustomResource(final Long parentResourceId, final String resourceName, final Integer resourceType, final Long appId,
						   final String path, final Integer sequence, final CommParamsVo commParams);

	/**
	 * 自定义 编辑自定义资源
	 */
	void updateCustomResource(final Long resourceId, final Long parentResourceId, final String resourceName,
							  final Integer resourceType, final Long appId, final String path,
							  final Integer sequence, final CommParamsVo commParams);

	/**
	 * 自定义 添加自定义资源权限
	 */
	Long addCustomPermission(final String permissionName, final String permissionCode, final CommParamsVo commParams);

	/**
	 * 自定义 保存自定义资源权限关系
	 */
	void setResourcePermissionRel(final Long permissionId, final Long resourceId, final CommParamsVo commParams);

}

/*
 * Declares permission and resource queries and writes. The reads find permission codes by
 * criteria, by app code or by access path, and menus by app code plus permission ids. The writes
 * insert resources, menu extensions, permissions and permission-resource links, and update custom
 * resources.
 */
package com.wl.framework.permission.dao;

import com.wl.framework.permission.entity.MenuEntity;
import com.wl.framework.permission.entity.NewPermissionEntity;
import com.wl.framework.permission.entity.PermissionEntity;
import com.wl.framework.permission.entity.PermissionResourceRelationEntity;
import com.wl.framework.permission.entity.PermissionUserEntity;
import com.wl.framework.permission.entity.ResourceEntity;
import com.wl.framework.permission.entity.ResourceExtMenuEntity;
import com.wl.framework.permission.entity.result.PermissionAppViewEntity;

import java.util.List;
import java.util.Map;

import org.springframework.stereotype.Component;

@Component(value = "fwPermissionDao")
public interface IPermissionDao {

	List<PermissionUserEntity> getPermissionUser(Map<String, Object> params);

	/**
	 * This takes a criteria map like getPermissionCodeCount, so a page of rows and its total can
	 * be fetched with the same parameters.
	 */
	List<PermissionAppViewEntity> getPermissionCodeList(Map<String, Object> params);

	Long getPermissionCodeCount(Map<String, Object> params);

	/**
	 * 查询权限菜单地址
	 * 
	 * @param appCode
	 * @return
	 */
	List<PermissionAppViewEntity> getAppPermissionCodeList(String appCode);

	/**
	 * 根据服务编码和permissId 查询对应的菜单
	 * 
	 * @param params
	 * @return
	 */
	List<MenuEntity> getMenuByAppCodeAndPermissionIdList(Map<String, Object> params);

	/**
	 * 根据访问路径 和 所属模块 查询出这些资源所属的权限
	 * 
	 * @param params
	 * @return
	 */
	List<PermissionAppViewEntity> getPermissionByPath(Map<String, Object> params);

	void insertResource(ResourceEntity resource);

	/**
	 * The entity usually comes from ResourceExtMenuConverter.packageEntity.
	 */
	void insertResourceExtMenu(ResourceExtMenuEntity resourceExtMenu);

	void insertPermission(NewPermissionEntity permission);

	/**
	 * The entity usually comes from PermissionResourceRelationConverter.packageEntity.
	 */
	void insertPermissionResourceRelation(PermissionResourceRelationEntity resourceRelation);

	/**
	 * Returns the custom permissions owned by the given organization id.
	 */
	List<PermissionEntity> getOrgCustomPermission(Long ownOrgId);

	void updateCustomResource(ResourceEntity resource);
}

/*
 * Declares queries for a user's roles and permissions, and maintenance of user-role links.
 * Removal, reactivation and insertion are each documented to mirror into the user_role history
 * table.
 */
package com.wl.framework.permission.dao;

import com.wl.framework.permission.entity.PermissionEntity;
import com.wl.framework.permission.entity.RoleEntity;
import com.wl.framework.permission.entity.UserRoleRelationEntity;

import java.util.List;
import java.util.Map;

import org.springframework.stereotype.Component;

@Component(value="fwUserRoleRelationDao")
public interface IUserRoleRelationDao {

	List<RoleEntity> getRoleListByUser(Map<String, Object> params);

	/**
	 * The map version takes criteria, while getPermissionIdListByUser takes only a user id and
	 * returns bare ids.
	 */
	List<PermissionEntity> getPermissionListByUser(Map<String, Object> params);

	List<Long> getPermissionIdListByUser(Long userId);

	UserRoleRelationEntity getUserRoleRelation(Map<String, Object> params);

	/**
	 * 删除user_role表 同时将对应何user_role_history表进去同步数据
	 * @param params
	 */
	void deleteByUserId(Map<String, Object> params);

	/**
	 * 重新激活这个user_role数据 同时同步user_role数据到user_role_history里去
	 * @param userRoleRelationEntity
	 */
	void activateUserRoleRelation(UserRoleRelationEntity userRoleRelationEntity);

	/**
	 * 向user_role里插入数据 并向user_role_history表里插入对应数据
	 * @param userRoleRelationEntity
	 */
	void insertUserRoleRelation(UserRoleRelationEntity userRoleRelationEntity);

	/**
	 * Returns the user ids that hold the given role.
	 */
	List<Long> getUserIdListByRoleId(Long roleId);

}

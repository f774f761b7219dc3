/*
 * Declares create, update, fetch-by-id, criteria-based delete and list operations for roles.
 */
package com.wl.framework.permission.dao;

import com.wl.framework.permission.entity.RoleEntity;

import java.util.List;
import java.util.Map;

import org.springframework.stereotype.Component;

@Component(value = "fwRoleDao")
public interface IRoleDao {

	void insert(RoleEntity role);

	void update(RoleEntity role);

	RoleEntity query(Long id);

	void delete(Map<String, Object> params);

	List<RoleEntity> getRoleList(Map<String, Object> params);

}

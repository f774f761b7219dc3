/*
 * Declares reads and writes for role authorizations. It lists a role's permissions, fetches one
 * authorization by id or by criteria, and removes, reactivates or inserts rows. Each of those
 * writes is documented to mirror into the authorize history table.
 */
package com.wl.framework.permission.dao;

import com.wl.framework.permission.entity.AuthorizeEntity;
import com.wl.framework.permission.entity.PermissionEntity;

import java.util.List;
import java.util.Map;

import org.springframework.stereotype.Component;

@Component(value="fwAuthorizeDao")
public interface IAuthorizeDao {

	List<PermissionEntity> getPermissionListByRoleId(Long roleId);
	AuthorizeEntity query(Long id);
	/**
	 * The criteria travel in a map, so its keys must match what the query reads.
	 */
	AuthorizeEntity getAuthorize(Map<String, Object> params);
	/**
	 * 删除authorize表 同时将对应何authorize_history表进去同步数据
	 * @param params
	 */
	void deleteByRoleId(Map<String, Object> params);
	/**
	 * 重新激活这个authorize数据 同时同步authorize数据到authorize_history里去
	 * @param authorizeEntity
	 */
	void activateAuthorize(AuthorizeEntity authorizeEntity);
	/**
	 * 向authorize里插入数据 并向authorize_history表里插入对应数据
	 * @param authorizeEntity
	 */
	void insertAuthorize(AuthorizeEntity authorizeEntity);

}

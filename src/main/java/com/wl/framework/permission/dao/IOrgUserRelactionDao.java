/*
 * Declares lookups between organizations and users. They cover the users of an organization, a
 * user's organization, an organization's root user, a user's department string, and user ids
 * matched by department criteria.
 */
package com.wl.framework.permission.dao;

import java.util.List;
import java.util.Map;

import org.springframework.stereotype.Component;

@Component(value="fwOrgUserRelactionDao")
public interface IOrgUserRelactionDao {

	List<Long> getUserIdListByOrgId(Long orgId);
	Long getOrgIdByUserId(Long userId);
	Long getRootUserIdByOrgId(Long orgId);
	String recursiveDeptByUserId(Long userId);
	List<Long> getUserIdListByDeptStr(Map<String, Object> params);

}

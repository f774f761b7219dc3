/*
 * Looks up user ids for a user within an org in two DAO steps. The first step fetches a department
 * string for the user. A bare "$" result ends the lookup with an empty list. Otherwise the "$"
 * entries are removed and the cleaned string is passed, with the org id, to a second query.
 */
package com.wl.framework.permission.strategy.impl;

import com.wl.framework.permission.dao.IOrgUserRelactionDao;
import com.wl.framework.permission.strategy.IDataShareStrategy;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Resource;

import org.springframework.stereotype.Component;

@Component(value = "fwSelfDepartAndUnderDataShareStrategy")
public class SelfDepartAndUnderDataShareStrategy implements IDataShareStrategy{

    @Resource(name = "fwOrgUserRelactionDao")
    private IOrgUserRelactionDao orgUserRelactionDao;

    @Override
    public List<Long> getRelatedUserIdList(Long currentUserId, Long currentOrgId) {
        String deptStr = orgUserRelactionDao.recursiveDeptByUserId(currentUserId);
        // An exact "$" means there are no departments, so the second query is skipped.
        if("$".equals(deptStr))
            return Collections.emptyList();
        // Removes each "$" followed by optional whitespace and a comma, e.g. "$,12,15" becomes
        // "12,15"; a lone trailing "$" with no comma is kept.
        deptStr = deptStr.replaceAll("\\$\\s*,", "");
        // The second DAO query reads its arguments from this map under the keys deptStr and orgId.
        Map<String, Object> params = new HashMap<>();
        params.put("deptStr", deptStr);
        params.put("orgId", currentOrgId);
        return orgUserRelactionDao.getUserIdListByDeptStr(params);
    }
}

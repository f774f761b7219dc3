/*
 * Maps a current user id and org id to a list of related user ids.
 */
package com.wl.framework.permission.strategy;

import java.util.List;

public interface IDataShareStrategy {
    List<Long> getRelatedUserIdList(Long currentUserId, Long currentOrgId);
}

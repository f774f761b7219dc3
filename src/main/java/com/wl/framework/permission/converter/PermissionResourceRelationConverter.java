/*
 * Builds a PermissionResourceRelationEntity that links a permission id to a resource id. It copies
 * the shared request context from CommParamsVo: app code, creator, updater, IP, coordinates, owner
 * organization and synchronous id. The result feeds
 * IPermissionDao.insertPermissionResourceRelation.
 */
package com.wl.framework.permission.converter;

import com.wl.framework.permission.entity.PermissionResourceRelationEntity;
import com.wl.framework.permission.vo.CommParamsVo;

public class PermissionResourceRelationConverter {

  /**
   * commParamsVo must be non-null, since its getters are called directly. The two ids are stored
   * as given, with no check.
   */
  public static PermissionResourceRelationEntity packageEntity(Long permissId, Long resourceId,
      CommParamsVo commParamsVo) {
    PermissionResourceRelationEntity entity = new PermissionResourceRelationEntity();
    entity.setPermissId(permissId);
    entity.setResourceId(resourceId);
    entity.setAppCode(commParamsVo.getAppCode());
    entity.setCreator(commParamsVo.getCreator());
    entity.setUpdateUser(commParamsVo.getUpdateUser());
    entity.setUpdateUsername(commParamsVo.getUpdateUsername());
    entity.setIp(commParamsVo.getIp());
    entity.setOperatorLongitude(commParamsVo.getOperatorLongitude());
    entity.setOperatorLatitude(commParamsVo.getOperatorLatitude());
    entity.setOwnerOrgId(commParamsVo.getOwnerOrgId());
    entity.setOwnerOrgName(commParamsVo.getOwnerOrgName());
    entity.setSynchronousId(commParamsVo.getSynchronousId());
    return entity;
  }

}

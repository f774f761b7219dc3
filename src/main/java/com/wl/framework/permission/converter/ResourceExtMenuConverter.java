/*
 * Builds a ResourceExtMenuEntity for a resource id and menu open type. It copies the same request
 * context fields from CommParamsVo as PermissionResourceRelationConverter. The result feeds
 * IPermissionDao.insertResourceExtMenu.
 */
package com.wl.framework.permission.converter;

import com.wl.framework.permission.entity.ResourceExtMenuEntity;
import com.wl.framework.permission.vo.CommParamsVo;

public class ResourceExtMenuConverter {

  /**
   * commParamsVo must be non-null. menuOpenType is stored unchecked;
   * ResourceExtMenu.MENU_OPEN_TYPE_SELF is 2.
   */
  public static ResourceExtMenuEntity packageEntity(Long resourceId, Integer menuOpenType,
      CommParamsVo commParamsVo) {

    ResourceExtMenuEntity entity = new ResourceExtMenuEntity();
    entity.setResourceId(resourceId);
    entity.setMenuOpenType(menuOpenType);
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

/*
 * Builds a new permission entity from a name, code and type, then copies each field of the shared
 * request metadata in a CommParamsVo one to one.
 */
package com.wl.framework.permission.converter;

import com.wl.framework.permission.entity.NewPermissionEntity;
import com.wl.framework.permission.vo.CommParamsVo;

public class NewPermissionConverter {

  /**
   * commParamsVo must be non-null, because each of its getters is called. The other arguments are
   * stored as given, with no checks; a null permissType, for example, stays null.
   */
  public static NewPermissionEntity packageEntity(String permissName, String permissCode,
      Integer permissType, CommParamsVo commParamsVo) {

    NewPermissionEntity entity = new NewPermissionEntity();
    entity.setPermissName(permissName);
    entity.setPermissCode(permissCode);
    entity.setPermissType(permissType);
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

/*
 * Builds a ResourceEntity from its parent, name, type codes, app id, path and sequence, then
 * copies the caller metadata from a CommParamsVo field by field.
 */
package com.wl.framework.permission.converter;

import com.wl.framework.permission.entity.ResourceEntity;
import com.wl.framework.permission.vo.CommParamsVo;

public class ResourceConverter {

  /**
   * parentResourceId becomes the entity's parentId, and id is left null. commParamsVo must be
   * non-null, since every one of its getters is called. The other arguments are stored unchecked,
   * nulls included.
   */
  public static ResourceEntity packageEntity(Long parentResourceId, String resourceName,
      Integer resourceType, Integer defineType, Long appId, String path, Integer sequence,
      CommParamsVo commParamsVo) {

    ResourceEntity entity = new ResourceEntity();
    entity.setParentId(parentResourceId);
    entity.setResourceName(resourceName);
    entity.setResourceType(resourceType);
    entity.setDefineType(defineType);
    entity.setAppId(appId);
    entity.setPath(path);
    entity.setSequence(sequence);
    // This metadata block matches NewPermissionConverter field for field, so a field added to
    // CommParamsVo needs copying in both.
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

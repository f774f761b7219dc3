package com.wl.framework.resource.dao;

/**
 * 资源访问次数控制数据库访问层处理类 <br />
 */
public interface IResourcePermissionDao {

  /**
   * 缓存用户点击资源的可访问次数
   * 
   * @param userId 用户id
   * @param resourceCode 资源编码
   * @param visitableNum 可访问次数
   * @param seconds 缓存有效期以秒为单位
   */
  void setVisitableNum(Long userId, String resourceCode, int visitableNum, int seconds);

  /**
   * 获取用户点击资源的可访问次数
   * 
   * @param userId 用户id
   * @param resourceCode 资源编码
   * @return 可访问次数
   */
  int getVisitableNum(Long userId, String resourceCode);

  /**
   * 减少用户点击资源的可访问次数
   * 
   * @param userId 用户id
   * @param resourceCode 资源编码
   */
  void decrVisitableNum(Long userId, String resourceCode);

}

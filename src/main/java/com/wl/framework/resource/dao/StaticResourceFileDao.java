package com.wl.framework.resource.dao;

import com.wl.framework.resource.entity.StaticResourceFileEntity;

import org.springframework.stereotype.Component;

/**
 * 静态资源文件信息 数据库访问层 <br />
 */
@Component("fwStaticResourceFileDao")
public interface StaticResourceFileDao {

  /**
   * 插入上传的文件信息
   * 
   * @param fileEntity 文件信息实体
   */
  void insert(StaticResourceFileEntity fileEntity);
  /**
   * 根据上传成功返回的资源编码获取对应的文件信息
   * 
   * @param resourceCode 文件资源编码
   * @return 静态资源文件信息
   */
  StaticResourceFileEntity queryByResourceCode(String resourceCode);

}

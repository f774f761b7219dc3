package com.wl.framework.resource.dao;

import com.wl.framework.resource.entity.ThumbnailResourceFileEntity;

import java.util.List;

import org.springframework.stereotype.Component;

/**
 * 缩略图资源文件信息 数据库访问层 <br />
 */
@Component("fwThumbnailResourceFileDao")
public interface ThumbnailResourceFileDao {

	/**
	 * 插入缩略图信息
	 * 
	 * @param fileEntity 缩略图文件信息
	 */
	void insert(ThumbnailResourceFileEntity fileEntity);

	/**
	 * 根据原资源文件编码号获取它所有的缩略图文件列表
	 * 
	 * @param resourceCode 原资源文件编码号
	 * @return 缩略图文件列表
	 */
	List<ThumbnailResourceFileEntity> selectByResourceCode(String resourceCode);

}

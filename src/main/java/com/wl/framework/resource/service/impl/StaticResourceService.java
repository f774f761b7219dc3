/*
 * Stores uploaded files in OSS and records each one in a database row keyed by a random UUID
 * resource code, then resolves a code back to its original name and URL. Upload buffers the
 * stream, picks the bucket and domain by the permission flag, puts the object, then inserts the
 * row. Lookup rewrites the stored URL of permission files to the permission domain. Per-user
 * access to a resource is a visit counter kept by a separate DAO: granting sets it, and each
 * successful check spends one visit.
 */
package com.wl.framework.resource.service.impl;

import com.aliyun.oss.model.ObjectMetadata;
import com.wl.framework.resource.bo.ResourceInfo;
import com.wl.framework.resource.dao.IResourcePermissionDao;
import com.wl.framework.resource.dao.StaticResourceFileDao;
import com.wl.framework.resource.entity.StaticResourceFileEntity;
import com.wl.framework.resource.service.IOSSService;
import com.wl.framework.resource.service.IStaticResourceService;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Date;
import java.util.UUID;

import javax.annotation.Resource;

import org.apache.commons.io.FilenameUtils;
import org.apache.commons.io.IOUtils;
import org.apache.commons.lang.BooleanUtils;
import org.apache.commons.lang.StringUtils;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

@Component("fwStaticResourceService")
public class StaticResourceService implements IStaticResourceService {
	/**
	 * Base URL put in front of the file name in the store path of files uploaded without the
	 * permission flag.
	 */
	@Value("#{fwConfig['framework.resource.domain']}")
	private String publicDomain;
	/**
	 * Base URL stored in the path of permission files; getResource swaps it for the permission
	 * domain when it builds URLs.
	 */
	@Value("#{fwConfig['framework.resource.private.domain']}")
	private String privateDomain;
	@Value("#{fwConfig['framework.resource.permission.domain']}")
	private String permissionDomain;
	
	@Resource(name = "fwOssService")
	private IOSSService ossService;
	@Resource(name = "fwStaticResourceFileDao")
	private StaticResourceFileDao staticResourceFileDao;
	@Resource(name = "fwResourcePermissionDao") 
	private IResourcePermissionDao resourcePermissionDao;
	
	/**
	 * 上传静态资源
	 * @param originalName
	 * @param inputStream
	 * @param isPermission
	 * @param currentUserId
	 * @return 返回资源编码
	 * @throws IOException 
	 */
	@Override
	public String upload(String originalName, InputStream inputStream, boolean isPermission, Long currentUserId) throws IOException {
		//获取后缀
		String suffix = FilenameUtils.getExtension(originalName);
		
		//获取文件大小(先将流读入内存,available()才是文件大小)
		inputStream = new ByteArrayInputStream(IOUtils.toByteArray(inputStream));
		// The stream is now a ByteArrayInputStream that nothing has read yet, so available()
		// returns the whole byte count, for example 2048 for a 2 KB file.
		int size = inputStream.available();
		//获取资源编码
		String resourceCode = this.getResourceCode();
		//获取文件名
		String fileName = this.getFileName(resourceCode, suffix);
		//获取bucket名称
		String bucketName = this.getBucketName(isPermission);
		
		//上传到OSS服务器
		uploadToOss(fileName, bucketName, inputStream);
		
		//获取域名
		String domain = getDomain(isPermission);
		//获取存储地址
		String storePath = domain + "/" + fileName;
		
		//插入数据库记录
		this.insertStaticResourceFile(fileName, storePath, originalName, 
				resourceCode, suffix, size, currentUserId, isPermission);
		
		// The code is also the stem of the OSS object name, and getResource later finds the row by
		// it.
		return resourceCode;
	}
	
	/**
	 * 获取资源
	 * @param resourceCode
	 * @param currentUserId
	 * @return
	 */
	@Override
	public ResourceInfo getResource(String resourceCode, Long currentUserId) {
		// Null when no row has this code, and the method then returns null as well.
		StaticResourceFileEntity staticResourceFileEntity = staticResourceFileDao.queryByResourceCode(resourceCode);

		if (staticResourceFileEntity != null) {
			ResourceInfo resourceInfo = new ResourceInfo();
			resourceInfo.setResourceCode(staticResourceFileEntity.getResourceCode());
			resourceInfo.setOriginalName(staticResourceFileEntity.getOriginalName());
			// isTrue treats a null permission flag as false, so such rows get their stored path
			// unchanged.
			if (BooleanUtils.isTrue(staticResourceFileEntity.getPermission())) {
				String storePath = staticResourceFileEntity.getStorePath();
				// Example: a stored path privateDomain + "/abc.png" becomes permissionDomain +
				// "/fw/file/abc.png"; every occurrence of privateDomain in the path is replaced.
				storePath = StringUtils.replace(storePath, privateDomain, permissionDomain + "/fw/file");
				resourceInfo.setUrl(storePath);
			} else {
				resourceInfo.setUrl(staticResourceFileEntity.getStorePath());
			}

			return resourceInfo;
		}

		return null;
	}
	
	/**
	 * 给某个用户某个资源授权
	 * @param userId
	 * @param resourceCode
	 * @param visitableNum 允许访问的次数
	 * @param activeTime
	 */
	public void givePermission(Long userId, String resourceCode, int visitableNum, int activeTime) {
		// The allowed visit count and activeTime go to the permission DAO unchanged.
		resourcePermissionDao.setVisitableNum(userId,resourceCode,visitableNum,activeTime);
	}
	
	/**
	 * 判断用户是否有权限
	 * @param userId
	 * @param resourceCode
	 */
	public boolean isPermission(Long userId, String resourceCode) {
		// A successful check also spends one visit: with a count of 1 the first call decrements it
		// and returns true, and the next call sees 0 and returns false.
		int visitableNum = resourcePermissionDao.getVisitableNum(userId, resourceCode);
		if(visitableNum > 0) {
			resourcePermissionDao.decrVisitableNum(userId,resourceCode);
			return true;
		}
		
		return false;
	}
	
	/**
	 * 生成资源编码
	 * @return
	 */
	private String getResourceCode(){
		// A 36-character random UUID string, used both as the returned code and as the stem of the
		// object name.
		return UUID.randomUUID().toString();
	}
	
	/**
	 * 获取文件名
	 * @param resourceCode
	 * @param suffix
	 * @return
	 */
	private String getFileName(String resourceCode, String suffix){
		// Example: a code with suffix "png" gives "<code>.png".
		return resourceCode + "." + suffix;
	}
	
	/**
	 * 获取bucket名称
	 * @param isPermission
	 * @return
	 */
	private String getBucketName(boolean isPermission){
		// Which bucket a permission flag maps to is decided by the OSS service.
		return ossService.getBucketName(isPermission);
	}
	
	/**
	 * 上传文件流到OSS中
	 * @param fileName
	 * @param bucketName
	 * @param inputStream
	 * @throws IOException
	 */
	private void uploadToOss(String fileName, String bucketName, InputStream inputStream) throws IOException {
		ObjectMetadata objectMeta = new ObjectMetadata();
		// The content length is read before the put consumes the stream, while available() still
		// equals the full buffered size.
		objectMeta.setContentLength(inputStream.available());
		//上传到OSS服务器
		ossService.putObjectResult(fileName, bucketName, inputStream, objectMeta);
	}
	
	/**
	 * 获取域名
	 * @return
	 */
	private String getDomain(boolean isPermission) {
		// Permission files get the private domain, all others the public one.
		return isPermission ? privateDomain : publicDomain;
	}
	
	/**
	 * 插入数据库
	 * @param fileName
	 * @param storePath
	 * @param originalName
	 * @param resourceCode
	 * @param suffix
	 * @param size
	 * @param currentUserId
	 * @param isPermission
	 */
	private void insertStaticResourceFile(String fileName, String storePath, String originalName, 
			String resourceCode, String suffix, int size,
			Long currentUserId, boolean isPermission) {
		// One timestamp serves as both create and update time, so a new row shows them equal.
		Date now = new Date();
		StaticResourceFileEntity entity = new StaticResourceFileEntity();
		entity.setStorePath(storePath);
		entity.setFileName(fileName);
		entity.setFileSize(size);
		entity.setFileType(suffix);
		entity.setOriginalName(originalName);
		entity.setResourceCode(resourceCode);
		entity.setCreator(currentUserId);
		entity.setCreateTime(now);
		entity.setUpdateUser(currentUserId);
		entity.setUpdateTime(now);
		// New rows start enabled and not deleted.
		entity.setDisabled(false);
		entity.setDeleted(false);
		entity.setPermission(isPermission);

		staticResourceFileDao.insert(entity);
	}
}

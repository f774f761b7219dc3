package com.wl.framework.resource.service;

import com.wl.framework.resource.bo.ResourceInfo;

import java.io.IOException;
import java.io.InputStream;

/**
 * 静态资源服务接口
 */
public interface IStaticResourceService
{
    /**
     * 上传静态资源文件,返回资源Code
     * @param originalName 文件名称
     * @param inputStream inputStream
     * @param isPermission <code>true</code>文件私有或权限访问<code>false</code>文件公共访问
     * @param currentUserId 上传用户ID
     * @return 静态资源Code
     * @throws IOException 文件读取或写入异常
     */
    public String upload(String originalName, InputStream inputStream, boolean isPermission, Long currentUserId) throws IOException;

    /**
     * 根据资源Code,获取资源信息
     * @param resourceCode 资源Code
     * @param currentUserId 操作用户ID
     * @return 资源信息
     */
    public ResourceInfo getResource(String resourceCode, Long currentUserId);

    /**
     * 给用户的资源权限
     * @param userId 用户ID
     * @param resourceCode 资源CODE
     * @param visitableNum 可访问次数
     * @param activeTime 有效时间(秒)
     */
    public void givePermission(Long userId, String resourceCode, int visitableNum, int activeTime);

    /**
     * 判断用户资源是否可读
     * @param userId 用户ID
     * @param resourceCode 资源CODE
     * @return <code>true</code>用户可读<code>false</code>用户不可读
     */
    public boolean isPermission(Long userId, String resourceCode);
}

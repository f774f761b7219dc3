package com.wl.framework.resource.service;

import com.wl.framework.resource.bo.ImageInfo;
import com.wl.framework.resource.exception.IllegalImageException;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

/**
 * 图片资源服务接口
 */
public interface IImageResourceService
{
    /**
     * 上传图片(原始图片),返回上传成功的图片的资源Code
     * @param originalName 文件原始名称
     * @param inputStream inputStream
     * @param isPermission <code>true</code>私有或权限访问<code>false</code>公共可读访问
     * @param currentUserId 上传用户ID
     * @return 上传成功的图片的资源Code
     * @throws IOException 文件读写异常
     * @throws IllegalImageException 上传文件非法抛出
     */
    public String upload(String originalName, InputStream inputStream, boolean isPermission, Long currentUserId) throws IOException, IllegalImageException;

    /**
     * 将第一次上传的(通过调用上传接口将原图上传至OSS)图片大小,按照给出的尺寸大小进行缩放
     * @param resourceCode 图片资源Code
     * @param width 目标缩略图片宽度
     * @param height 目标缩略图高度
     * @param currentUserId 当前用户ID
     */
    public void resize(String resourceCode, int width, int height, Long currentUserId);

    /**
     * 将第一次上传的(通过调用上传接口将原图上传至OSS)图片大小,按照给出的尺寸大小进行缩放
     * @param resourceCode 图片资源Code
     * @param widths 目标图片宽度
     * @param heights 目标图片高度
     * @param currentUserId 当前用户ID
     */
    public void resize(String resourceCode, int[] widths, int[] heights, Long currentUserId);

    /**
     * 根据资源Code,获取图片列表
     * @param resourceCode 资源Code
     * @param currentUserId 当前用户ID
     * @return 图片列表
     */
    public List<ImageInfo> getImageList(String resourceCode, Long currentUserId);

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

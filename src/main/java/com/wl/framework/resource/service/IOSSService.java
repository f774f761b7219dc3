package com.wl.framework.resource.service;

import com.aliyun.oss.HttpMethod;
import com.aliyun.oss.OSSClient;
import com.aliyun.oss.model.OSSObject;
import com.aliyun.oss.model.ObjectMetadata;
import com.aliyun.oss.model.PutObjectResult;

import java.io.InputStream;

/**
 * 阿里OSS操作 service
 */
public interface IOSSService
{
    /**
     * 获取oss client客户端
     * @return oss client
     */
    OSSClient getClient();

    /**
     * 根据key获取动态地址
     * @param key key
     * @param bucketName 桶名
     * @param method HttpMethod
     * @return 访问地址url
     */
    String getDynamicUrl(String key, String bucketName, HttpMethod method);

    /**
     * 获取签名url
     * @param encodeKey encodeKey
     * @param bucketName bucket名称
     * @param process url参数
     * @param method HttpMethod
     * @return 访问地址url
     */
    public String getDynamicUrl(final String encodeKey, final String bucketName, final String process, final HttpMethod method);

    /**
     * 根据key以及bucketName获取OSSObject
     * @return OSSObject
     */
    OSSObject getObject(String key, String bucketName);

    /**
     * 上传
     * @return PutObjectResult
     */
    PutObjectResult putObjectResult(String key, String bucketName, InputStream inputStream, ObjectMetadata meta);

    /**
     * 删除
     */
    void deleteObject(String key, String bucketName);

    /**
     * 获取指定Bucket的域名
     * @param bucketName bucket名字
     * @return  OSS提供的用来访问Bucket的域名，包括外网域名和VPC网络域名
     */
    String getBucketDomain(String bucketName);

    /**
     * 根据文件属性取得对应的桶名称
     * @param isPermission <code>true</code>私有桶<code>false</code>公共桶
     * @return 桶名称
     */
     String getBucketName(boolean isPermission);
}

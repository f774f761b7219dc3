/*
 * Wraps one lazily created OSS client and the configured bucket names for the resource services.
 * getClient builds the client on first use with double-checked locking, and every object operation
 * and URL-signing call goes through it, so the first call pays for construction. Signed URLs
 * expire a configured number of milliseconds after they are generated. getBucketName maps the
 * permission flag to the private or public bucket.
 */
package com.wl.framework.resource.service.impl;

import com.aliyun.oss.HttpMethod;
import com.aliyun.oss.OSSClient;
import com.aliyun.oss.model.GeneratePresignedUrlRequest;
import com.aliyun.oss.model.OSSObject;
import com.aliyun.oss.model.ObjectMetadata;
import com.aliyun.oss.model.PutObjectResult;
import com.wl.framework.resource.service.IOSSService;

import java.io.InputStream;
import java.net.URL;
import java.util.Date;

import org.apache.commons.lang.StringUtils;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

/**
 * 阿里OSS操作 service
 */
@Component("fwOssService")
public class OSSService implements IOSSService
{
    //阿里key及secret
    @Value("#{fwConfig['framework.resource.access.id']}")
    private String accessId;

    @Value("#{fwConfig['framework.resource.access.key.secret']}")
    private String accessKeySecret;

    /**
     * Added to the current time in milliseconds when URLs are signed, so it is a lifetime in
     * milliseconds.
     */
    @Value("#{fwConfig['framework.resource.expiration']}")
    private long expiration;

    //阿里云oss endpoint地址
    @Value("#{fwConfig['framework.resource.endpoint']}")
    private String endpoint;

    //公共bucket的名称
    @Value("#{fwConfig['framework.resource.public.bucket.name']}")
    private String publicBucketName;

    //私有bucket的名称
    @Value("#{fwConfig['framework.resource.private.bucket.name']}")
    private String privateBucketName;

    //oss客户端实体
    private volatile OSSClient ossClient = null;

    //同步锁对象
    private Object lock = new Object();

    /**
     * 获取oss客户端
     * @return oss client客户端
     */
    @Override
    public OSSClient getClient()
    {
        // The volatile field plus the second null check inside the lock mean only one client is
        // built and other threads never see a partly constructed one.
        if (ossClient == null)
        {
            synchronized (lock)
            {
                if (ossClient == null)
                {
                    // A blank endpoint falls back to the constructor that takes only the
                    // credentials.
                    if (StringUtils.isNotBlank(endpoint))
                    {
                        ossClient = new OSSClient(endpoint, accessId, accessKeySecret);
                    }
                    else
                    {
                        ossClient = new OSSClient(accessId, accessKeySecret);
                    }
                }
            }
        }

        return ossClient;
    }

    @Override
    public String getDynamicUrl(final String key, final String bucketName, final HttpMethod method)
    {
        // Passes no processing parameter, which the four-argument form then leaves unset on the
        // request.
        return getDynamicUrl(key, bucketName, null, method);
    }

    @Override
    public String getDynamicUrl(final String key, final String bucketName, final String process, final HttpMethod method)
    {
        GeneratePresignedUrlRequest generatePresignedUrlRequest = new GeneratePresignedUrlRequest(bucketName, key);
        generatePresignedUrlRequest.setMethod(method);
        // For example, an expiration of 3600000 makes the URL valid for one hour from now.
        Date expirationDate = new Date(new Date().getTime() + expiration);
        generatePresignedUrlRequest.setExpiration(expirationDate);
        if(process != null)
        {
            generatePresignedUrlRequest.setProcess(process);
        }
        URL url = getClient().generatePresignedUrl(generatePresignedUrlRequest);
        // Returns an empty string rather than null when the SDK gives no URL.
        return url != null ? url.toString() : "";
    }

    @Override
    public OSSObject getObject(final String key, final String bucketName)
    {
        // The SDK takes the bucket first and the key second, the reverse of this interface's
        // order; put and delete swap the arguments the same way.
        return getClient().getObject(bucketName, key);
    }

    @Override
    public PutObjectResult putObjectResult(final String key, final String bucketName, final InputStream inputStream, final ObjectMetadata meta)
    {
        return getClient().putObject(bucketName, key, inputStream, meta);
    }

    @Override
    public void deleteObject(final String key, final String bucketName)
    {
        getClient().deleteObject(bucketName, key);
    }

    @Override
    public String getBucketDomain(String bucketName)
    {
        // Always throws, so callers cannot get a bucket domain from this service.
        throw new UnsupportedOperationException("oss 2.4.0 not support OSSUtils makeBukcetEndpoint method");
    }

    @Override
    public String getBucketName(boolean isPermission)
    {
        // Must stay in step with ImageResourceService.getDomain, which picks the private domain
        // for the same true flag.
        return isPermission ? privateBucketName : publicBucketName;
    }
}

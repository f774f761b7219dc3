/*
 * Stores uploaded images in OSS and records each one and its scaled variants in two tables, then
 * hands out their URLs and per-user visit permissions. upload buffers the stream in memory, probes
 * its format and size with ImageIO, rewinds, and uploads it under a fresh UUID to the private or
 * public bucket. It then writes one static resource row plus one original-size thumbnail row.
 * resize adds thumbnail rows whose paths are the original path plus an OSS image processing query,
 * so no scaled file is stored. getImageList turns those rows into URLs, and givePermission and
 * isPermission grant and spend visit counts through the permission DAO.
 */
package com.wl.framework.resource.service.impl;

import com.aliyun.oss.model.ObjectMetadata;
import com.wl.framework.resource.bo.ImageInfo;
import com.wl.framework.resource.dao.IResourcePermissionDao;
import com.wl.framework.resource.dao.StaticResourceFileDao;
import com.wl.framework.resource.dao.ThumbnailResourceFileDao;
import com.wl.framework.resource.entity.StaticResourceFileEntity;
import com.wl.framework.resource.entity.ThumbnailResourceFileEntity;
import com.wl.framework.resource.exception.IllegalImageException;
import com.wl.framework.resource.service.IImageResourceService;
import com.wl.framework.resource.service.IOSSService;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

import javax.annotation.Resource;
import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.stream.ImageInputStream;

import org.apache.commons.lang.BooleanUtils;
import org.apache.commons.lang.StringUtils;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

/**
 * 图片资源服务
 */
@Component("fwImageResourceService")
public class ImageResourceService implements IImageResourceService
{
    //resource domain
    @Value("#{fwConfig['framework.resource.domain']}")
    private String publicDomain;

    /**
     * Host prefix of private image store paths; getImageList replaces it with the permission
     * domain so the URLs of private images point at that domain instead.
     */
    @Value("#{fwConfig['framework.resource.private.domain']}")
    private String privateDomain;

    //permission domain
    @Value("#{fwConfig['framework.resource.permission.domain']}")
    private String permissionDomain;

    //oss service
    @Resource(name = "fwOssService")
    private IOSSService ossService;

    //static resource file dao
    @Resource(name = "fwStaticResourceFileDao")
    private StaticResourceFileDao staticResourceFileDao;

    //thumbnail resource file dao
    @Resource(name = "fwThumbnailResourceFileDao")
    private ThumbnailResourceFileDao thumbnailResourceFileDao;

    //resource permission dao
    @Resource(name = "fwResourcePermissionDao")
    private IResourcePermissionDao resourcePermissionDao;

    @Override
    public String upload(String originalName, InputStream inputStream, boolean isPermission, Long currentUserId) throws IOException, IllegalImageException
    {
        // Buffering into a byte array lets the stream be rewound after ImageIO reads the header
        // and makes available() report the whole size; the caller's stream is read to its end here
        // and is not closed.
        if (!(inputStream instanceof ByteArrayInputStream))
        {
            inputStream = toByteArrayInputStream(inputStream);
        }
        // ByteArrayInputStream ignores the read limit; mark fixes the start position that
        // getImageInf resets to, so the upload can read the bytes again.
        inputStream.mark(Integer.MAX_VALUE);

        // Throws IllegalImageException before anything is stored when no decoder accepts the
        // bytes.
        ImageInf imageInf = getImageInf(inputStream);
        String resourceCode = getResourceCode();
        // A format other than jpeg, gif, png or bmp fails here with IllegalArgumentException, also
        // before the upload.
        String fileName = getFileName(resourceCode, imageInf.getFormat());
        String bucketName = getBucketName(isPermission);
        // Relies on getImageInf having reset the stream; available() then gives the full byte
        // count used as the content length.
        uploadToOss(fileName, bucketName, inputStream, imageInf.getFormat());
        String domain = getDomain(isPermission);
        // For example, a private PNG upload gives privateDomain/uuid.png, the path that resize
        // later extends and getImageList rewrites.
        String storePath = domain + "/" + fileName;
        insertStaticResourceFile(fileName, storePath, originalName, resourceCode, imageInf, currentUserId, isPermission);
        // The original itself is stored as a thumbnail row flagged as original size, so
        // getImageList returns it together with the scaled variants.
        insertThumnailResourceFile(storePath, resourceCode, true, imageInf.getWidth(), imageInf.getHeight(), currentUserId);
        return resourceCode;
    }

    @Override
    public void resize(String resourceCode, int width, int height, Long currentUserId)
    {
        // Path, width and height come from the stored original, so resizing works only after
        // upload has recorded this resource code.
        StaticResourceFileEntity staticResourceFileEntity = staticResourceFileDao.queryByResourceCode(resourceCode);
        String originalStorePath = staticResourceFileEntity.getStorePath();
        int originalWidth = staticResourceFileEntity.getWidth();
        int originalHeight = staticResourceFileEntity.getHeight();
        resize(originalStorePath, resourceCode, originalWidth, originalHeight, width, height, currentUserId);
    }

    @Override
    public void resize(String resourceCode, int[] widths, int[] heights, Long currentUserId)
    {
        // Checked before any lookup, so a length mismatch writes no rows; each width pairs with
        // the height at the same index, giving one thumbnail row per pair.
        if (widths.length != heights.length)
        {
            throw new IllegalArgumentException("widths length must equal to heights");
        }

        StaticResourceFileEntity staticResourceFileEntity = staticResourceFileDao.queryByResourceCode(resourceCode);
        String originalStorePath = staticResourceFileEntity.getStorePath();
        int originalWidth = staticResourceFileEntity.getWidth();
        int originalHeight = staticResourceFileEntity.getHeight();

        for (int i = 0; i < widths.length; i++)
        {
            resize(originalStorePath, resourceCode, originalWidth, originalHeight, widths[i], heights[i], currentUserId);
        }
    }

    @Override
    public List<ImageInfo> getImageList(String resourceCode, Long currentUserId)
    {
        StaticResourceFileEntity staticResourceFileEntity = staticResourceFileDao.queryByResourceCode(resourceCode);
        List<ThumbnailResourceFileEntity> thumbnailResourceFileEntityList = thumbnailResourceFileDao.selectByResourceCode(resourceCode);
        List<ImageInfo> imageInfoList = new ArrayList<>();
        // One ImageInfo per thumbnail row, in the order the DAO returns them, including the
        // original-size row written by upload.
        for (ThumbnailResourceFileEntity thumbnailResourceFileEntity : thumbnailResourceFileEntityList)
        {
            ImageInfo imageInfo = new ImageInfo();
            imageInfo.setResourceCode(thumbnailResourceFileEntity.getResourceCode());
            // BooleanUtils.isTrue treats a null permission flag as public.
            if (BooleanUtils.isTrue(staticResourceFileEntity.getPermission()))
            {
                String storePath = thumbnailResourceFileEntity.getStorePath();
                //把私有域名替换成权限访问域名
                storePath = StringUtils.replace(storePath, privateDomain, permissionDomain + "/fw/image");
                // The rewritten URL keeps the file name and any processing query, with /fw/image
                // inserted after the permission domain.
                imageInfo.setUrl(storePath);
            }
            else
            {
                imageInfo.setUrl(thumbnailResourceFileEntity.getStorePath());
            }
            imageInfo.setIsOriginalSize(thumbnailResourceFileEntity.getIsOriginalSize());
            imageInfo.setWidth(thumbnailResourceFileEntity.getWidth());
            imageInfo.setHeight(thumbnailResourceFileEntity.getHeight());
            imageInfoList.add(imageInfo);
        }

        return imageInfoList;
    }

    @Override
    public void givePermission(Long userId, String resourceCode, int visitableNum, int activeTime)
    {
        resourcePermissionDao.setVisitableNum(userId, resourceCode, visitableNum, activeTime);
    }

    @Override
    public boolean isPermission(Long userId, String resourceCode)
    {
        // Each true answer spends one visit: after givePermission(user, code, 3, 60), the first
        // three calls within 60 seconds return true and later calls return false.
        int visitableNum = resourcePermissionDao.getVisitableNum(userId, resourceCode);
        if (visitableNum > 0)
        {
            resourcePermissionDao.decrVisitableNum(userId, resourceCode);
            return true;
        }

        return false;
    }

    //InputStream to ByteArrayInputStream
    private ByteArrayInputStream toByteArrayInputStream(InputStream inputStream) throws IOException
    {
        // Copies byte by byte until read returns -1, so the whole upload is held in memory.
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        int temp;
        while((temp = inputStream.read()) != -1)
        {
            outputStream.write(temp);
        }

        return new ByteArrayInputStream(outputStream.toByteArray());
    }


    //等比缩放图片,使其限定在目标宽高之内
    private void resize(String originalStorePath, String resourceCode, int originalWidth, int originalHeight, int toWidth, int toHeight, Long currentUserId)
    {
        // Comparing the two ratios picks the side that must shrink more; for example, 1000x500
        // into 200x200 gives 5.0 against 2.5, so the width becomes 200 and the height 200*500/1000
        // = 100.
        float widthProportion = (float)originalWidth / toWidth;
        float heightProportion = (float)originalHeight / toHeight;
        int realThumbnailWidth = 0;
        int realThumbnailHeight = 0;
        if (widthProportion > heightProportion)
        {
            realThumbnailWidth = toWidth;
            // Integer division truncates, so the derived side is rounded down.
            realThumbnailHeight = toWidth * originalHeight / originalWidth;
        }
        else
        {
            realThumbnailHeight = toHeight;
            realThumbnailWidth = originalWidth * toHeight / originalHeight;
        }

        // The path keeps the requested box, not the computed size, and asks OSS to fit the image
        // inside it, e.g. path?x-oss-process=image/resize,m_lfit,w_200,h_200; the # pattern keeps
        // the numbers free of grouping separators.
        String storePath = MessageFormat.format("{0}?x-oss-process=image/resize,m_lfit,w_{1,number,#},h_{2,number,#}", originalStorePath, toWidth, toHeight);
        // Only the computed size is recorded with the row; no file is uploaded for the variant.
        insertThumnailResourceFile(storePath, resourceCode, false, realThumbnailWidth, realThumbnailHeight, currentUserId);
    }

    //根据是否可读取图片属性来获取对应的桶名称
    private String getBucketName(boolean isPermission)
    {
        return ossService.getBucketName(isPermission);
    }

    //根据图片可读属性来获取对应的桶域名
    private String getDomain(boolean isPermission)
    {
        // Must agree with getBucketName for the same flag, since the store path built from this
        // domain names the object uploaded to that bucket.
        return isPermission ? privateDomain : publicDomain;
    }

    private String getResourceCode()
    {
        // A random UUID serves as both the resource code and the stem of the object name.
        return UUID.randomUUID().toString();
    }

    private String getFileName(String resourceCode, String format)
    {
        String suffix = getSuffix(format);
        return resourceCode + "." + suffix;
    }

    //将文件上传到OSS云存储
    private void uploadToOss(String fileName, String bucketName, InputStream inputStream, String format) throws IOException
    {
        ObjectMetadata objectMeta = new ObjectMetadata();
        // Equals the full image size only because getImageInf reset the stream to its start.
        objectMeta.setContentLength(inputStream.available());
        String contentType = getContentType(format);
        objectMeta.setContentType(contentType);
        ossService.putObjectResult(fileName, bucketName, inputStream, objectMeta);
    }

    //插入静态资源文件信息
    private void insertStaticResourceFile(String fileName, String storePath, String originalName, String resourceCode, ImageInf imageInf,
            Long currentUserId, boolean isPermission)
    {
        Date now = new Date();
        StaticResourceFileEntity entity = new StaticResourceFileEntity();
        entity.setStorePath(storePath);
        entity.setFileName(fileName);
        entity.setFileSize(imageInf.getSize());
        entity.setFileType(imageInf.getFormat());
        entity.setWidth(imageInf.getWidth());
        entity.setHeight(imageInf.getHeight());
        entity.setOriginalName(originalName);
        entity.setResourceCode(resourceCode);
        entity.setCreator(currentUserId);
        entity.setCreateTime(now);
        entity.setUpdateUser(currentUserId);
        entity.setUpdateTime(now);
        entity.setDisabled(false);
        entity.setDeleted(false);
        entity.setPermission(isPermission);
        staticResourceFileDao.insert(entity);
    }

    //插入缩略图信息
    private void insertThumnailResourceFile(String storePath, String resourceCode, boolean isOrgSize, int width, int height, Long currentUserId)
    {
        Date now = new Date();
        ThumbnailResourceFileEntity entity = new ThumbnailResourceFileEntity();
        entity.setResourceCode(resourceCode);
        entity.setWidth(width);
        entity.setHeight(height);
        entity.setStorePath(storePath);
        entity.setIsOriginalSize(isOrgSize);
        entity.setCreator(currentUserId);
        entity.setCreateTime(now);
        entity.setUpdateUser(currentUserId);
        entity.setUpdateTime(now);
        entity.setDeleted(false);
        entity.setDisabled(false);
        thumbnailResourceFileDao.insert(entity);
    }

    private String getSuffix(String format)
    {
        // ImageIO format names are compared ignoring case; jpeg maps to the jpg extension and the
        // other three keep their own name.
        if ("jpeg".equalsIgnoreCase(format))
        {
            return "jpg";
        }

        if ("gif".equalsIgnoreCase(format))
        {
            return "gif";
        }

        if ("png".equalsIgnoreCase(format))
        {
            return "png";
        }

        if ("bmp".equalsIgnoreCase(format))
        {
            return "bmp";
        }

        throw new IllegalArgumentException("format: " + format + " must be jpeg, gif, png, bmp");
    }

    private String getContentType(String format)
    {
        // Accepts the same four formats as getSuffix, so any format that passed getFileName also
        // gets a content type here.
        if ("jpeg".equalsIgnoreCase(format))
        {
            return "image/jpeg";
        }

        if ("gif".equalsIgnoreCase(format))
        {
            return "image/gif";
        }

        if ("png".equalsIgnoreCase(format))
        {
            return "image/x-png";
        }

        if ("bmp".equalsIgnoreCase(format))
        {
            return "image/bmp";
        }

        throw new IllegalArgumentException("format: " + format + " must be jpeg, gif, png, bmp");
    }

    private ImageInf getImageInf(InputStream inputStream) throws IOException, IllegalImageException
    {
        // Read before ImageIO consumes anything, so it is the whole remaining byte count of the
        // buffered stream.
        int size = inputStream.available();
        //将输入流包装成ImageInputStream
        ImageInputStream iis = ImageIO.createImageInputStream(inputStream);
        // 获取可读取该流的图片解码器
        Iterator<ImageReader> imageReaderIterator = ImageIO.getImageReaders(iis);

        // Only the first reader ImageIO offers is used; width and height come from image index 0,
        // which is the first frame for multi-image formats such as GIF.
        if (imageReaderIterator.hasNext())
        {
            ImageInf imageInf = new ImageInf();
            imageInf.setSize(size);
            ImageReader imageReader = imageReaderIterator.next();
            imageReader.setInput(iis);
            imageInf.setFormat(imageReader.getFormatName());
            imageInf.setWidth(imageReader.getWidth(0));
            imageInf.setHeight(imageReader.getHeight(0));
            imageReader.dispose();
            iis.close();
            // Rewinds to the mark set in upload so the OSS upload sends the image from its first
            // byte.
            inputStream.reset();
            return imageInf;
        }

        // The wrapper is closed before the exception, as it is on the success path.
        iis.close();
        throw new IllegalImageException("the file is illegal image");
    }

    /**
     * Holds the format name, first-image pixel size and byte count probed by getImageInf, which
     * upload carries into the stored rows.
     */
    class ImageInf
    {
        private String format;
        private int width;
        private int height;
        private int size;

        public String getFormat()
        {
            return format;
        }

        public void setFormat(String format)
        {
            this.format = format;
        }

        public int getWidth()
        {
            return width;
        }

        public void setWidth(int width)
        {
            this.width = width;
        }

        public int getHeight()
        {
            return height;
        }

        public void setHeight(int height)
        {
            this.height = height;
        }

        public int getSize()
        {
            return size;
        }

        public void setSize(int size)
        {
            this.size = size;
        }
    }
}

/*
 * Exercises the static-file, image and object-store services end to end against local endpoints.
 * Uploads go through the resource services, which return a resource code. The test then reads each
 * record back three ways: through the service, straight from the static_resource_file table
 * through the base class's dataSource, and from the store through ossService. Public resources
 * resolve to the store address on port 7070 with the bucket in the path, and private ones resolve
 * to the application on port 8080. Several uploads feed streams split in two, so a read can return
 * fewer bytes than the whole content.
 */
package com.wl.framework.resource;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.aliyun.oss.HttpMethod;
import com.aliyun.oss.OSSException;
import com.aliyun.oss.model.OSSObject;
import com.aliyun.oss.model.ObjectMetadata;
import com.wl.framework.FrameworkTestBase;
import com.wl.framework.resource.bo.ImageInfo;
import com.wl.framework.resource.bo.ResourceInfo;
import com.wl.framework.resource.exception.IllegalImageException;
import com.wl.framework.resource.service.IImageResourceService;
import com.wl.framework.resource.service.IOSSService;
import com.wl.framework.resource.service.IStaticResourceService;

import java.awt.image.BufferedImage;
import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.SequenceInputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

import javax.annotation.Resource;
import javax.imageio.ImageIO;

import org.apache.commons.io.IOUtils;
import org.junit.Test;
import org.springframework.jdbc.core.JdbcTemplate;

public class ResourceServiceTest extends FrameworkTestBase {

    /**
     * The three services are injected by bean name, so these names must match the framework's bean
     * definitions.
     */
    @Resource(name = "fwStaticResourceService")
    private IStaticResourceService staticResourceService;

    @Resource(name = "fwImageResourceService")
    private IImageResourceService imageResourceService;

    @Resource(name = "fwOssService")
    private IOSSService ossService;

    @Test
    public void aFileIsStoredInItsBucketAndRecorded() throws Exception {
        // A random suffix makes the content differ on every run, so the byte comparison cannot
        // pass on an object left from an earlier run.
        byte[] bytes = ("report " + UUID.randomUUID()).getBytes("UTF-8");
        // false marks the file public; the returned code is also the object key, followed by the
        // extension of the original name.
        String code = staticResourceService.upload("report.txt", new ByteArrayInputStream(bytes), false, 1L);
        ResourceInfo info = staticResourceService.getResource(code, 1L);
        assertEquals("report.txt", info.getOriginalName());
        // A public file is served straight from the store: its address, bucket fw-public, then
        // code and extension.
        assertEquals("http://127.0.0.1:7070/fw-public/" + code + ".txt", info.getUrl());
        // Downloading from that URL with no client shows the object is publicly readable and holds
        // exactly the uploaded bytes.
        assertArrayEquals(bytes, IOUtils.toByteArray(new URL(info.getUrl())));

        // a stream that arrives in parts, as a network stream does
        String privateCode = staticResourceService.upload("secret.txt", new SequenceInputStream(
                new ByteArrayInputStream(bytes, 0, 3), new ByteArrayInputStream(bytes, 3, bytes.length - 3)), true, 1L);
        // A private file's URL points to the application on port 8080 rather than to the store.
        assertEquals("http://127.0.0.1:8080/fw/file/" + privateCode + ".txt", staticResourceService.getResource(privateCode, 1L).getUrl());
        // The private object is checked through the store client, under the same key scheme in
        // bucket fw-private.
        try (OSSObject object = ossService.getObject(privateCode + ".txt", "fw-private")) {
            assertArrayEquals(bytes, IOUtils.toByteArray(object.getObjectContent()));
        }
        // An unknown code yields null rather than an exception.
        assertNull(staticResourceService.getResource("no-such-code", 1L));
    }

    @Test
    public void anImageIsRecordedWithItsFormatSizeAndThumbnails() throws Exception {
        // The name has no extension, so the stored file_type must come from the image content;
        // each ImageIO format name must come back in lower case.
        for (String format : Arrays.asList("jpeg", "gif", "png", "bmp")) {
            String code = imageResourceService.upload("photo", image(format, 400, 200), false, 1L);
            assertEquals(format, new JdbcTemplate(dataSource).queryForObject(
                    "SELECT LOWER(file_type) FROM static_resource_file WHERE resource_code = ?", String.class, code));
        }
        // a buffered stream whose source arrives in parts, as a network stream does
        byte[] png = IOUtils.toByteArray(image("png", 400, 200));
        // Splitting the source after 100 bytes makes the first read return fewer bytes than the
        // whole image.
        String code = imageResourceService.upload("photo.png", new BufferedInputStream(new SequenceInputStream(
                new ByteArrayInputStream(png, 0, 100), new ByteArrayInputStream(png, 100, png.length - 100))), false, 1L);
        // The recorded size must be the full PNG length even though the bytes arrived in two
        // parts.
        assertEquals(Integer.valueOf(png.length), new JdbcTemplate(dataSource).queryForObject(
                "SELECT file_size FROM static_resource_file WHERE resource_code = ?", Integer.class, code));
        // A 100x100 box on a 400x200 image keeps the aspect ratio: the width limits, giving
        // 100x50.
        imageResourceService.resize(code, 100, 100, 1L);
        // Widths and heights pair by index: 50x50 gives 50x25, and 300x30 gives 60x30, since
        // height 30 is 200 scaled by 0.15 and 400 scaled by 0.15 is 60.
        imageResourceService.resize(code, new int[] {50, 300}, new int[] {50, 30}, 1L);
        List<String> images = new ArrayList<>();
        for (ImageInfo image : imageResourceService.getImageList(code, 1L)) {
            images.add(image.getIsOriginalSize() + " " + image.getWidth() + "x" + image.getHeight() + " " + image.getUrl());
        }
        String url = "http://127.0.0.1:7070/fw-public/" + code + ".png";
        // The original comes first, then the thumbnails in the order they were made; each
        // thumbnail URL carries the requested box, not the resulting size, as an m_lfit resize for
        // the store to apply.
        assertEquals(Arrays.asList("true 400x200 " + url,
                "false 100x50 " + url + "?x-oss-process=image/resize,m_lfit,w_100,h_100",
                "false 50x25 " + url + "?x-oss-process=image/resize,m_lfit,w_50,h_50",
                "false 60x30 " + url + "?x-oss-process=image/resize,m_lfit,w_300,h_30"), images);
        try (OSSObject object = ossService.getObject(code + ".png", "fw-public")) {
            // The stored content type for PNG is image/x-png, and the stored bytes equal the
            // uploaded ones.
            assertEquals("image/x-png", object.getObjectMetadata().getContentType());
            assertArrayEquals(png, IOUtils.toByteArray(object.getObjectContent()));
        }

        // A private image's URL goes through the application's image path instead of the store.
        String privateCode = imageResourceService.upload("photo.png", image("png", 10, 10), true, 1L);
        assertEquals("http://127.0.0.1:8080/fw/image/" + privateCode + ".png",
                imageResourceService.getImageList(privateCode, 1L).get(0).getUrl());
    }

    @Test
    public void aFileThatIsNotAnImageOrMismatchedSizesAreRefused() throws Exception {
        try {
            // Content that is not an image must be refused with IllegalImageException.
            imageResourceService.upload("notes.txt", new ByteArrayInputStream("not an image".getBytes("UTF-8")), false, 1L);
            fail("a text file was taken as an image");
        } catch (IllegalImageException expected) {
        }
        String code = imageResourceService.upload("photo.png", image("png", 40, 20), false, 1L);
        try {
            // Two widths but one height must be rejected with IllegalArgumentException.
            imageResourceService.resize(code, new int[] {10, 20}, new int[] {10}, 1L);
            fail("mismatched widths and heights");
        } catch (IllegalArgumentException expected) {
        }
        // The rejected call must leave no thumbnail behind, so the list holds only the original.
        assertEquals(1, imageResourceService.getImageList(code, 1L).size());
    }

    @Test
    public void eachPermissionCheckUsesOneVisit() {
        // A random code keeps this grant apart from any grant left by earlier runs.
        String code = UUID.randomUUID().toString();
        // User 2 is granted two visits; each isPermission call for that user and code uses one.
        staticResourceService.givePermission(2L, code, 2, 60);
        assertTrue(staticResourceService.isPermission(2L, code));
        assertTrue(staticResourceService.isPermission(2L, code));
        // The third check finds no visits left, and user 3 was never granted any.
        assertFalse(staticResourceService.isPermission(2L, code));
        assertFalse(staticResourceService.isPermission(3L, code));

        // The image service keeps its own grants in the same way, here with a single visit.
        imageResourceService.givePermission(2L, code + "-image", 1, 60);
        assertTrue(imageResourceService.isPermission(2L, code + "-image"));
        assertFalse(imageResourceService.isPermission(2L, code + "-image"));
    }

    @Test
    public void theOssServicePutsGetsSignsAndDeletesObjects() throws Exception {
        // A random key keeps the test from touching objects written by other runs.
        String key = UUID.randomUUID() + ".txt";
        byte[] bytes = "oss object".getBytes("UTF-8");
        ObjectMetadata meta = new ObjectMetadata();
        meta.setContentLength(bytes.length);
        meta.setContentType("text/plain");
        // Length and content type are set in the metadata so the store records them; the content
        // type is read back below.
        ossService.putObjectResult(key, "fw-private", new ByteArrayInputStream(bytes), meta);
        try (OSSObject object = ossService.getObject(key, "fw-private")) {
            assertArrayEquals(bytes, IOUtils.toByteArray(object.getObjectContent()));
            assertEquals("text/plain", object.getObjectMetadata().getContentType());
        }
        // A signed GET URL names the store, bucket and key and carries a Signature parameter;
        // fetching it with no client shows the store accepts the signature for a private object.
        String signed = ossService.getDynamicUrl(key, "fw-private", HttpMethod.GET);
        assertTrue(signed, signed.startsWith("http://127.0.0.1:7070/fw-private/" + key + "?"));
        assertTrue(signed, signed.contains("Signature="));
        assertArrayEquals(bytes, IOUtils.toByteArray(new URL(signed)));
        // The processing instruction is URL-encoded into x-oss-process, so the slash and comma
        // appear as %2F and %2C.
        String processed = ossService.getDynamicUrl(key, "fw-private", "image/resize,w_10", HttpMethod.GET);
        assertTrue(processed, processed.contains("x-oss-process=image%2Fresize%2Cw_10"));

        // After deletion the store answers with the NoSuchKey error code rather than an empty
        // object.
        ossService.deleteObject(key, "fw-private");
        try {
            ossService.getObject(key, "fw-private");
            fail("a deleted object was found");
        } catch (OSSException e) {
            assertEquals("NoSuchKey", e.getErrorCode());
        }
    }

    /**
     * Encodes a blank RGB image of the given size in the given ImageIO format and returns it as an
     * in-memory stream, so each upload sees real image bytes of known dimensions.
     */
    private static InputStream image(String format, int width, int height) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), format, out);
        return new ByteArrayInputStream(out.toByteArray());
    }
}

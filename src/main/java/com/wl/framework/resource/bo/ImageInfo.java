/*
 * Describes one image resource by code and URL, with an original-size flag and a width and height.
 * Because the fields are boxed types, an unset flag or size reads as null, not false or zero.
 */
package com.wl.framework.resource.bo;

/**
 * 图片信息
 */
public class ImageInfo {

    private String resourceCode;
    private String url;
    /**
     * This is Boolean rather than boolean, so its getter is named getIsOriginalSize and a missing
     * value stays null.
     */
    private Boolean isOriginalSize;
    private Integer width;
    private Integer height;

    public String getResourceCode() {
        return resourceCode;
    }

    public void setResourceCode(String resourceCode) {
        this.resourceCode = resourceCode;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public Boolean getIsOriginalSize() {
        return isOriginalSize;
    }

    public void setIsOriginalSize(Boolean isOriginalSize) {
        this.isOriginalSize = isOriginalSize;
    }

    public Integer getWidth() {
        return width;
    }

    public void setWidth(Integer width) {
        this.width = width;
    }

    public Integer getHeight() {
        return height;
    }

    public void setHeight(Integer height) {
        this.height = height;
    }
}

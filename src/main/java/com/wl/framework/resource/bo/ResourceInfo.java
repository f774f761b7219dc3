/*
 * Pairs a resource code with the file's original name and its URL as a plain bean without checks.
 * It holds the three text values a caller needs to list or link a stored file.
 */
package com.wl.framework.resource.bo;

/**
 * 资源信息
 */
public class ResourceInfo {

    private String resourceCode;
    private String originalName;
    private String url;

    public String getResourceCode() {
        return resourceCode;
    }

    public void setResourceCode(String resourceCode) {
        this.resourceCode = resourceCode;
    }

    public String getOriginalName() {
        return originalName;
    }

    public void setOriginalName(String originalName) {
        this.originalName = originalName;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}

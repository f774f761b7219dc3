/*
 * Describes one stored file: its resource code, original and stored names, type, size, width and
 * height, store path, a permission flag, creator and updater with their times, and disabled and
 * deleted flags. It is a plain bean with no logic, so every value, the flags included, stays null
 * until set.
 */
package com.wl.framework.resource.entity;

import java.util.Date;

/**
 * 静态资源文件信息
 */
public class StaticResourceFileEntity {

    private Long id;
    private String resourceCode;
    private String originalName;
    private String fileName;
    private String fileType;
    /**
     * fileSize is an Integer, so it can hold sizes only up to Integer.MAX_VALUE, 2147483647.
     */
    private Integer fileSize;
    /**
     * width and height are nullable Integers and can be left null for a file that has no pixel
     * size.
     */
    private Integer width;
    private Integer height;
    private String storePath;
    /**
     * The three flags are Boolean objects, so code that tests one directly in a condition must
     * check it for null first, or unboxing throws NullPointerException.
     */
    private Boolean permission;
    /**
     * creator and updateUser are user ids paired with createTime and updateTime. Nothing in this
     * class sets the times.
     */
    private Long creator;
    private Date createTime;
    private Long updateUser;
    private Date updateTime;
    /**
     * disabled and deleted are two separate flags, and each one can be set without the other.
     */
    private Boolean disabled;
    private Boolean deleted;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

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

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getFileType() {
        return fileType;
    }

    public void setFileType(String fileType) {
        this.fileType = fileType;
    }

    public Integer getFileSize() {
        return fileSize;
    }

    public void setFileSize(Integer fileSize) {
        this.fileSize = fileSize;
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

    public String getStorePath() {
        return storePath;
    }

    public void setStorePath(String storePath) {
        this.storePath = storePath;
    }

    public Boolean getPermission() {
        return permission;
    }

    public void setPermission(Boolean permission) {
        this.permission = permission;
    }

    public Long getCreator() {
        return creator;
    }

    public void setCreator(Long creator) {
        this.creator = creator;
    }

    public Date getCreateTime() {
        return createTime;
    }

    public void setCreateTime(Date createTime) {
        this.createTime = createTime;
    }

    public Long getUpdateUser() {
        return updateUser;
    }

    public void setUpdateUser(Long updateUser) {
        this.updateUser = updateUser;
    }

    public Date getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(Date updateTime) {
        this.updateTime = updateTime;
    }

    public Boolean getDisabled() {
        return disabled;
    }

    public void setDisabled(Boolean disabled) {
        this.disabled = disabled;
    }

    public Boolean getDeleted() {
        return deleted;
    }

    public void setDeleted(Boolean deleted) {
        this.deleted = deleted;
    }
}

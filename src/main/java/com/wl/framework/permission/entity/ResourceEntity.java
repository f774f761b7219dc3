/*
 * Describes one resource node together with the audit metadata of whoever created or changed it.
 * Resources form a tree through parentId and belong to an app through appId. ResourceConverter
 * fills appCode, creator, updater, ip, coordinates, owner organisation and synchronousId from a
 * CommParamsVo. Nothing here validates values or keeps any two fields in step.
 */
package com.wl.framework.permission.entity;

/**
 * 资源
 */
public class ResourceEntity {

    /**
     * ResourceConverter does not set this, so a freshly built entity has a null id.
     */
    private Long id;
    /**
     * This is the parent link for the tree; ResourceConverter fills it from its parentResourceId
     * argument. A null parent is accepted without any check here.
     */
    private Long parentId;
    private String resourceName;
    /**
     * resourceType and defineType are separate Integer codes with no enum behind them here, so any
     * value, null included, is stored.
     */
    private Integer resourceType;
    private Integer defineType;
    private Long appId;
    private String path;
    /**
     * sequence is a boxed Integer, so a comparator that unboxes it to sort siblings throws
     * NullPointerException on entries where it was never set.
     */
    private Integer sequence;
    /**
     * appCode comes from CommParamsVo while appId comes from a converter argument. Nothing here
     * checks that they name the same app.
     */
    private String appCode;
    private Long creator;
    private Long updateUser;
    private String updateUsername;
    private String ip;
    /**
     * Longitude and latitude are nullable Double wrappers, stored as given with no range enforced.
     */
    private Double operatorLongitude;
    private Double operatorLatitude;
    private Long ownerOrgId;
    private String ownerOrgName;
    private String synchronousId;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getParentId() {
        return parentId;
    }

    public void setParentId(Long parentId) {
        this.parentId = parentId;
    }

    public String getResourceName() {
        return resourceName;
    }

    public void setResourceName(String resourceName) {
        this.resourceName = resourceName;
    }

    public Integer getResourceType() {
        return resourceType;
    }

    public void setResourceType(Integer resourceType) {
        this.resourceType = resourceType;
    }

    public Integer getDefineType() {
        return defineType;
    }

    public void setDefineType(Integer defineType) {
        this.defineType = defineType;
    }

    public Long getAppId() {
        return appId;
    }

    public void setAppId(Long appId) {
        this.appId = appId;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public Integer getSequence() {
        return sequence;
    }

    public void setSequence(Integer sequence) {
        this.sequence = sequence;
    }

    public String getAppCode() {
        return appCode;
    }

    public void setAppCode(String appCode) {
        this.appCode = appCode;
    }

    public Long getCreator() {
        return creator;
    }

    public void setCreator(Long creator) {
        this.creator = creator;
    }

    public Long getUpdateUser() {
        return updateUser;
    }

    public void setUpdateUser(Long updateUser) {
        this.updateUser = updateUser;
    }

    public String getUpdateUsername() {
        return updateUsername;
    }

    public void setUpdateUsername(String updateUsername) {
        this.updateUsername = updateUsername;
    }

    public String getIp() {
        return ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public Double getOperatorLongitude() {
        return operatorLongitude;
    }

    public void setOperatorLongitude(Double operatorLongitude) {
        this.operatorLongitude = operatorLongitude;
    }

    public Double getOperatorLatitude() {
        return operatorLatitude;
    }

    public void setOperatorLatitude(Double operatorLatitude) {
        this.operatorLatitude = operatorLatitude;
    }

    public Long getOwnerOrgId() {
        return ownerOrgId;
    }

    public void setOwnerOrgId(Long ownerOrgId) {
        this.ownerOrgId = ownerOrgId;
    }

    public String getOwnerOrgName() {
        return ownerOrgName;
    }

    public void setOwnerOrgName(String ownerOrgName) {
        this.ownerOrgName = ownerOrgName;
    }

    public String getSynchronousId() {
        return synchronousId;
    }

    public void setSynchronousId(String synchronousId) {
        this.synchronousId = synchronousId;
    }
}

/*
 * Carries shared request values as a plain bean: the calling app, the acting user's id and name,
 * the client IP and position, the owning organisation and a synchronisation id. Nothing here fills
 * or checks them, so each stays null until its setter is called.
 */
package com.wl.framework.permission.vo;

/**
 * 公共参数
 */
public class CommParamsVo {

    private String appCode;
    /**
     * creator and updateUser hold user ids as Long, while updateUsername holds a name as text. The
     * bean does not keep them in step.
     */
    private Long creator;
    private Long updateUser;
    private String updateUsername;
    private String ip;
    /**
     * Longitude and latitude are separate nullable Double values, so a caller can leave the
     * position out entirely. Neither one is range-checked.
     */
    private Double operatorLongitude;
    private Double operatorLatitude;
    /**
     * ownerOrgId and ownerOrgName are independent fields, so setting one leaves the other
     * unchanged.
     */
    private Long ownerOrgId;
    private String ownerOrgName;
    /**
     * synchronousId is a String, not a Long like the other ids.
     */
    private String synchronousId;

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

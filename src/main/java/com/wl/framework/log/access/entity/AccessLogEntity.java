/*
 * Holds one access-log record as a plain bean that Spring Data MongoDB maps to the collection
 * named in the annotation. The class has only getters and setters, so every value is exactly what
 * a caller last set, nulls included. Because the collection name is fixed in the annotation,
 * renaming the class or package leaves stored records where they are.
 */
package com.wl.framework.log.access.entity;

import java.util.Date;
import org.springframework.data.mongodb.core.mapping.Document;

/**
 * 访问日志
 */
@Document(collection = "comm_access_log")
public class AccessLogEntity {

    /**
     * Spring Data MongoDB maps a property named id to the document's _id. It generates ids itself
     * only for String, ObjectId or BigInteger types, so this Long is filled in by the caller.
     */
    private Long id;
    private String appCode;
    private Long userId;
    private String username;
    private String requestParams;
    /**
     * accessTime and accessDate are stored independently, and neither setter updates the other.
     * Code that reads both must set both.
     */
    private Long accessTime;
    private Date accessDate;
    private String ip;
    private String referer;
    private String currentUrl;
    private String httpMethod;
    private String synchronousId;
    private String userAgent;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getAppCode() {
        return appCode;
    }

    public void setAppCode(String appCode) {
        this.appCode = appCode;
    }

    public Long getUserId() {
        return userId;
    }

    public void setUserId(Long userId) {
        this.userId = userId;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getRequestParams() {
        return requestParams;
    }

    public void setRequestParams(String requestParams) {
        this.requestParams = requestParams;
    }

    public Long getAccessTime() {
        return accessTime;
    }

    public void setAccessTime(Long accessTime) {
        this.accessTime = accessTime;
    }

    /**
     * This returns the stored Date reference itself, so mutating the result changes this entity.
     */
    public Date getAccessDate() {
        return accessDate;
    }

    public void setAccessDate(Date accessDate) {
        this.accessDate = accessDate;
    }

    public String getIp() {
        return ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public String getReferer() {
        return referer;
    }

    public void setReferer(String referer) {
        this.referer = referer;
    }

    public String getCurrentUrl() {
        return currentUrl;
    }

    public void setCurrentUrl(String currentUrl) {
        this.currentUrl = currentUrl;
    }

    public String getHttpMethod() {
        return httpMethod;
    }

    public void setHttpMethod(String httpMethod) {
        this.httpMethod = httpMethod;
    }

    public String getSynchronousId() {
        return synchronousId;
    }

    public void setSynchronousId(String synchronousId) {
        this.synchronousId = synchronousId;
    }

    public String getUserAgent() {
        return userAgent;
    }

    public void setUserAgent(String userAgent) {
        this.userAgent = userAgent;
    }
}

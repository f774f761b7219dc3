/*
 * Holds one error-log record as a mutable bean mapped to the MongoDB collection named in the
 * annotation. It records who (user id, name, ip), when, and the error text and parameters as plain
 * strings. Nothing here formats or truncates those strings, so their size and content are whatever
 * the writer supplies.
 */
package com.wl.framework.log.error.entity;

import java.util.Date;
import org.springframework.data.mongodb.core.mapping.Document;

/**
 * 错误日志
 */
@Document(collection = "comm_error_log")
public class ErrorLogEntity {

    /**
     * This is mapped to _id. Being a Long, it is not generated by Spring Data and must be set by
     * the caller.
     */
    private Long id;
    private String appCode;
    private Long userId;
    private String username;
    private Date operateTime;
    private String ip;
    /**
     * entity is a free-form String, not a link to another document; no mapping ties it to any
     * entity class.
     */
    private String entity;
    private String params;
    private String errorContent;
    private String synchronousId;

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

    /**
     * The same Date instance is returned and stored, so callers share it with this entity.
     */
    public Date getOperateTime() {
        return operateTime;
    }

    public void setOperateTime(Date operateTime) {
        this.operateTime = operateTime;
    }

    public String getIp() {
        return ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public String getEntity() {
        return entity;
    }

    public void setEntity(String entity) {
        this.entity = entity;
    }

    public String getParams() {
        return params;
    }

    public void setParams(String params) {
        this.params = params;
    }

    public String getErrorContent() {
        return errorContent;
    }

    public void setErrorContent(String errorContent) {
        this.errorContent = errorContent;
    }

    public String getSynchronousId() {
        return synchronousId;
    }

    public void setSynchronousId(String synchronousId) {
        this.synchronousId = synchronousId;
    }
}

/*
 * Holds one remote-service call record as a mutable bean mapped to the MongoDB collection named in
 * the annotation: the service, the body as a string, the calling app and operator, and when it was
 * added. The operator fields carry an operation prefix, unlike the userId, username and ip fields
 * of the other log entities. Queries spanning log collections must therefore use these names,
 * since field names become document keys.
 */
package com.wl.framework.log.remoting.entity;

import java.util.Date;
import org.springframework.data.mongodb.core.mapping.Document;

/**
 * 远程服务日志
 */
@Document(collection = "comm_remoting_log")
public class RemotingLogEntity {

    /**
     * This is mapped to _id. Being a Long, it has to be assigned by the caller rather than
     * generated.
     */
    private Long id;
    private String service;
    private String body;
    private String synchronousId;
    private String appCode;
    private Long operationUserId;
    private String operationUserIp;
    private String operationUsername;
    /**
     * csType and type are two separate free-form strings; no enum or check restricts their values
     * here.
     */
    private String csType;
    private String type;
    private Date addDate;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getService() {
        return service;
    }

    public void setService(String service) {
        this.service = service;
    }

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public String getSynchronousId() {
        return synchronousId;
    }

    public void setSynchronousId(String synchronousId) {
        this.synchronousId = synchronousId;
    }

    public String getAppCode() {
        return appCode;
    }

    public void setAppCode(String appCode) {
        this.appCode = appCode;
    }

    public Long getOperationUserId() {
        return operationUserId;
    }

    public void setOperationUserId(Long operationUserId) {
        this.operationUserId = operationUserId;
    }

    public String getOperationUserIp() {
        return operationUserIp;
    }

    public void setOperationUserIp(String operationUserIp) {
        this.operationUserIp = operationUserIp;
    }

    public String getOperationUsername() {
        return operationUsername;
    }

    public void setOperationUsername(String operationUsername) {
        this.operationUsername = operationUsername;
    }

    public String getCsType() {
        return csType;
    }

    public void setCsType(String csType) {
        this.csType = csType;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    /**
     * The getter and setter pass the same Date reference through without copying.
     */
    public Date getAddDate() {
        return addDate;
    }

    public void setAddDate(Date addDate) {
        this.addDate = addDate;
    }
}

/*
 * Holds one data-change log record, mapped by Spring Data MongoDB to the collection named in the
 * annotation. It is a plain bean: accessors do no validation, so nulls and any mix of values are
 * accepted. Spring Data MongoDB writes the action enum under its constant name by default.
 * Renaming a DataChangeLogActionType constant therefore changes how new records are written, and
 * stops older records from mapping back.
 */
package com.wl.framework.log.data.change.entity;

import com.wl.framework.log.data.change.constants.DataChangeLogActionType;
import java.util.Date;
import org.springframework.data.mongodb.core.mapping.Document;

/**
 * 数据改变日志
 */
@Document(collection = "comm_data_change_log")
public class DataChangeLogEntity {

    /**
     * This is mapped to _id. A Long id is not generated by Spring Data, so it is assigned before
     * saving.
     */
    private Long id;
    private String appCode;
    private Long userId;
    private String username;
    private String ip;
    private Long operObjId;
    private DataChangeLogActionType action;
    private String dao;
    private Date operateTime;
    private String synchronousId;
    private String content;
    private String clsName;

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

    public String getIp() {
        return ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public Long getOperObjId() {
        return operObjId;
    }

    public void setOperObjId(Long operObjId) {
        this.operObjId = operObjId;
    }

    public DataChangeLogActionType getAction() {
        return action;
    }

    public void setAction(DataChangeLogActionType action) {
        this.action = action;
    }

    public String getDao() {
        return dao;
    }

    public void setDao(String dao) {
        this.dao = dao;
    }

    /**
     * This returns the stored Date reference, so changing the result alters this record.
     */
    public Date getOperateTime() {
        return operateTime;
    }

    public void setOperateTime(Date operateTime) {
        this.operateTime = operateTime;
    }

    public String getSynchronousId() {
        return synchronousId;
    }

    public void setSynchronousId(String synchronousId) {
        this.synchronousId = synchronousId;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getClsName() {
        return clsName;
    }

    public void setClsName(String clsName) {
        this.clsName = clsName;
    }
}

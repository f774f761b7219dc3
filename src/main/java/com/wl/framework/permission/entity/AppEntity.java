/*
 * Plain bean pairing an application's numeric id with its code and name, with no mapping
 * annotation and no setter validation.
 */
package com.wl.framework.permission.entity;

/**
 * 应用
 */
public class AppEntity {

    private Long id;
    private String appCode;
    private String appName;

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

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }
}

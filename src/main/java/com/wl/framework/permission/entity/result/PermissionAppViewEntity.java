/*
 * Bundles an application code, a permission code and a path as three plain strings, one row tying
 * a permission to a path within an app. It is a bean with setters and getters only.
 */
package com.wl.framework.permission.entity.result;

/**
 * 权限、资源路径及应用
 */
public class PermissionAppViewEntity {

    private String appCode;
    private String permissionCode;
    private String path;

    public String getAppCode() {
        return appCode;
    }

    public void setAppCode(String appCode) {
        this.appCode = appCode;
    }

    public String getPermissionCode() {
        return permissionCode;
    }

    public void setPermissionCode(String permissionCode) {
        this.permissionCode = permissionCode;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }
}

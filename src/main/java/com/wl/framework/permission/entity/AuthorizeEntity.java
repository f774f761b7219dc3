/*
 * Records that a role was granted a permission. It links a role id to a permission id, and keeps
 * who granted it and when, plus who last updated it and when. It holds only ids, never the role or
 * permission objects.
 */
package com.wl.framework.permission.entity;

import java.util.Date;

/**
 * 角色授权
 */
public class AuthorizeEntity {

    private Long id;
    private Long roleId;
    private Long permissId;
    /**
     * Both Date fields are mutable references shared with callers. Setting authorizeTime does not
     * touch updateTime, and the reverse is also true.
     */
    private Date authorizeTime;
    private Long authorizerId;
    private Long updateUser;
    private Date updateTime;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getRoleId() {
        return roleId;
    }

    public void setRoleId(Long roleId) {
        this.roleId = roleId;
    }

    public Long getPermissId() {
        return permissId;
    }

    public void setPermissId(Long permissId) {
        this.permissId = permissId;
    }

    public Date getAuthorizeTime() {
        return authorizeTime;
    }

    public void setAuthorizeTime(Date authorizeTime) {
        this.authorizeTime = authorizeTime;
    }

    public Long getAuthorizerId() {
        return authorizerId;
    }

    public void setAuthorizerId(Long authorizerId) {
        this.authorizerId = authorizerId;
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
}

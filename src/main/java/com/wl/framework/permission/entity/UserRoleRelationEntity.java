/*
 * Holds one grant of a role to a user: the user and role ids, when the grant was made and the id
 * of the granting user. It is a plain bean with getters and setters and no checks.
 */
package com.wl.framework.permission.entity;

import java.util.Date;

/**
 * 用户角色关系
 */
public class UserRoleRelationEntity {

    /**
     * Every field is a boxed type, so an unset value reads back as null rather than zero.
     */
    private Long id;
    private Long userId;
    private Long roleId;
    private Date grantTime;
    private Long grantUserId;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getUserId() {
        return userId;
    }

    public void setUserId(Long userId) {
        this.userId = userId;
    }

    public Long getRoleId() {
        return roleId;
    }

    public void setRoleId(Long roleId) {
        this.roleId = roleId;
    }

    public Date getGrantTime() {
        return grantTime;
    }

    public void setGrantTime(Date grantTime) {
        this.grantTime = grantTime;
    }

    public Long getGrantUserId() {
        return grantUserId;
    }

    public void setGrantUserId(Long grantUserId) {
        this.grantUserId = grantUserId;
    }
}

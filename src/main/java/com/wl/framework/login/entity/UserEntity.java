/*
 * Carries a user's id, the id of whoever last updated the user, and the times of the last login
 * and logout. Unlike the log entities, it has no MongoDB document mapping.
 */
package com.wl.framework.login.entity;

import java.util.Date;

/**
 * 用户
 */
public class UserEntity {

    private Long id;
    private Long updateUser;
    /**
     * Both times are mutable Date references shared with callers. They are set independently, so
     * lastLogoutTime may be earlier or later than lastLoginTime.
     */
    private Date lastLoginTime;
    private Date lastLogoutTime;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getUpdateUser() {
        return updateUser;
    }

    public void setUpdateUser(Long updateUser) {
        this.updateUser = updateUser;
    }

    public Date getLastLoginTime() {
        return lastLoginTime;
    }

    public void setLastLoginTime(Date lastLoginTime) {
        this.lastLoginTime = lastLoginTime;
    }

    public Date getLastLogoutTime() {
        return lastLogoutTime;
    }

    public void setLastLogoutTime(Date lastLogoutTime) {
        this.lastLogoutTime = lastLogoutTime;
    }
}

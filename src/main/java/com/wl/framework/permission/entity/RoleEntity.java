/*
 * Role bean holding a name, a numeric type, the owning organisation and a description, plus
 * creation and update audit fields. It carries no permissions itself; AuthorizeEntity links a role
 * id to permission ids.
 */
package com.wl.framework.permission.entity;

import java.util.Date;

/**
 * 角色
 */
public class RoleEntity {

    private Long id;
    private String roleName;
    /**
     * roleType is an Integer code with no enum here, and null means it was never set.
     */
    private Integer roleType;
    private Long ownerOrgId;
    private String description;
    private Long creator;
    /**
     * createTime and updateTime are mutable Date references returned as they are, so changing a
     * returned Date alters this role. Calling other setters never updates updateTime.
     */
    private Date createTime;
    private Long updateUser;
    private Date updateTime;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getRoleName() {
        return roleName;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    public Integer getRoleType() {
        return roleType;
    }

    public void setRoleType(Integer roleType) {
        this.roleType = roleType;
    }

    public Long getOwnerOrgId() {
        return ownerOrgId;
    }

    public void setOwnerOrgId(Long ownerOrgId) {
        this.ownerOrgId = ownerOrgId;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public Long getCreator() {
        return creator;
    }

    public void setCreator(Long creator) {
        this.creator = creator;
    }

    public Date getCreateTime() {
        return createTime;
    }

    public void setCreateTime(Date createTime) {
        this.createTime = createTime;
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

/*
 * Permission bean whose identity is its id alone. equals and hashCode ignore code, name, type, app
 * and owner organisation, so hash-based collections treat two instances with the same id as one
 * permission.
 */
package com.wl.framework.permission.entity;

/**
 * 权限
 */
public class PermissionEntity {

    private Long id;
    private Long appId;
    private String permissCode;
    private String permissName;
    private Integer permissType;
    private Long ownerOrgId;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getAppId() {
        return appId;
    }

    public void setAppId(Long appId) {
        this.appId = appId;
    }

    public String getPermissCode() {
        return permissCode;
    }

    public void setPermissCode(String permissCode) {
        this.permissCode = permissCode;
    }

    public String getPermissName() {
        return permissName;
    }

    public void setPermissName(String permissName) {
        this.permissName = permissName;
    }

    public Integer getPermissType() {
        return permissType;
    }

    public void setPermissType(Integer permissType) {
        this.permissType = permissType;
    }

    public Long getOwnerOrgId() {
        return ownerOrgId;
    }

    public void setOwnerOrgId(Long ownerOrgId) {
        this.ownerOrgId = ownerOrgId;
    }

    /**
     * 同一权限(id相同)视为相等,合并权限列表时去重
     */
    @Override
    public boolean equals(Object o) {
        // Because && binds tighter than ||, this reads "same object, or a PermissionEntity with a
        // non-null id equal to ours". For example, ids 7 and 7 are equal even if their codes
        // differ. Ids null and 7 are not equal, and two null-id instances are equal only if they
        // are the same object.
        return o == this || o instanceof PermissionEntity && id != null && id.equals(((PermissionEntity) o).id);
    }

    @Override
    public int hashCode() {
        // This agrees with equals: equal objects share an id and so a hash, and every null-id
        // instance hashes to 0. Changing id while the object sits in a HashSet or serves as a
        // HashMap key leaves it in the wrong bucket.
        return id == null ? 0 : id.hashCode();
    }
}

/*
 * Describes one menu node: its id, parent id, name, path, sequence and an open-type code. Menus
 * form a tree only through parentId, so building the hierarchy falls to code that groups entries
 * by that field.
 */
package com.wl.framework.permission.entity;

/**
 * 菜单
 */
public class MenuEntity {

    private Long id;
    private Long parentId;
    private String resourceName;
    private String path;
    /**
     * sequence and menuOpenType are boxed Integers, so unset values are null. Comparing them as
     * ints, for example when sorting by sequence, then throws NullPointerException.
     */
    private Integer sequence;
    private Integer menuOpenType;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getParentId() {
        return parentId;
    }

    public void setParentId(Long parentId) {
        this.parentId = parentId;
    }

    public String getResourceName() {
        return resourceName;
    }

    public void setResourceName(String resourceName) {
        this.resourceName = resourceName;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public Integer getSequence() {
        return sequence;
    }

    public void setSequence(Integer sequence) {
        this.sequence = sequence;
    }

    public Integer getMenuOpenType() {
        return menuOpenType;
    }

    public void setMenuOpenType(Integer menuOpenType) {
        this.menuOpenType = menuOpenType;
    }
}

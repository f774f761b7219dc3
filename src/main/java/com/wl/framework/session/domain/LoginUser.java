/*
 * Holds the signed-in user's id, nickname, account type, login account, login IP and permission
 * strings. It is Serializable so that it can be turned into bytes, for example by
 * JdkSerializeUtil.serialize, and read back later.
 */
package com.wl.framework.session.domain;

import java.io.Serializable;
import java.util.List;

/**
 * 当前登录用户
 */
public class LoginUser implements Serializable {

    /**
     * This is fixed at 1 so that bytes written earlier still read back after compatible class
     * changes. Changing it makes those bytes fail with InvalidClassException.
     */
    private static final long serialVersionUID = 1L;

    private Long userId;
    private String nickname;
    private Integer accountType;
    private String loginAccount;
    private String loginIp;
    /**
     * The list must itself be serializable, as an ArrayList is, or writing the user fails. The
     * setter keeps the caller's list itself, not a copy.
     */
    private List<String> permissionList;

    public Long getUserId() {
        return userId;
    }

    public void setUserId(Long userId) {
        this.userId = userId;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public Integer getAccountType() {
        return accountType;
    }

    public void setAccountType(Integer accountType) {
        this.accountType = accountType;
    }

    public String getLoginAccount() {
        return loginAccount;
    }

    public void setLoginAccount(String loginAccount) {
        this.loginAccount = loginAccount;
    }

    public String getLoginIp() {
        return loginIp;
    }

    public void setLoginIp(String loginIp) {
        this.loginIp = loginIp;
    }

    public List<String> getPermissionList() {
        return permissionList;
    }

    public void setPermissionList(List<String> permissionList) {
        this.permissionList = permissionList;
    }
}

/*
 * Carries a user's login account, nickname, account type and stored password, together with
 * disabled and deleted flags kept separately for the user and for the login account.
 */
package com.wl.framework.permission.entity;

/**
 * 登录账号及用户状态
 */
public class PermissionUserEntity {

    private Long userId;
    private String nickname;
    private Integer accountType;
    private String loginAccount;
    private String password;
    private Boolean document;
    /**
     * The state flags are Boolean wrappers, so null is distinct from false. if
     * (u.getUserDisabled()) throws NullPointerException when the flag was never set, while
     * Boolean.TRUE.equals(u.getUserDisabled()) treats null as not disabled.
     */
    private Boolean userDisabled;
    private Boolean userDeleted;
    /**
     * User flags and login-account flags are independent fields, so the user and the account can
     * be in different states; each pair has to be checked on its own.
     */
    private Boolean loginAccountDisabled;
    private Boolean loginAccountDeleted;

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

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public Boolean getDocument() {
        return document;
    }

    public void setDocument(Boolean document) {
        this.document = document;
    }

    public Boolean getUserDisabled() {
        return userDisabled;
    }

    public void setUserDisabled(Boolean userDisabled) {
        this.userDisabled = userDisabled;
    }

    public Boolean getUserDeleted() {
        return userDeleted;
    }

    public void setUserDeleted(Boolean userDeleted) {
        this.userDeleted = userDeleted;
    }

    public Boolean getLoginAccountDisabled() {
        return loginAccountDisabled;
    }

    public void setLoginAccountDisabled(Boolean loginAccountDisabled) {
        this.loginAccountDisabled = loginAccountDisabled;
    }

    public Boolean getLoginAccountDeleted() {
        return loginAccountDeleted;
    }

    public void setLoginAccountDeleted(Boolean loginAccountDeleted) {
        this.loginAccountDeleted = loginAccountDeleted;
    }
}

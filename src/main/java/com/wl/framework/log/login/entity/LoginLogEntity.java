/*
 * Holds one login-attempt record mapped by Spring Data MongoDB to the collection named in the
 * annotation. That collection's prefix differs from the comm_ prefix of the other log entities. It
 * records the account, the app, the time, the client's ip and user agent, and whether the attempt
 * succeeded.
 */
package com.wl.framework.log.login.entity;

import java.util.Date;
import org.springframework.data.mongodb.core.mapping.Document;

/**
 * 登录日志
 */
@Document(collection = "umc_login_log")
public class LoginLogEntity {

    private Long id;
    private String loginAccount;
    private String password;
    private String appCode;
    private Date loginTime;
    private String ip;
    private String userAgent;
    /**
     * loginResult is a Boolean wrapper, so an unset value stays null. Unboxing it, as in if
     * (log.getLoginResult()), throws NullPointerException in that case.
     */
    private Boolean loginResult;
    /**
     * errorMsg is set independently of loginResult; nothing here clears it when the result is
     * true.
     */
    private String errorMsg;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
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

    public String getAppCode() {
        return appCode;
    }

    public void setAppCode(String appCode) {
        this.appCode = appCode;
    }

    public Date getLoginTime() {
        return loginTime;
    }

    public void setLoginTime(Date loginTime) {
        this.loginTime = loginTime;
    }

    public String getIp() {
        return ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public String getUserAgent() {
        return userAgent;
    }

    public void setUserAgent(String userAgent) {
        this.userAgent = userAgent;
    }

    public Boolean getLoginResult() {
        return loginResult;
    }

    public void setLoginResult(Boolean loginResult) {
        this.loginResult = loginResult;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    public void setErrorMsg(String errorMsg) {
        this.errorMsg = errorMsg;
    }
}

/*
 * Shiro username/password token that carries an open id as its username, an empty password and an
 * extra account type.
 */
package com.wl.framework.permission.token;

import org.apache.shiro.authc.UsernamePasswordToken;

public class OpenIdToken extends UsernamePasswordToken {

    public OpenIdToken(String openId, Integer accountType) {
        super(openId,"");
        this.accountType = accountType;
    }
    private Integer accountType;
    public String getOpenId() {
        return getUsername();
    }

    public Integer getAccountType() {
        return accountType;
    }
}

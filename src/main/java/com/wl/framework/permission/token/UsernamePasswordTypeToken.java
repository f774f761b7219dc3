/*
 * Shiro username/password token subtype that adds no fields or behaviour of its own.
 */
package com.wl.framework.permission.token;

import org.apache.shiro.authc.UsernamePasswordToken;

public class UsernamePasswordTypeToken extends UsernamePasswordToken {

	public UsernamePasswordTypeToken(String username, String password) {
		super(username, password);
	}

}

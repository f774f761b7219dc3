/*
 * Declares one lookup that fetches an application entity by its app code.
 */
package com.wl.framework.permission.dao;

import com.wl.framework.permission.entity.AppEntity;

import org.springframework.stereotype.Component;

@Component(value="fwAppDao")
public interface IAppDao {

	AppEntity getByAppCode(String appCode);
	
}

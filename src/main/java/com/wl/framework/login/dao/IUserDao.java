package com.wl.framework.login.dao;

import com.wl.framework.login.entity.UserEntity;

import org.springframework.stereotype.Component;

/**
 * 用户持久化接口
 * 
 */
@Component("fwUserDao")
public interface IUserDao {
  /**
   * 更新用户信息
   * 
   * @param user 用户
   */
  void update(UserEntity user);
}

package com.wl.framework.login;

import com.wl.framework.login.exception.AppNotAuthenticateException;
import com.wl.framework.login.exception.IllegalUserStateException;
import com.wl.framework.login.exception.ThirdPartyNotVerifiedException;
import com.wl.framework.login.exception.UnknownUsernameException;
import com.wl.framework.login.exception.WrongPasswordException;

/**
 * 登录服务
 * 
 */
public interface ILoginService {
  /**
   * 登录
   * 
   * @param username 用户名
   * @param password 密码
   * @throws UnknownUsernameException UnknownUsernameException
   * @throws WrongPasswordException WrongPasswordException
   * @throws AppNotAuthenticateException AppNotAuthenticateException
   * @throws IllegalUserStateException IllegalUserStateException
   */
  void login(String username, String password) throws UnknownUsernameException,
      WrongPasswordException, AppNotAuthenticateException, IllegalUserStateException;

  /**
   * 微信登录
   * 
   * @param accessToken accessToken
   * @param openId openId
   * @throws ThirdPartyNotVerifiedException 第三方未认证
   * @throws UnknownUsernameException 未知用户名
   * @throws AppNotAuthenticateException 应用未认证
   * @throws IllegalUserStateException 非法用户状态
   */
  void weixinLogin(String accessToken, String openId) throws ThirdPartyNotVerifiedException,
      UnknownUsernameException, AppNotAuthenticateException, IllegalUserStateException;

  /**
   * 登出
   */
  void logout();
}

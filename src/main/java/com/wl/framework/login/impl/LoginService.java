/*
 * Authenticates users through Shiro, either by username and password or by a WeChat access token
 * and openId, and logs them out. Both public login paths build a token and pass it to the private
 * login(token). That method logs the Shiro subject in, registers the new session ID under the user
 * in the session DAO and stores the last login time. Each handled outcome writes one login log
 * entry, and each failure is then rethrown as the matching checked exception. WeChat login first
 * checks the token against a configured HTTP endpoint.
 */
package com.wl.framework.login.impl;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.wl.framework.log.login.service.ILoginLogService;
import com.wl.framework.login.ILoginService;
import com.wl.framework.login.dao.IUserDao;
import com.wl.framework.login.entity.UserEntity;
import com.wl.framework.login.exception.AppNotAuthenticateException;
import com.wl.framework.login.exception.IllegalUserStateException;
import com.wl.framework.login.exception.ThirdPartyNotVerifiedException;
import com.wl.framework.login.exception.UnknownUsernameException;
import com.wl.framework.login.exception.WrongPasswordException;
import com.wl.framework.permission.constant.PermissionConstant;
import com.wl.framework.permission.exception.AppNotAuthException;
import com.wl.framework.permission.exception.UserStateException;
import com.wl.framework.permission.token.OpenIdToken;
import com.wl.framework.permission.token.UsernamePasswordTypeToken;
import com.wl.framework.session.context.SessionContext;
import com.wl.framework.session.dao.IUserSessionDao;
import com.wl.framework.session.domain.LoginUser;
import com.wl.framework.support.IFrameworkParamsGetter;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.Serializable;
import java.net.URLEncoder;
import java.text.MessageFormat;
import java.util.Date;

import javax.annotation.Resource;

import org.apache.commons.codec.digest.DigestUtils;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.utils.HttpClientUtils;
import org.apache.http.impl.client.HttpClients;
import org.apache.shiro.SecurityUtils;
import org.apache.shiro.authc.AuthenticationToken;
import org.apache.shiro.authc.IncorrectCredentialsException;
import org.apache.shiro.authc.UnknownAccountException;
import org.apache.shiro.subject.Subject;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

/**
 * 登录服务
 * 
 */
@Component("fwLoginService")
public class LoginService implements ILoginService {
  /** 框架信息获取接口 */
  @Resource(name = "fwWebFrameworkParamsGetter")
  private IFrameworkParamsGetter frameworkParamsGetter;

  /** SessionContext */
  @Resource(name = "fwSessionContext")
  private SessionContext sessionContext;

  /** 登录日志服务 */
  @Resource(name = "fwLoginLogService")
  private ILoginLogService fwLoginLogService;

  /** 用户持久化接口 */
  @Resource(name = "fwUserDao")
  private IUserDao userDao;

  /** 当前应用代码 */
  @Value("#{fwConfig['base.app.code']}")
  private String appCode;

  /** 微信accessToken校验地址 */
  @Value("#{fwConfig['framework.weixin.auth.url']}")
  private String weixinAuthUrl;

  /** 用户session持久化 */
  @Resource(name = "fwUserSessionRedisDao")
  private IUserSessionDao userSessionDao;

  /** 错误代码 */
  private static String ERROR_MSG_UNKNOWN_ACCOUNT = "UnknownAccount";
  /**
   * Each code is passed verbatim as the error-message argument of loginLog on its matching failure
   * path. On success an empty string is passed instead.
   */
  private static String ERROR_MSG_WRONG_PASSWORD = "WrongPassword";
  private static String ERROR_MSG_APP_CODE_NOT_AUTH = "AppCodeNotAuth";
  private static String ERROR_MSG_ILLEGAL_USER_STATE = "IllegalUserState";
  private static String ERROR_MSG_THIRD_PARTY_NOT_VERIFIED = "thirdPartyNotVerified";

  /**
   * The raw password never reaches Shiro or the log; only its MD5 hex digest is used for both. The
   * success entry is written only after login(token) has also stored the session ID and the last
   * login time.
   */
  @Override
  public void login(String username, String password)
      throws UnknownUsernameException, WrongPasswordException, AppNotAuthenticateException,
      IllegalUserStateException {
    try {
      UsernamePasswordTypeToken token =
          new UsernamePasswordTypeToken(username, DigestUtils.md5Hex(password));
      // Shiro and framework exceptions raised here are translated below into the checked
      // exceptions this method declares.
      this.login(token);
      fwLoginLogService.loginLog(username, DigestUtils.md5Hex(password), appCode, new Date(),
          frameworkParamsGetter.getCurrentUserIp(), frameworkParamsGetter.getUserAgent(),
          Boolean.TRUE, "");
    } catch (UnknownAccountException e) {
      fwLoginLogService.loginLog(username, DigestUtils.md5Hex(password), appCode, new Date(),
          frameworkParamsGetter.getCurrentUserIp(), frameworkParamsGetter.getUserAgent(),
          Boolean.FALSE, ERROR_MSG_UNKNOWN_ACCOUNT);
      throw new UnknownUsernameException();
    } catch (IncorrectCredentialsException e) {
      fwLoginLogService.loginLog(username, DigestUtils.md5Hex(password), appCode, new Date(),
          frameworkParamsGetter.getCurrentUserIp(), frameworkParamsGetter.getUserAgent(),
          Boolean.FALSE, ERROR_MSG_WRONG_PASSWORD);
      throw new WrongPasswordException();
    } catch (AppNotAuthException e) {
      fwLoginLogService.loginLog(username, DigestUtils.md5Hex(password), appCode, new Date(),
          frameworkParamsGetter.getCurrentUserIp(), frameworkParamsGetter.getUserAgent(),
          Boolean.FALSE, ERROR_MSG_APP_CODE_NOT_AUTH);
      throw new AppNotAuthenticateException();
    } catch (UserStateException e) {
      fwLoginLogService.loginLog(username, DigestUtils.md5Hex(password), appCode, new Date(),
          frameworkParamsGetter.getCurrentUserIp(), frameworkParamsGetter.getUserAgent(),
          Boolean.FALSE, ERROR_MSG_ILLEGAL_USER_STATE + ":" + e.getErrorCode());
      throw new IllegalUserStateException(e.getErrorCode(), e.getMessage());
    }
  }

  /**
   * For WeChat login, the openId is logged in the username slot and the access token in the
   * password slot. A failed token check logs and throws ThirdPartyNotVerifiedException from inside
   * the try. None of the catch blocks match that exception, so it propagates after that single log
   * entry.
   */
  @Override
  public void weixinLogin(String accessToken, String openId)
      throws ThirdPartyNotVerifiedException, UnknownUsernameException,
      AppNotAuthenticateException, IllegalUserStateException {
    try {
      // An IOException during the check arrives here as a RuntimeException. No catch below matches
      // it, so that case writes no login log entry.
      boolean checked = this.checkWeixin(accessToken, openId);
      if (!checked) {
        fwLoginLogService.loginLog(openId, accessToken, appCode, new Date(),
            frameworkParamsGetter.getCurrentUserIp(), frameworkParamsGetter.getUserAgent(),
            Boolean.FALSE, ERROR_MSG_THIRD_PARTY_NOT_VERIFIED);
        throw new ThirdPartyNotVerifiedException();
      }
      // This login path skips the password check; the token carries only the openId and the WeChat
      // account type.
      OpenIdToken token =
          new OpenIdToken(openId, PermissionConstant.LoginAccount.ACCOUNT_TYPE_WEIXIN);
      this.login(token);
      fwLoginLogService.loginLog(openId, accessToken, appCode, new Date(),
          frameworkParamsGetter.getCurrentUserIp(), frameworkParamsGetter.getUserAgent(),
          Boolean.TRUE, "");
    } catch (UnknownAccountException e) {
      fwLoginLogService.loginLog(openId, accessToken, appCode, new Date(),
          frameworkParamsGetter.getCurrentUserIp(), frameworkParamsGetter.getUserAgent(),
          Boolean.FALSE, ERROR_MSG_UNKNOWN_ACCOUNT);
      throw new UnknownUsernameException();
    } catch (AppNotAuthException e) {
      fwLoginLogService.loginLog(openId, accessToken, appCode, new Date(),
          frameworkParamsGetter.getCurrentUserIp(), frameworkParamsGetter.getUserAgent(),
          Boolean.FALSE, ERROR_MSG_APP_CODE_NOT_AUTH);
      throw new AppNotAuthenticateException();
    } catch (UserStateException e) {
      fwLoginLogService.loginLog(openId, accessToken, appCode, new Date(),
          frameworkParamsGetter.getCurrentUserIp(), frameworkParamsGetter.getUserAgent(),
          Boolean.FALSE, ERROR_MSG_ILLEGAL_USER_STATE + ":" + e.getErrorCode());
      throw new IllegalUserStateException(e.getErrorCode(), e.getMessage());
    }
  }

  @Override
  public void logout() {
    // The login user is read before Shiro's logout ends the subject's session, so its user ID is
    // still available for saveLastLogoutTime.
    LoginUser loginUser = sessionContext.getLoginUser();
    Subject subject = SecurityUtils.getSubject();
    subject.logout();
    this.saveLastLogoutTime(loginUser.getUserId());
  }

  /**
   * 登录验证
   * 
   * @param token AuthenticationToken
   */
  private void login(AuthenticationToken token) {
    Subject subject = SecurityUtils.getSubject();
    // Shiro failures such as an unknown account or wrong credentials are thrown from here. They
    // bypass the session registration and the login-time update, so a failed attempt leaves
    // neither behind.
    subject.login(token);
    // The session context is read only after a successful subject.login, so it describes the newly
    // logged-in user.
    LoginUser loginUser = sessionContext.getLoginUser();
    Serializable sessionId = sessionContext.getSessionId();
    // The session ID is recorded under the user ID, linking the user to this session in the
    // session store.
    userSessionDao.addSessionId(loginUser.getUserId(), sessionId);
    this.saveLastLoginTime(loginUser.getUserId());
  }

  /**
   * 保存用户最后登录时间
   * 
   * @param userId 用户ID
   */
  private void saveLastLoginTime(Long userId) {
    // Only the ID, the updater and the timestamp are set on a fresh entity. The update therefore
    // carries just these fields, and the user is recorded as updating themselves.
    UserEntity user = new UserEntity();
    user.setId(userId);
    user.setUpdateUser(userId);
    user.setLastLoginTime(new Date());
    userDao.update(user);
  }

  /**
   * 保存用户最后登出时间
   * 
   * @param userId 用户ID
   */
  private void saveLastLogoutTime(Long userId) {
    // The entity is built the same way as in saveLastLoginTime, but it sets the logout time
    // instead of the login time.
    UserEntity user = new UserEntity();
    user.setId(userId);
    user.setUpdateUser(userId);
    user.setLastLogoutTime(new Date());
    userDao.update(user);
  }

  /**
   * 检查微信accessToken
   * 
   * @param accessToken 微信accessToken
   * @param openId openId
   * @return boolean
   */
  private boolean checkWeixin(String accessToken, String openId) {
    HttpGet httpGet = null;
    HttpClient httpClient = null;
    try {
      httpClient = HttpClients.createDefault();
      // Both values are URL-encoded with UTF-8 before they are placed in the query. For example,
      // an openId of o&1 becomes o%261, which keeps the & from splitting the parameter.
      String url = MessageFormat.format("{0}?access_token={1}&openid={2}", weixinAuthUrl,
          URLEncoder.encode(accessToken, "UTF-8"), URLEncoder.encode(openId, "UTF-8"));
      httpGet = new HttpGet(url);
      HttpResponse httpResponse = httpClient.execute(httpGet);
      ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
      // The whole response body is buffered in memory and decoded as UTF-8 before it is parsed as
      // JSON.
      httpResponse.getEntity().writeTo(outputStream);
      String result = outputStream.toString("UTF-8");
      JSONObject jsonResult = JSON.parseObject(result);
      // The token counts as valid only when the errcode value parsed from the response is 0.
      return jsonResult.getIntValue("errcode") == 0;
    } catch (IOException e) {
      // The IOException is wrapped in an unchecked exception, so network failures leave
      // weixinLogin through none of its declared exceptions.
      throw new RuntimeException(e);
    } finally {
      // The finally block runs on every path, including the return above. It releases the
      // request's connection and then closes the client, and closeQuietly suppresses any error
      // raised while closing.
      if (httpGet != null) {
        httpGet.releaseConnection();
      }
      HttpClientUtils.closeQuietly(httpClient);
    }
  }
}

/*
 * Authenticates users for Shiro from either username/password tokens or open-id tokens, and
 * answers authorization checks from the permission codes held in the session's LoginUser. At login
 * it loads the account through permissionService, checks its state flags, and collects the user's
 * permission codes and app ids. It rejects the login if the configured app is missing, or if the
 * user has no permission in it while anonymous app access is off. When client and stored passwords
 * match, it puts a LoginUser in the session and records a fresh login version. Authorization
 * therefore relies on a successful authentication having stored that LoginUser first.
 */
package com.wl.framework.permission.realm;

import com.wl.framework.permission.constant.PermissionConstant;
import com.wl.framework.permission.dao.IAppDao;
import com.wl.framework.permission.entity.AppEntity;
import com.wl.framework.permission.entity.PermissionEntity;
import com.wl.framework.permission.entity.PermissionUserEntity;
import com.wl.framework.permission.exception.AppNotAuthException;
import com.wl.framework.permission.exception.UserStateException;
import com.wl.framework.permission.service.ILoginUserVersionService;
import com.wl.framework.permission.service.IPermissionService;
import com.wl.framework.permission.token.OpenIdToken;
import com.wl.framework.permission.token.UsernamePasswordTypeToken;
import com.wl.framework.session.constant.SessionConstant;
import com.wl.framework.session.context.SessionContext;
import com.wl.framework.session.domain.LoginUser;
import com.wl.framework.support.IFrameworkParamsGetter;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.annotation.Resource;

import org.apache.commons.lang.BooleanUtils;
import org.apache.commons.lang.ObjectUtils;
import org.apache.shiro.authc.AuthenticationException;
import org.apache.shiro.authc.AuthenticationInfo;
import org.apache.shiro.authc.AuthenticationToken;
import org.apache.shiro.authc.SimpleAuthenticationInfo;
import org.apache.shiro.authz.AuthorizationInfo;
import org.apache.shiro.authz.SimpleAuthorizationInfo;
import org.apache.shiro.realm.AuthorizingRealm;
import org.apache.shiro.subject.PrincipalCollection;
import org.apache.shiro.subject.SimplePrincipalCollection;
import org.springframework.beans.factory.annotation.Value;

/**
 * shiro realm
 *
 */
public class CustomAuthorizingRealm extends AuthorizingRealm {

	/**
	 * Code of the app that a user must hold at least one permission in; it is looked up through
	 * appDao on every login.
	 */
	@Value("#{fwConfig['base.app.code']}")
	private String appCode;
	/**
	 * When true, users with no permission in the configured app may still log in; a null value
	 * counts as false because BooleanUtils.isNotTrue is used.
	 */
	@Value("#{fwConfig['app.is.anon']}")
	private Boolean isAppAnon = false;
	@Resource(name = "fwPermissionService")
	private IPermissionService permissionService;
	@Resource(name = "fwSessionContext")
	private SessionContext sessionContext;
	@Resource(name = "fwAppDao")
	private IAppDao appDao;
	@Resource(name = "fwLoginUserVersionService")
	private ILoginUserVersionService loginUserVersionService;
	/**
	 * Filled by the setter rather than by annotation, and read on every authentication to get the
	 * client IP, so it must be set before the first login.
	 */
	private IFrameworkParamsGetter frameworkParamsGetter;

	/**
	 * 获得授权信息
	 */
	@Override
	protected AuthorizationInfo doGetAuthorizationInfo(PrincipalCollection principals) {
		// Permissions come from the session's LoginUser rather than from the principals argument;
		// that list was stored there during authentication.
		LoginUser currentLoginUser = sessionContext.getLoginUser();
		SimpleAuthorizationInfo simpleAuthorizationInfo = new SimpleAuthorizationInfo();
		List<String> permissionCodeList = currentLoginUser.getPermissionList();
		simpleAuthorizationInfo.addStringPermissions(permissionCodeList);
		return simpleAuthorizationInfo;
	}

	/**
	 * 用户登录验证
	 */
	@Override
	protected AuthenticationInfo doGetAuthenticationInfo(AuthenticationToken token)
			throws AuthenticationException {
		String passwordFromDb = null;
		String passwordFromClient = null;
		String username = null;
		// Username/password tokens give the account name and password, and open-id tokens give the
		// open id as the account name with an empty password. Any other token type leaves the
		// username null.
		if (token instanceof UsernamePasswordTypeToken) {
			UsernamePasswordTypeToken usernamePasswordToken = (UsernamePasswordTypeToken) token;
			username = usernamePasswordToken.getUsername();
			passwordFromClient = String.valueOf(usernamePasswordToken.getPassword());
		} else if (token instanceof OpenIdToken) {
			OpenIdToken openIdToken = (OpenIdToken) token;
			username = openIdToken.getOpenId();
			passwordFromClient = "";
		}
		String clientIp = frameworkParamsGetter.getCurrentUserIp();

		// 从数据库获得账号信息与权限信息
		PermissionUserEntity permissionUser = permissionService.getPermissionUser(username);
		// An unknown account returns null, which Shiro's authenticator treats as no matching
		// account.
		if (permissionUser != null) {
			// Throws UserStateException for a bad account state before any permission lookup or
			// session change.
			validateAccount(permissionUser);
			// 设置PrincipalCollection(使用userId做安全数据代表，以便后续确定userId)
			SimplePrincipalCollection collection = new SimplePrincipalCollection(
					permissionUser.getUserId(), getName());
			// 获取权限信息
			List<PermissionEntity> permissionList = permissionService.getUserPermissionList(
					permissionUser.getUserId());
			// 当前用户的权限列表
			Set<Long> appSet = new HashSet<>();
			// Example: permissions with app ids 1, 1 and 2 give appSet {1, 2} and three codes; the
			// code list keeps duplicates.
			List<String> permissionCodeList = new ArrayList<>();
			for (PermissionEntity permission : permissionList) {
				appSet.add(permission.getAppId());
				permissionCodeList.add(permission.getPermissCode());
			}
			AppEntity app = appDao.getByAppCode(appCode);
			// Example: the configured app has id 3, appSet is {1, 2} and isAppAnon is false, so
			// AppNotAuthException is thrown. A missing app record fails whatever isAppAnon is.
			if (app == null || (!appSet.contains(app.getId()) && BooleanUtils.isNotTrue(isAppAnon))) {
				throw new AppNotAuthException();		// 无权限
			}

			// 获得当前登录用户信息
			LoginUser loginUser = toLoginUser(permissionUser, clientIp, permissionCodeList);
			// The stored credential depends on the token type: open-id logins use an empty string
			// so it matches the empty client password set above.
			if (token instanceof UsernamePasswordTypeToken) {
				passwordFromDb = permissionUser.getPassword();
			} else if (token instanceof OpenIdToken) {
				passwordFromDb = "";
			}
			// Only an exact match stores the LoginUser and a new version; ObjectUtils.equals also
			// counts two nulls as equal.
			if (ObjectUtils.equals(passwordFromDb, passwordFromClient)) {
				sessionContext.setAttribute(SessionConstant.SESSION_LOGIN_USER_KEY, loginUser);
				long version = loginUserVersionService.generateVersion();
				loginUserVersionService.setLoginUserVersion(loginUser.getUserId(), version);
			}
			// Returns userId as the principal and the stored password as credentials, so Shiro's
			// credentials matcher checks the token again after this.
			return new SimpleAuthenticationInfo(collection, passwordFromDb);
		}
		return null;
	}

	/**
	 * 验证账号状态
	 */
	private void validateAccount(PermissionUserEntity permissionUser)
			throws UserStateException {
		// 账号是否完善
		Boolean isDocument = permissionUser.getDocument();
		// The profile-state check comes first, so it takes precedence over the disabled and
		// deleted errors.
		if (isDocument) {
			throw new UserStateException(
					PermissionConstant.ErrorCode.ERROR_CODE_ACCOUNT_STATE_PROFILE, "Account state profile");
		}
		// 用户账号可能被禁用、可能被删除
		Boolean userDisabled = permissionUser.getUserDisabled();
		Boolean userDeleted = permissionUser.getUserDeleted();
		Boolean loginAccountDisabled = permissionUser.getLoginAccountDisabled();
		Boolean loginAccountDeleted = permissionUser.getLoginAccountDeleted();
		// Any missing flag means the account is not enabled; this check also keeps the unboxing in
		// the tests below on non-null values.
		if (userDisabled == null || userDeleted == null || loginAccountDisabled == null || loginAccountDeleted == null) {
			throw new UserStateException(
					PermissionConstant.ErrorCode.ERROR_CODE_USER_NOT_ENABLED, "User not enabled");	// 用户未启用
		}
		// Disabled is tested before deleted, so an account that is both gets the forbidden code.
		if (userDisabled || loginAccountDisabled) {
			throw new UserStateException(
					PermissionConstant.ErrorCode.ERROR_CODE_USER_FORBIDDEN, "User forbidden");	// 用户被禁用
		}
		if (userDeleted || loginAccountDeleted) {
			throw new UserStateException(
					PermissionConstant.ErrorCode.ERROR_CODE_USER_DELETED, "User deleted");	// 用户被删除
		}
	}

	/**
	 * 转换为当前用户对象
	 */
	private LoginUser toLoginUser(PermissionUserEntity userEntity, String clientIp, List<String> permissionCodeList) {
		LoginUser loginUser = new LoginUser();
		loginUser.setUserId(userEntity.getUserId());
		loginUser.setNickname(userEntity.getNickname());
		loginUser.setAccountType(userEntity.getAccountType());
		loginUser.setLoginAccount(userEntity.getLoginAccount());
		loginUser.setLoginIp(clientIp);
		loginUser.setPermissionList(permissionCodeList);
		return loginUser;
	}

	public void setFrameworkParamsGetter(IFrameworkParamsGetter frameworkParamsGetter) {
		this.frameworkParamsGetter = frameworkParamsGetter;
	}

}

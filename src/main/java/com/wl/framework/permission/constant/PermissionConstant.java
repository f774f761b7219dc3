/*
 * Groups integer constants for the permission domain into nested interfaces, where each field is
 * implicitly public static final. A value is only distinct within its own interface. For example,
 * NewPermission.PERMISSION_TYPE_CUSTOM and Permission.PERMISSION_TYPE_MENU are both 2.
 * DataShareType is an enum that carries its own code and display name.
 */
package com.wl.framework.permission.constant;

/**
 * @Description: 权限相关的常量定义
 */
public interface PermissionConstant {

	public interface ErrorCode {
		public Integer ERROR_CODE_ORG_EMPTY = 1001;
		public Integer ERROR_CODE_ORG_FREEZE = 1002;
		public Integer ERROR_CODE_ORG_BLACK_LIST = 1003;
		public Integer ERROR_CODE_ORG_PROFILE = 1004;
		public Integer ERROR_CODE_ORG_DELETED = 1005;
		public Integer ERROR_CODE_ORG_FORBIDDEN = 1006;
		
		/**
		 * Account error codes are numerically 2000 plus the matching Account state: freeze 2 gives
		 * 2002, black list 3 gives 2003, and profile 101 gives 2101.
		 */
		public Integer ERROR_CODE_ACCOUNT_STATE_EMPTY = 2000;
		public Integer ERROR_CODE_ACCOUNT_STATE_FREEZE = 2002;
		public Integer ERROR_CODE_ACCOUNT_STATE_BLACK_LIST = 2003;
		public Integer ERROR_CODE_ACCOUNT_STATE_PROFILE = 2101;
		
		public Integer ERROR_CODE_USER_NOT_ENABLED = 3000;
		public Integer ERROR_CODE_USER_FORBIDDEN = 3001;
		public Integer ERROR_CODE_USER_DELETED = 3002;
	}

	public interface NewPermission {
		/**
		 * 自定义权限
		 */
		public Integer PERMISSION_TYPE_CUSTOM = 2;
	}

	public interface Resource {
		
		/**
		 * 资源定义类型：自定义
		 */
		public Integer RESOURCE_DEFINE_TYPE_CUSTOM = 2;

	}

	public interface ResourceExtMenu {
		/**
		 * 菜单navtabId就为自己
		 */
		public Integer MENU_OPEN_TYPE_SELF = 2;

	}

	/**
	 * Permission types run from 0 to 3, so 0 is a real type here, not an unset marker.
	 */
	public interface Permission {

		/**
		 * 操作权限类型
		 */
		public Integer PERMISSION_TYPE_OPERATION = 0;

		/**
		 * 页面权限类型
		 */
		public Integer PERMISSION_TYPE_PAGE = 1;

		/**
		 * 菜单权限类型
		 */
		public Integer PERMISSION_TYPE_MENU = 2;

		/**
		 * 列权限类型
		 */
		public Integer PERMISSION_TYPE_COLUMN = 3;

	}

	public interface Role {

		/**
		 * 系统角色
		 */
		public Integer ROLE_TYPE_SYSTEM = 1;

		/**
		 * 自定义角色
		 */
		public Integer ROLE_TYPE_CUSTOM = 2;

	}

	public interface LoginAccount {

		/**
		 * 手机号码
		 */
		public Integer ACCOUNT_TYPE_MOBILE = 1;

		/**
		 * 邮箱
		 */
		public Integer ACCOUNT_TYPE_EMAIL = 2;

		/**
		 * 用户名
		 */
		public Integer ACCOUNT_TYPE_USERNAME = 3;

		/**
		 * QQ
		 */
		public Integer ACCOUNT_TYPE_QQ = 4;

		/**
		 * 微信
		 */
		public Integer ACCOUNT_TYPE_WEIXIN = 5;

	}

	/**
	 * Both account states and organization states use 2 for frozen, 3 for black-listed and 101 for
	 * awaiting profile completion.
	 */
	public interface Account {
		/**
		 * 账号冻结标识
		 */
		public Integer ACCOUNT_STATE_FREEZE = 2;
		
		/**
		 * 黑名单标志
		 */
		public Integer ACCOUNT_STATE_BLACK_LIST = 3;
		
		/**
		 * 待完善标志
		 */
		public Integer ACCOUNT_STATE_PROFILE = 101;

	}

	public interface Organization {
		/**
		 * 机构冻结标识
		 */
		public Integer ORG_STATUS_FREEZE = 2;
		
		/**
		 * 黑名单标志
		 */
		public Integer ORG_STATUS_BLACK_LIST = 3;
		
		/**
		 * 机构待完善标志
		 */
		public Integer ORG_STATUS_DOCORG = 101;

	}

	/**
	 * 数据共享类型
	 */
	public enum DataShareType {
		/**
		 * 本人
		 */
		SELF(1,"本人"),
		/**
		 * 本人 及下属
		 */
		SELFANDUNDER(2,"本人及下属");

		/**
		 * Code and name are set only here and have no setters, so each constant's pair is fixed.
		 */
		private DataShareType(Integer code, String name) {
			this.code = code;
			this.name = name;
		}

		private Integer code;

		private String name;
		
		public Integer getCode() {
			return code;
		}

		public String getName() {
			return name;
		}
	}

}

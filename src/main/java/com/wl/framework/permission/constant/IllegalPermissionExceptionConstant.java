/*
 * Pairs each role-permission refusal with a numeric code from 1000 to 1006 and an English message.
 * The refusals cover system roles, roles of other organizations, and users of other organizations.
 */
package com.wl.framework.permission.constant;

/**
 * A CODE_ constant and its MESSAGE_ constant share a suffix; that naming is the only link between
 * them. Codes 1001 to 1006 also occur in PermissionConstant.ErrorCode, so a code alone does not
 * show which set it came from.
 */
public interface IllegalPermissionExceptionConstant {
	/**
	 * 不能修改系统角色
	 */
	public final static Integer CODE_CAN_NOT_UPDATE_SYSTEM_ROLE = 1000;
	/**
	 * MESSAGE
	 */
	public final static String MESSAGE_CAN_NOT_UPDATE_SYSTEM_ROLE = "Can not update system role";

	/**
	 * 不能修改其他组织的自定义角色
	 */
	public final static Integer CODE_CAN_NOT_UPDATE_OTHER_ORG_ROLE = 1001;
	/**
	 * MESSAGE
	 */
	public final static String MESSAGE_CAN_NOT_UPDATE_OTHER_ORG_ROLE = "Can not update other org custom role";

	/**
	 * 不能删除系统角色
	 */
	public final static Integer CODE_CAN_NOT_DELETE_SYSTEM_ROLE = 1002;
	/**
	 * MESSAGE
	 */
	public final static String MESSAGE_CAN_NOT_DELETE_SYSTEM_ROLE = "Can not delete system role";

	/**
	 * 不能删除非自己组织创建的角色
	 */
	public final static Integer CODE_CAN_NOT_DELETE_OTHER_ORG_ROLE = 1003;
	/**
	 * MESSAGE
	 */
	public final static String MESSAGE_CAN_NOT_DELETE_OTHER_ORG_ROLE = "Can not delete other org role";

	/**
	 * 不能保存系统角色权限
	 */
	public final static Integer CODE_CAN_NOT_SAVE_SYSTEM_ROLE_PERMISSION = 1004;
	/**
	 * MESSAGE
	 */
	public final static String MESSAGE_CAN_NOT_SAVE_SYSTEM_ROLE_PERMISSION = "Can not save system role permission";

	/**
	 * 不能保存非自己组织创建的角色
	 */
	public final static Integer CODE_CAN_NOT_SAVE_OTHER_ORG_ROLE_PERMISSION = 1005;
	/**
	 * MESSAGE
	 */
	public final static String MESSAGE_CAN_NOT_SAVE_OTHER_ORG_ROLE_PERMISSION = "Can not save other org role permission";

	/**
	 * 不能设定非自己机构下的用户
	 */
	public final static Integer CODE_CAN_NOT_SET_OTHER_ORG_USER_ROLE = 1006;
	/**
	 * MESSAGE
	 */
	public final static String MESSAGE_CAN_NOT_SET_OTHER_ORG_USER_ROLE = "Can not set other org user role";

}

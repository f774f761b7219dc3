package com.wl.framework.permission.exception;

/**
 * Checked exception with no fields; it has only the default constructor.
 */
public class SetRoleException extends Exception {
}

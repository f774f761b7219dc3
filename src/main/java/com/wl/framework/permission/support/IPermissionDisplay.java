/*
 * Contract for answering a request that lacks permission or lacks a login, given the servlet
 * request, response and a message.
 */
package com.wl.framework.permission.support;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public interface IPermissionDisplay {
    void displayUnauthorized(HttpServletRequest request, HttpServletResponse response, String msg) throws IOException;

    void displayNotLogin(HttpServletRequest request, HttpServletResponse response, String msg) throws IOException;
}

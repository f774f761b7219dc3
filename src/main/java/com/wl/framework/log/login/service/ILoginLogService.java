package com.wl.framework.log.login.service;

import java.util.Date;

/**
 * Login audit entries. loginResult separates successful from failed attempts, and errorMsg
 * explains the outcome.
 */
public interface ILoginLogService {

    /**
     * 记录登录日志
     * @param loginAccount
     * @param password
     * @param appCode
     * @param loginDate
     * @param ip
     * @param userAgent
     * @param loginResult         是否登录成功
     * @param errorMsg        登录结果描述
     */
    void loginLog(String loginAccount,
                  String password,
                  String appCode,
                  Date loginDate,
                  String ip,
                  String userAgent,
                  Boolean loginResult,
                  String errorMsg);
}

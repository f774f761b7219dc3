/*
 * Records login attempts by copying the supplied details into a login log entity and saving it
 * through the MongoDB login log DAO. Failures are caught and written to the application log with
 * the same details.
 */
package com.wl.framework.log.login.service.impl;

import com.wl.framework.log.login.dao.ILoginLogDao;
import com.wl.framework.log.login.entity.LoginLogEntity;
import com.wl.framework.log.login.service.ILoginLogService;

import java.util.Date;

import javax.annotation.Resource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.scheduling.annotation.Async;
import org.springframework.stereotype.Component;

@Component("fwLoginLogService")
public class LoginLogService implements ILoginLogService {

    private static Logger LOGGER = LoggerFactory.getLogger(LoginLogService.class);

    @Resource(name = "fwLoginLogMongoDao")
    private ILoginLogDao loginLogDao;

    /**
     * When Spring async execution is enabled and the call goes through the proxy, this runs on a
     * separate thread and the caller does not wait. loginDate is supplied by the caller, so the
     * delay does not change it.
     */
    @Override
    @Async
    public void loginLog(String loginAccount,
                         String password,
                         String appCode,
                         Date loginDate,
                         String ip,
                         String userAgent,
                         Boolean isSucceed,
                         String errorMsg) {
        try {
            LoginLogEntity loginLogEntity = new LoginLogEntity();
            // The password argument is neither put on the entity nor included in the failure
            // message below.
            loginLogEntity.setLoginAccount(loginAccount);
            loginLogEntity.setAppCode(appCode);
            loginLogEntity.setAppCode(appCode);
            loginLogEntity.setLoginTime(loginDate);
            loginLogEntity.setIp(ip);
            loginLogEntity.setUserAgent(userAgent);
            loginLogEntity.setLoginResult(isSucceed);
            loginLogEntity.setErrorMsg(errorMsg);

            loginLogDao.save(loginLogEntity);
        } catch (Exception e) {
            // Null arguments appear in this message as the text null.
            LOGGER.error(
                    new StringBuilder().append("login log error loginAccount: ").append(loginAccount)
                            .append(", appCode: ").append(appCode)
                            .append(", loginDate: ").append(loginDate)
                            .append(", ip: ").append(ip)
                            .append(", userAgent: ").append(userAgent)
                            .append(", loginResult: ").append(isSucceed)
                            .append(", errorMsg: ").append(errorMsg).toString(), e);
        }
    }

}

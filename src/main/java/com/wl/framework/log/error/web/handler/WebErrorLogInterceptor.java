/*
 * Spring MVC interceptor that, once a request has fully completed, records any exception other
 * than a BusinessException. preHandle and postHandle do nothing. afterCompletion gathers caller
 * details from an optional ILogParamsGetter. Then, depending on two switches set through setters,
 * it writes the error to the application log, to the error log service, to both or to neither.
 */
package com.wl.framework.log.error.web.handler;

import com.alibaba.fastjson.JSON;
import com.wl.framework.log.error.service.IErrorLogService;
import com.wl.framework.log.support.BusinessException;
import com.wl.framework.log.support.ILogParamsGetter;

import java.util.Map;

import javax.annotation.Resource;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.web.servlet.HandlerInterceptor;
import org.springframework.web.servlet.ModelAndView;

public class WebErrorLogInterceptor implements HandlerInterceptor {

    private static Logger LOGGER = LoggerFactory.getLogger(WebErrorLogInterceptor.class);

    @Resource(name = "fwErrorLogService")
    private IErrorLogService errorLogService;

    /**
     * Optional; when it is null, appCode, user id, IP, username and synchronousId are all recorded
     * as null.
     */
    private ILogParamsGetter logParamsGetter;

    /**
     * Both switches default to false, so without configuration no error is recorded anywhere.
     */
    private boolean enableErrorToLog;
    private boolean enableErrorToDb;

    /**
     * 在业务处理器处理请求之前被调用
     * 如果返回false
     * 从当前的拦截器往回执行所有拦截器的afterCompletion(),再退出拦截器链
     *
     * 如果返回true
     * 执行下一个拦截器,直到所有的拦截器都执行完毕
     * 再执行被拦截的Controller
     * 然后进入拦截器链,
     * 从最后一个拦截器往回执行所有的postHandle()
     * 接着再从最后一个拦截器往回执行所有的afterCompletion()
     */
    @Override
    public boolean preHandle(HttpServletRequest httpServletRequest, HttpServletResponse httpServletResponse, Object handler) throws Exception {
        // Always lets the request continue; this interceptor only acts after completion.
        return true;
    }

    @Override
    public void postHandle(HttpServletRequest httpServletRequest, HttpServletResponse httpServletResponse, Object handler, ModelAndView modelAndView) throws Exception {

    }

    /**
     * 在DispatcherServlet完全处理完请求后被调用（包括渲染视图之后）
     * 可用于清理资源
     */
    @Override
    public void afterCompletion(HttpServletRequest httpServletRequest, HttpServletResponse httpServletResponse, Object handler, Exception ex) throws Exception {

        // A null ex also passes this test, because instanceof is false for null, so the explicit
        // null check below is what skips requests that finished without an exception.
        if(!(ex instanceof BusinessException)){

            String synchronousId = logParamsGetter != null ? logParamsGetter.getSynchronousId() : null;

            if (ex != null) {
                String appCode = null;
                String operationUserIp = null;
                String operationUsername = null;
                Long operationUserId = null;
                if (logParamsGetter != null) {
                    appCode = logParamsGetter.getAppCode();
                    operationUserId = logParamsGetter.getOperationUserId();
                    operationUserIp = logParamsGetter.getOperationUserIp();
                    operationUsername = logParamsGetter.getOperationUsername();
                }

                // The raw parameter map is logged as JSON here and passed unconverted to the
                // service, which serializes it itself.
                Map<String, String[]> params = httpServletRequest.getParameterMap();
                // Passing ex as the last argument makes the logger print its stack trace along
                // with the request context.
                if (enableErrorToLog) {
                    LOGGER.error("web error url:" + httpServletRequest.getRequestURI() + ", appCode: " + appCode + ", params: " + JSON.toJSONString(params) + ", operationUserId: " + operationUserId +
                            ", operationUserIp: " + operationUserIp +
                            ", operationUsername:" + operationUsername +
                            ", synchronousId:" + synchronousId, ex);
                }
                // The request URI is passed as the module name. The service call may run
                // asynchronously, so this method does not wait for the write.
                if (enableErrorToDb) {
                    errorLogService.insertErrorLog(ex,
                            appCode,
                            httpServletRequest.getRequestURI(),
                            params,
                            operationUserIp,
                            operationUserId,
                            operationUsername,
                            synchronousId);
                }
            }
        }
    }

    public void setErrorLogService(IErrorLogService errorLogService) {
        this.errorLogService = errorLogService;
    }

    public void setEnableErrorToLog(boolean enableErrorToLog) {
        this.enableErrorToLog = enableErrorToLog;
    }

    public void setEnableErrorToDb(boolean enableErrorToDb) {
        this.enableErrorToDb = enableErrorToDb;
    }

    public void setLogParamsGetter(ILogParamsGetter logParamsGetter) {
        this.logParamsGetter = logParamsGetter;
    }
}

/*
 * Measures each MVC request and hands its details to the access-log service once the request
 * completes. preHandle stamps the start time in a thread-local, and afterCompletion reads it back
 * on the same thread. It then computes the elapsed time, gathers user context from the params
 * getter and request data from the servlet request, calls insertAccessLog, and clears the
 * thread-local. Both collaborators come in through setters and must be set before requests arrive.
 */
package com.wl.framework.log.access.interceptor;

import com.google.common.base.Charsets;
import com.wl.framework.log.access.service.IAccessLogService;
import com.wl.framework.log.support.ILogParamsGetter;

import java.io.InputStream;
import java.util.Date;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.web.servlet.HandlerInterceptor;
import org.springframework.web.servlet.ModelAndView;

public class AccessLogHandlerInterceptor implements HandlerInterceptor {

    /**
     * Per-thread start time, because one interceptor instance serves concurrent requests.
     */
    private ThreadLocal<Long> requestStartTimeThreadLocal = new ThreadLocal<>();
    
    private ILogParamsGetter logParamsGetter;

    private IAccessLogService accessLogService;
    
    /**
     * Maximum number of POST body bytes copied into the log.
     */
    private static int DATA_MAX_LENGTH = 2048;

    @Override
    public boolean preHandle(HttpServletRequest httpServletRequest, HttpServletResponse httpServletResponse, Object handler)
            throws Exception {
        requestStartTimeThreadLocal.set(System.currentTimeMillis());

        return true;
    }

    @Override
    public void postHandle(HttpServletRequest httpServletRequest, HttpServletResponse httpServletResponse, Object handler, ModelAndView modelAndView)
            throws Exception {
    }

    @Override
    public void afterCompletion(HttpServletRequest httpServletRequest, HttpServletResponse httpServletResponse, Object handler, Exception e)
            throws Exception {
    	long currentTimeMillis = System.currentTimeMillis();
    	// Unboxes the value preHandle stored; a start of 1000 ms and an end of 1250 ms give an
    	// accessTime of 250.
    	long requestStartTimeMillis = requestStartTimeThreadLocal.get();
    	long accessTime = currentTimeMillis - requestStartTimeMillis;
    	
    	String appCode =logParamsGetter.getAppCode(); 
    	Long userId = logParamsGetter.getOperationUserId();
    	String userName = logParamsGetter.getOperationUsername();

        String method = httpServletRequest.getMethod();
        String requestParams = null;
        if ("post".equalsIgnoreCase(method)) { // post request
            InputStream inputStream = httpServletRequest.getInputStream();
            // Rewinds the body so it can be read again after the handler has consumed it; this
            // needs a request stream that supports reset.
            inputStream.reset();
            int avaiable = inputStream.available();
            // A 5000-byte body fills a 2048-byte buffer and gets six dots appended below; a
            // 300-byte body is copied whole.
            byte[] buffer = new byte[Math.min(DATA_MAX_LENGTH, avaiable)];
            inputStream.read(buffer, 0, buffer.length);
            requestParams = new String(buffer, Charsets.UTF_8);
            if (avaiable > DATA_MAX_LENGTH) {
                requestParams += "......";
            }
        } else if ("get".equalsIgnoreCase(method)) { // get request
            // Other methods, such as PUT, leave requestParams null.
            requestParams = httpServletRequest.getQueryString();
        }
        
        // Everything is read here on the request thread, because the shown service implementation
        // is @Async and its body may run on another thread.
        Date accessDate = new Date();
        String ip = logParamsGetter.getOperationUserIp();
        String referer = httpServletRequest.getHeader("Referer");
        String currentUrl = httpServletRequest.getRequestURI();
        String httpMethod = httpServletRequest.getMethod();
        String synchronousId = logParamsGetter.getSynchronousId();
        String userAgent = logParamsGetter.getUserAgent();
        accessLogService.insertAccessLog(appCode, userId, userName, requestParams, accessTime,
                accessDate, ip, referer, currentUrl, httpMethod, synchronousId,
                userAgent);
        
        // Clearing the slot keeps a pooled thread from carrying this start time into an unrelated
        // request.
        requestStartTimeThreadLocal.remove();
    }

    public void setAccessLogService(IAccessLogService accessLogService) {
        this.accessLogService = accessLogService;
    }

    public void setLogParamsGetter(ILogParamsGetter logParamsGetter) {
		this.logParamsGetter = logParamsGetter;
	}
}

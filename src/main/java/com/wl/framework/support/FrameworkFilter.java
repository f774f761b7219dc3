/*
 * Servlet filter that wraps each HTTP request in FrameworkHttpServletRequestWapper before passing
 * it down the chain. Requests that are not HTTP pass through unchanged. After the chain returns or
 * throws, it clears the current thread's synchronous id through the fwWebFrameworkParamsGetter
 * bean, which is looked up in init.
 */
package com.wl.framework.support;

import java.io.IOException;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;

import org.springframework.web.context.support.WebApplicationContextUtils;

public class FrameworkFilter implements Filter {
	private IFrameworkParamsGetter webFrameworkParamsGetter;

	@Override
	public void init(FilterConfig filterConfig) throws ServletException {
		// 每个请求结束时清除其同步ID
		webFrameworkParamsGetter = WebApplicationContextUtils.getRequiredWebApplicationContext(filterConfig.getServletContext())
				.getBean("fwWebFrameworkParamsGetter", IFrameworkParamsGetter.class);
	}

	@Override
	public void doFilter(ServletRequest servletRequest, ServletResponse response, FilterChain chain)
		throws IOException, ServletException {
		FrameworkHttpServletRequestWapper requestWapper = null;
		if (servletRequest instanceof HttpServletRequest) {
			requestWapper = new FrameworkHttpServletRequestWapper((HttpServletRequest) servletRequest);
		}
		try {
			if (requestWapper != null) {
				chain.doFilter(requestWapper, response);
			} else {
				chain.doFilter(servletRequest, response);
			}
		} finally {
			// Servlet containers reuse threads, so without this cleanup the next request on the
			// same thread would inherit the previous request's id.
			webFrameworkParamsGetter.cleanSynchronousId();
		}
	}

	@Override
	public void destroy() {

	}
}

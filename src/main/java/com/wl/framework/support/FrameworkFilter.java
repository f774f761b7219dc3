package com.wl.framework.support;

import java.io.IOException;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;

public class FrameworkFilter implements Filter {
	@Override
	public void init(FilterConfig filterConfig) throws ServletException {

	}

	@Override
	public void doFilter(ServletRequest servletRequest, ServletResponse response, FilterChain chain)
		throws IOException, ServletException {
		FrameworkHttpServletRequestWapper requestWapper = null;
		if (servletRequest instanceof HttpServletRequest) {
			requestWapper = new FrameworkHttpServletRequestWapper((HttpServletRequest) servletRequest);
		}
		if (requestWapper != null) {
			chain.doFilter(requestWapper, response);
		} else {
			chain.doFilter(servletRequest, response);
		}
	}

	@Override
	public void destroy() {

	}
}

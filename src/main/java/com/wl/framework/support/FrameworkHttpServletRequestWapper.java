/*
 * Reads the whole incoming body into a byte array at construction, then serves getInputStream and
 * getReader from that in-memory copy. Both methods share one stream object, so all reads advance a
 * single position, and reset() on it rewinds to the start so a later reader can see the body
 * again. The original stream is drained up front, so form parameters are rebuilt from the cached
 * bytes and merged with the wrapped request's own parameters. The merged map is computed on the
 * first call and then returned read-only by every parameter accessor.
 */
package com.wl.framework.support;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.Collections;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.servlet.ReadListener;
import javax.servlet.ServletInputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang.ArrayUtils;
import org.apache.commons.lang.StringUtils;

/**
 * 缓存请求体,使其可被重复读取(访问日志通过reset()读取POST请求体)
 */
public class FrameworkHttpServletRequestWapper extends HttpServletRequestWrapper {
	private final byte[] body;
	private final ServletInputStream inputStream;
	private Map<String, String[]> parameterMap;

	public FrameworkHttpServletRequestWapper(HttpServletRequest request) throws IOException {
		super(request);
		// This drains the wrapped request's stream; after this line only the cached copy holds the
		// body.
		body = IOUtils.toByteArray(request.getInputStream());
		final ByteArrayInputStream bodyStream = new ByteArrayInputStream(body);
		inputStream = new ServletInputStream() {
			@Override
			public int read() throws IOException {
				return bodyStream.read();
			}

			@Override
			public int read(byte[] b, int off, int len) throws IOException {
				return bodyStream.read(b, off, len);
			}

			@Override
			public int available() throws IOException {
				return bodyStream.available();
			}

			@Override
			public synchronized void mark(int readlimit) {
				bodyStream.mark(readlimit);
			}

			@Override
			public synchronized void reset() throws IOException {
				// ByteArrayInputStream starts with its mark at position 0, so reset() without an
				// earlier mark() rewinds to the first byte.
				bodyStream.reset();
			}

			@Override
			public boolean markSupported() {
				return true;
			}

			@Override
			public boolean isFinished() {
				return bodyStream.available() == 0;
			}

			@Override
			public boolean isReady() {
				return true;
			}

			@Override
			public void setReadListener(ReadListener readListener) {
				throw new UnsupportedOperationException();
			}
		};
	}

	@Override
	public ServletInputStream getInputStream() throws IOException {
		return inputStream;
	}

	@Override
	public BufferedReader getReader() throws IOException {
		String encoding = getCharacterEncoding() != null ? getCharacterEncoding() : "UTF-8";
		// Each call builds a new reader over the same stream, so a BufferedReader that reads ahead
		// may take bytes that a second reader then misses.
		return new BufferedReader(new InputStreamReader(inputStream, encoding));
	}

	// 请求体已被缓存,表单参数从缓存的请求体中解析
	@Override
	public Map<String, String[]> getParameterMap() {
		if (parameterMap == null) {
			// super.getParameterMap() still yields the parameters the wrapped request parses
			// itself, such as those from the query string. Body pairs are appended after them, so
			// when a name appears in both, getParameter returns the wrapped request's value.
			Map<String, String[]> params = new LinkedHashMap<>(super.getParameterMap());
			if (StringUtils.startsWithIgnoreCase(getContentType(), "application/x-www-form-urlencoded")) {
				String encoding = getCharacterEncoding() != null ? getCharacterEncoding() : "UTF-8";
				try {
					// split drops empty tokens, so "a=1&&b=2" gives two pairs, and a pair with no
					// "=" becomes a name with an empty value. Example: "item=book&count=2" yields
					// item→[book] and count→[2].
					for (String pair : StringUtils.split(new String(body, encoding), '&')) {
						try {
							String name = URLDecoder.decode(StringUtils.substringBefore(pair, "="), encoding);
							String value = URLDecoder.decode(StringUtils.substringAfter(pair, "="), encoding);
							params.put(name, (String[]) ArrayUtils.add(params.get(name), value));
						} catch (IllegalArgumentException e) {
							// 转义错误的参数被忽略,其余参数照常解析
						}
					}
				} catch (UnsupportedEncodingException e) {
					throw new IllegalStateException(e);
				}
			}
			parameterMap = Collections.unmodifiableMap(params);
		}
		return parameterMap;
	}

	@Override
	public String getParameter(String name) {
		String[] values = getParameterMap().get(name);
		return values != null && values.length > 0 ? values[0] : null;
	}

	@Override
	public String[] getParameterValues(String name) {
		return getParameterMap().get(name);
	}

	@Override
	public Enumeration<String> getParameterNames() {
		return Collections.enumeration(getParameterMap().keySet());
	}
}

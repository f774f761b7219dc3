/*
 * Client-side AOP interceptor that turns a proxied method call into a Spring RemoteInvocation and
 * posts it as JSON to the service URL. It then rebuilds the return value or thrown exception from
 * the JSON reply. invoke runs each IRemotingHandlerInterceptor in list order, once before the
 * request and once after the response. afterPropertiesSet appends two handler beans fetched by
 * name from the application context, so that context must be set first. The reply must be {} for
 * null, {"value":...} for a result shaped by the method's declared return type, or
 * {"exception":...} for a remote failure.
 */
package com.wl.framework.remoting.accessor;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.wl.framework.remoting.FoundationConverter;
import com.wl.framework.remoting.interceptor.IRemotingHandlerInterceptor;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InvalidClassException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.net.ConnectException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.aopalliance.intercept.MethodInterceptor;
import org.aopalliance.intercept.MethodInvocation;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.springframework.aop.support.AopUtils;
import org.springframework.beans.BeansException;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.springframework.remoting.RemoteAccessException;
import org.springframework.remoting.RemoteConnectFailureException;
import org.springframework.remoting.RemoteInvocationFailureException;
import org.springframework.remoting.httpinvoker.HttpInvokerClientConfiguration;
import org.springframework.remoting.support.RemoteInvocation;
import org.springframework.remoting.support.RemoteInvocationBasedAccessor;
import org.springframework.remoting.support.RemoteInvocationResult;

public class FastJsonHttpInvokerClientInterceptor extends RemoteInvocationBasedAccessor implements
        MethodInterceptor, HttpInvokerClientConfiguration, InitializingBean, ApplicationContextAware {

	/**
	 * Only returned by getCodebaseUrl for the HttpInvokerClientConfiguration contract.
	 */
	private String codebaseUrl;
	/**
	 * Target of every POST and the URL named in toString and error messages.
	 */
	private String serviceUrl;
	/**
	 * May be injected; afterPropertiesSet creates it when absent and then appends the two default
	 * handlers.
	 */
	private List<IRemotingHandlerInterceptor> remotingHandlerInterceptorList;
	/**
	 * Spring sets this before afterPropertiesSet, which needs it to fetch the default handlers.
	 */
	private ApplicationContext applicationContext;

	@Override
	public Object invoke(MethodInvocation methodInvocation) throws Throwable {
		// Answers toString locally so printing the proxy does not make a remote call.
		if (AopUtils.isToStringMethod(methodInvocation.getMethod())) {
			return "HTTP invoker proxy for service URL [" + getServiceUrl() + "]";
		}
		// Builds the invocation through the RemoteInvocationFactory inherited from
		// RemoteInvocationBasedAccessor.
		RemoteInvocation invocation = createRemoteInvocation(methodInvocation);
		RemoteInvocationResult result = null;
		try {
			// Handlers see the invocation before executeRequest serializes it, so any change they
			// make to it is sent.
			if (null != remotingHandlerInterceptorList) {
				for (IRemotingHandlerInterceptor remotingHandlerInterceptor : remotingHandlerInterceptorList) {
					remotingHandlerInterceptor.beforeRequest(serviceUrl, invocation);
				}
			}
			result = executeRequest(invocation, methodInvocation);
			// afterResponse receives the rebuilt result, including a remote exception held as
			// data, before it is unwrapped.
			if (null != remotingHandlerInterceptorList) {
				for (IRemotingHandlerInterceptor remotingHandlerInterceptor : remotingHandlerInterceptorList) {
					remotingHandlerInterceptor.afterResponse(serviceUrl, result);
				}
			}
		} catch (Throwable ex) {
			// convertHttpInvokerAccessException throws the wrapped exception itself, so this throw
			// statement never receives a value.
			throw convertHttpInvokerAccessException(ex);
		}
		try {
			// Returns the remote value, or rethrows the remote exception held in the result.
			return recreateRemoteInvocationResult(result);
		} catch (Throwable ex) {
			// When the service's exception was wrapped in InvocationTargetException, the
			// underlying exception propagates unchanged; any other failure is wrapped.
			if (result.hasInvocationTargetException()) {
				throw ex;
			} else {
				throw new RemoteInvocationFailureException("Invocation of method ["
						+ methodInvocation.getMethod() + "] failed in HTTP invoker remote service at ["
						+ getServiceUrl() + "]", ex);
			}
		}
	}

	/**
	 * Every branch throws and none returns: ConnectException becomes
	 * RemoteConnectFailureException, class-loading errors get a deserialization message, and
	 * anything else gets a generic access message.
	 */
	protected RemoteAccessException convertHttpInvokerAccessException(Throwable ex) {
		if (ex instanceof ConnectException) {
			throw new RemoteConnectFailureException("Could not connect to HTTP invoker remote service at ["
					+ getServiceUrl() + "]", ex);
		} else if (ex instanceof ClassNotFoundException || ex instanceof NoClassDefFoundError
				|| ex instanceof InvalidClassException) {
			throw new RemoteAccessException("Could not deserialize result from HTTP invoker remote service ["
					+ getServiceUrl() + "]", ex);
		} else {
			throw new RemoteAccessException("Could not access HTTP invoker remote service at ["
					+ getServiceUrl() + "]", ex);
		}
	}

	protected RemoteInvocationResult executeRequest(RemoteInvocation invocation,
			MethodInvocation originalInvocation) throws Exception {
		// Each call creates its own client and shuts its connection manager down after reading the
		// reply, so no connections are kept between calls.
		HttpClient client = new DefaultHttpClient();
		HttpPost httpPost = new HttpPost(serviceUrl);
		httpPost.setHeader("Content-Type", "application/json; charset=utf8");
		// The request body is the fastjson form of the whole RemoteInvocation, sent as UTF-8.
		String postJson = JSON.toJSONString(invocation);
		HttpEntity postJsonEntity = new StringEntity(postJson, "UTF-8");
		httpPost.setEntity(postJsonEntity);
		HttpResponse httpResponse = client.execute(httpPost);
		// The whole body is read into a string first, because the shutdown that follows closes the
		// connection it streams from.
		InputStream ris = httpResponse.getEntity().getContent();
		String responseJson = toString(ris);
		client.getConnectionManager().shutdown();
		// Both return types are passed because collection results need their element types from
		// the generic form.
		return toRemoteInvocationResult(responseJson, originalInvocation.getMethod().getReturnType(),
				originalInvocation.getMethod().getGenericReturnType());
	}

	private RemoteInvocationResult toRemoteInvocationResult(String json, Class<?> returnClz,
			Type genericReturnType) throws ParseException {
		// Only the exact text {} means a null result; variants with whitespace reach the error
		// branch at the end.
		if (json.equals("{}")) {
			return new RemoteInvocationResult(null);
		} else if (json.startsWith("{\"value\":")) {
			// Strips the prefix and the final character, e.g. {"value":[1,2]} gives [1,2].
			String valueStr = json.substring("{\"value\":".length(), json.length() - 1);
			Object valueObj = null;
			// Branch order matters: isAssignableFrom also accepts supertypes, so a declared Object
			// or Serializable return type is caught here and parsed as a String.
			if (returnClz.isAssignableFrom(String.class)) {
				valueObj = JSON.parseObject(valueStr, String.class);
			} else if (returnClz.isAssignableFrom(Integer.class)) {
				valueObj = Integer.valueOf(valueStr);
			} else if (returnClz.isAssignableFrom(Double.class)) {
				valueObj = Double.valueOf(valueStr);
			} else if (returnClz.isAssignableFrom(Float.class)) {
				valueObj = Float.valueOf(valueStr);
			} else if (returnClz.isAssignableFrom(boolean.class)) {
				valueObj = Boolean.valueOf(valueStr);
			} else if (returnClz.isAssignableFrom(char.class)) {
				// The value arrives as a JSON string such as "x", so it is parsed to a String and
				// its first char is taken.
				valueObj = JSON.parseObject(valueStr, String.class).charAt(0);
			} else if (returnClz.isAssignableFrom(short.class)) {
				valueObj = Short.valueOf(valueStr);
			} else if (returnClz.isAssignableFrom(byte.class)) {
				valueObj = Byte.valueOf(valueStr);
			} else if (returnClz.isAssignableFrom(Date.class)) {
				valueObj = JSON.parseObject(valueStr, Date.class);
			} else if (returnClz.isAssignableFrom(List.class)){
				// Needs a parameterized return type with a plain class argument, e.g. List<User>
				// gives User; a raw List or List<?> makes these casts throw ClassCastException.
				Type[] actualTypeArguments = ((ParameterizedType)genericReturnType).getActualTypeArguments();
				Class<?> type = (Class<?>)actualTypeArguments[0];
				valueObj = JSON.parseArray(valueStr, type);
			}  else if (returnClz.isAssignableFrom(Set.class)){
				Type[] actualTypeArguments = ((ParameterizedType)genericReturnType).getActualTypeArguments();
				Class<?> type = (Class<?>)actualTypeArguments[0];
				// Parsed as a list and then copied into a HashSet, so duplicates collapse and
				// order is lost.
				List<?> jsonArray = JSON.parseArray(valueStr, type);
				Set<Object> set = new HashSet<Object>();
				for(Object o : jsonArray){
					set.add(o);
				}
				valueObj = set;
			} else if (returnClz.isAssignableFrom(Map.class)){
				Type[] actualTypeArguments = ((ParameterizedType)genericReturnType).getActualTypeArguments();
				Class<?> keyType = (Class<?>)actualTypeArguments[0];
				Class<?> valueType = (Class<?>)actualTypeArguments[1];
				// Parsed untyped first; each key and value is then converted as a simple type, or
				// as a JSONObject when FoundationConverter returns null.
				Map map = JSON.parseObject(valueStr, Map.class);
				Map<Object,Object> result = new HashMap<Object,Object>();
				for(Object o : map.keySet()){
					Object k = FoundationConverter.foundationTypeConvert(o, keyType);
					Object v = FoundationConverter.foundationTypeConvert(map.get(o), valueType);
					if(null == k){
						// For a non-simple key type, such as an object key in Map<User,Long>, the
						// raw key must be a JSONObject, or this cast fails.
						k = JSONObject.toJavaObject((JSONObject)o, keyType);
					}
					if(null == v){
						v = JSONObject.toJavaObject((JSONObject)map.get(o), valueType);
					}
					result.put(k, v);
				}
				valueObj = result;
			} else {
				// Any other type, such as a bean class, is parsed directly by fastjson.
				valueObj = JSON.parseObject(valueStr, returnClz);
			}
			return new RemoteInvocationResult(valueObj);
		} else if (json.startsWith("{\"exception\":")) {
			// Uses the same prefix and last-character stripping as the value branch.
			String exceptionStr = json.substring("{\"exception\":".length(), json.length() - 1);
			// The @type field at the start of the JSON names the exception class, and the check
			// below reads it.
			Object exceptionObj = JSON.parseObject(exceptionStr, Throwable.class);
			// InvocationTargetException不能被反序列化,以其cause(服务抛出的异常)重建
			if (exceptionStr.startsWith("{\"@type\":\"" + InvocationTargetException.class.getName() + "\"")) {
				// The wrapper lets invoke detect, through hasInvocationTargetException, that the
				// service method itself threw.
				exceptionObj = new InvocationTargetException(((Throwable) exceptionObj).getCause());
			}
			// A parse result that is not a Throwable, e.g. null, is rejected.
			if (exceptionObj instanceof Throwable) {
				return new RemoteInvocationResult((Throwable) exceptionObj);
			} else {
				throw new RemoteAccessException("Exception in response body [" + exceptionStr + "] is illegal");
			}
		} else {
			// Any other body shape, including an empty string, is rejected as a protocol error.
			throw new RemoteAccessException("Could not found value or exception in the [" + json + "]");
		}
	}

	/**
	 * Collects every byte until read returns -1 and only then decodes them as UTF-8, so multi-byte
	 * characters are never split.
	 */
	private String toString(InputStream is) throws IOException {
		ByteArrayOutputStream baos = null;
		try {
			baos = new ByteArrayOutputStream();
			int b = -1;
			while ((b = is.read()) != -1) {
				baos.write(b);
			}
			String json = baos.toString("utf-8");
			return json;
		} finally {
			if (null != baos) {
				baos.close();
			}
		}
	}

	@Override
	public void afterPropertiesSet() {
		// The parent check calls getServiceUrl, which this class overrides, so a missing
		// serviceUrl fails at startup.
		super.afterPropertiesSet();
		if (null == remotingHandlerInterceptorList) {
			remotingHandlerInterceptorList = new ArrayList<IRemotingHandlerInterceptor>();
		}
		// Both beans must exist under these names or getBean throws; they are appended after any
		// injected handlers, so they run last in both loops of invoke.
		IRemotingHandlerInterceptor fwDefaultClientExtraParamsHandler = (IRemotingHandlerInterceptor) applicationContext
				.getBean("fwDefaultClientExtraParamsHandler");
		remotingHandlerInterceptorList.add(fwDefaultClientExtraParamsHandler);
		IRemotingHandlerInterceptor fwDefaultClientRemotingLoggerHandler = (IRemotingHandlerInterceptor) applicationContext
				.getBean("fwDefaultClientRemotingLoggerHandler");
		remotingHandlerInterceptorList.add(fwDefaultClientRemotingLoggerHandler);
	}

	@Override
	public void setApplicationContext(ApplicationContext applicationContext) throws BeansException {
		this.applicationContext = applicationContext;
	}

	/**
	 * Overrides the parent accessor so the parent's startup check and the
	 * HttpInvokerClientConfiguration contract read this class's own field.
	 */
	@Override
	public String getServiceUrl() {
		return serviceUrl;
	}

	public void setServiceUrl(String serviceUrl) {
		this.serviceUrl = serviceUrl;
	}

	@Override
	public String getCodebaseUrl() {
		return codebaseUrl;
	}

	public void setCodebaseUrl(String codebaseUrl) {
		this.codebaseUrl = codebaseUrl;
	}
}

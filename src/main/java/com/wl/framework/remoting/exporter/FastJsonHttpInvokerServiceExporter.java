/*
 * Serves Spring HTTP-invoker style remote calls over JSON: handleRequest reads a RemoteInvocation
 * from the request body and converts its loosely typed arguments to the declared parameter types
 * of the service method. It then runs the before-interceptors, invokes the target through the
 * proxy, runs the after-interceptors and writes the RemoteInvocationResult back as JSON.
 * afterPropertiesSet must run before any request, since it builds the proxy and appends three
 * default interceptors looked up by bean name in the ApplicationContext that setApplicationContext
 * stores. The proxy and interceptor list are shared by all requests after initialisation.
 */
package com.wl.framework.remoting.exporter;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;
import com.alibaba.fastjson.parser.ParserConfig;
import com.alibaba.fastjson.util.TypeUtils;
import com.wl.framework.remoting.FoundationConverter;
import com.wl.framework.remoting.interceptor.IRemotingHandlerInterceptor;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.math.BigDecimal;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.beans.BeansException;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.springframework.remoting.support.RemoteInvocation;
import org.springframework.remoting.support.RemoteInvocationBasedExporter;
import org.springframework.remoting.support.RemoteInvocationResult;
import org.springframework.web.HttpRequestHandler;
import org.springframework.web.util.NestedServletException;

/**
 * 服务端http-json的交互动作实际的承接类 <br />
 */
public class FastJsonHttpInvokerServiceExporter extends RemoteInvocationBasedExporter implements HttpRequestHandler,
    InitializingBean, ApplicationContextAware {

  /** 真实的service */
  private Object proxy;
  /** server端的远程接口拦截器列表 */
  private List<IRemotingHandlerInterceptor> remotingHandlerInterceptorList;
  /** ApplicationContext对象 */
  private ApplicationContext applicationContext;

  /**
   * Interceptors receive the simple class name of the configured service object, not of the proxy.
   * The before phase sees arguments already converted, and the after phase also runs when the
   * service threw, because that failure is carried inside the result.
   */
  @Override
  public void handleRequest(HttpServletRequest request, HttpServletResponse response) throws ServletException,
      IOException {
    try {
      RemoteInvocation invocation = readRemoteInvocation(request);
      // The null check matters only if afterPropertiesSet has not yet created the list.
      if (remotingHandlerInterceptorList != null) {
        for (IRemotingHandlerInterceptor remotingHandlerInterceptor : remotingHandlerInterceptorList) {
          remotingHandlerInterceptor.beforeRequest(this.getService().getClass().getSimpleName(), invocation);
        }
      }
      // Calls go through the proxy built by afterPropertiesSet rather than the raw service, so
      // initialisation must have run first.
      RemoteInvocationResult result = invokeAndCreateResult(invocation, this.getProxy());
      if (remotingHandlerInterceptorList != null) {
        for (IRemotingHandlerInterceptor remotingHandlerInterceptor : remotingHandlerInterceptorList) {
          remotingHandlerInterceptor.afterResponse(this.getService().getClass().getSimpleName(), result);
        }
      }
      // Reached only after every after-interceptor has returned; an interceptor that throws stops
      // the body from being written and surfaces as the generic handler exception below.
      writeRemoteInvocationResult(request, response, result);
    } catch (ClassNotFoundException ex) {
      throw new NestedServletException("Class not found during deserialization", ex);
    } catch (NoSuchMethodException e) {
      throw new NestedServletException("Method not found during deserialization", e);
    } catch (ParseException e) {
      throw new NestedServletException("Argument convert exception", e);
    } catch (Throwable e) {
      // Catches everything else, including IOException from reading or writing the body and
      // exceptions from interceptors, so the caller always gets a NestedServletException.
      throw new NestedServletException("Handler exception", e);
    }
  }

  /**
   * @return the proxy
   */
  public Object getProxy() {
    // Null until afterPropertiesSet assigns it.
    return proxy;
  }

  /**
   * 获取客户端传来的参数数据并做类型转换
   * 
   * @param request httpservlet的请求对象
   * @return 远程调用请求对象
   * @throws IOException
   * @throws ClassNotFoundException
   * @throws NoSuchMethodException
   * @throws ParseException
   */
  @SuppressWarnings("resource")
  protected RemoteInvocation readRemoteInvocation(HttpServletRequest request) throws IOException,
      ClassNotFoundException, NoSuchMethodException, ParseException {

    // Declared outside the try so the finally block can close it; closing a ByteArrayOutputStream
    // has no effect, and the request stream is left to the servlet container.
    ByteArrayOutputStream baos = null;
    try {
      baos = new ByteArrayOutputStream();
      InputStream ris = request.getInputStream();
      int b = -1;
      // Copies the whole body one byte at a time until end of stream.
      while ((b = ris.read()) != -1) {
        baos.write(b);
      }
      // The body is decoded as UTF-8 regardless of the request's declared character encoding.
      String json = baos.toString("UTF-8");
      // SafeMode turns off fastjson autoType, so type names inside the JSON are not used.
      // Arguments therefore arrive as generic values such as Integer, BigDecimal, String, Boolean,
      // JSONArray or JSONObject, which the loop below converts.
      RemoteInvocation invocation = JSON.parseObject(json, RemoteInvocation.class, Feature.SafeMode);
      Class<?>[] parameterTypes = invocation.getParameterTypes();
      Object[] arguments = invocation.getArguments();
      // Resolves the method on the service interface by name and the exact parameter types sent by
      // the client; no match raises NoSuchMethodException, reported as "Method not found".
      Method method = getServiceInterface().getMethod(invocation.getMethodName(), parameterTypes);
      Type[] genericParamterTypes = method.getGenericParameterTypes();
      // Indexes line up with the method's generic parameter types; an arguments array shorter than
      // parameterTypes throws ArrayIndexOutOfBoundsException, reported as a handler exception.
      for (int i = 0; i < parameterTypes.length; i++) {
        Class<?> paramterType = parameterTypes[i];
        Object argument = arguments[i];
        Type genericParameterType = genericParamterTypes[i];
        // Null arguments, and arguments already of the exact declared class, are left alone. For
        // example, an Integer 5 sent for a long parameter differs from long.class, so convert
        // turns it into 5L.
        if (argument != null && !argument.getClass().equals(paramterType)) {
          arguments[i] = convert(argument, paramterType, genericParameterType);
        }
      }
      return invocation;
    } finally {
      if (baos != null) {
        baos.close();
      }
    }

  }

  /**
   * 类型转换
   * 
   * @param from 原对象
   * @param toClz 目标类型
   * @param genericParamterType 目标类型的范型
   * @return 目标类型实例
   * @throws ParseException 解析异常
   */
  @SuppressWarnings({"unchecked", "rawtypes"})
  private Object convert(Object from, Class<?> toClz, Type genericParamterType) throws ParseException {
    // The input is returned unchanged whenever no branch applies, e.g. an Integer for an int
    // parameter, which reflection unboxes during invocation.
    Object to = from;
    // 判断基本类型
    if (from.getClass().equals(Integer.class)) {
      // int -> long/Long
      if (toClz.isAssignableFrom(long.class) || toClz.isAssignableFrom(Long.class)) {
        // The widening is lossless, e.g. Integer 7 becomes Long 7.
        to = ((Integer) from).longValue();
      } else if (toClz.isAssignableFrom(short.class) || toClz.isAssignableFrom(Short.class)) {
        // Goes through the decimal string, so an out-of-range value such as 40000 for short, or
        // 200 for byte below, throws NumberFormatException instead of wrapping.
        to = Short.valueOf(from.toString());
      } else if (toClz.isAssignableFrom(byte.class) || toClz.isAssignableFrom(Byte.class)) {
        to = Byte.valueOf(from.toString());
      }
    } else if (from.getClass().isAssignableFrom(BigDecimal.class)) {
      // BigDecimal -> float/Float
      if (toClz.isAssignableFrom(float.class) || toClz.isAssignableFrom(Float.class)) {
        // JSON decimals arrive as BigDecimal; floatValue may round, e.g. 0.1 becomes the nearest
        // float.
        to = ((BigDecimal) from).floatValue();
      } else if (toClz.isAssignableFrom(double.class) || toClz.isAssignableFrom(Double.class)) {
        // BigDecimal -> double/Double
        to = ((BigDecimal) from).doubleValue();
      }
    } else if (from.getClass().isAssignableFrom(String.class)) {
      // String -> char/Char
      if (toClz.isAssignableFrom(char.class) || toClz.isAssignableFrom(Character.class)) {
        // Only the first character is kept, so "ab" gives 'a' and an empty string throws
        // StringIndexOutOfBoundsException.
        to = from.toString().charAt(0);
      }
    } else if (from.getClass().isAssignableFrom(Boolean.class)) {
      // Boolean -> boolean/Boolean
      if (toClz.isAssignableFrom(boolean.class) || toClz.isAssignableFrom(Boolean.class)) {
        // A Boolean already fits both targets through boxing, so the value passes through
        // unchanged.
        to = from;
      }
    } else if (toClz.isAssignableFrom(Set.class)) {
      // 目标类型是Set
      if (from.getClass().isAssignableFrom(JSONArray.class)) {
        // 原类型是JSONArray
        JSONArray jsonArray = (JSONArray) from;
        Object jsonObj = null;
        Set<Object> set = new HashSet<Object>(jsonArray.size());
        for (int i = 0; i < jsonArray.size(); i++) {
          jsonObj = jsonArray.get(i);
          // The parameter must be declared with a concrete class argument, e.g. Set<Long>, whose
          // first type argument is the element type; a raw Set or a wildcard fails these casts.
          Type[] actualTypeArguments = ((ParameterizedType) genericParamterType).getActualTypeArguments();
          Class<?> innerType = (Class<?>) actualTypeArguments[0];
          Object bean = FoundationConverter.foundationTypeConvert(jsonObj, innerType);
          // A null from FoundationConverter marks the element as not a basic type, so it is read
          // as a JSONObject and bound to the element class; equal elements collapse into one entry
          // in the HashSet.
          if (null == bean) {
            // jsonObj不是基本类型
            set.add(JSONObject.toJavaObject(jsonArray.getJSONObject(i), innerType));
          } else {
            set.add(bean);
          }
        }
        to = set;
      }
    } else if (toClz.isAssignableFrom(List.class)) {
      // 目标类型List
      if (from.getClass().isAssignableFrom(JSONArray.class)) {
        // 原类型是JSONArray
        JSONArray jsonArray = (JSONArray) from;
        Object jsonObj = null;
        List<Object> list = new ArrayList<Object>(jsonArray.size());
        for (int i = 0; i < jsonArray.size(); i++) {
          jsonObj = jsonArray.get(i);
          Type[] actualTypeArguments = ((ParameterizedType) genericParamterType).getActualTypeArguments();
          Class<?> innerType = (Class<?>) actualTypeArguments[0];
          // Same element handling as the Set branch, but the order and duplicates of the JSON
          // array are kept.
          Object bean = FoundationConverter.foundationTypeConvert(jsonObj, innerType);
          if (null == bean) {
            // jsonObj不是基本类型
            list.add(JSONObject.toJavaObject(jsonArray.getJSONObject(i), innerType));
          } else {
            list.add(bean);
          }
        }
        to = list;
      }
    } else if (toClz.isAssignableFrom(Map.class)) {
      // 目标类型是Map
      if (from.getClass().isAssignableFrom(JSONObject.class)) {
        // 原类型是JSONObject
        JSONObject fromObject = (JSONObject) from;
        Map map = new HashMap();
        // Requires a declaration such as Map<String, Long>, so that both type arguments are
        // concrete classes.
        Type[] actualTypeArguments = ((ParameterizedType) genericParamterType).getActualTypeArguments();
        Class<?> keyType = (Class<?>) actualTypeArguments[0];
        Class<?> valueType = (Class<?>) actualTypeArguments[1];
        for (Object o : fromObject.keySet()) {
          Object k = FoundationConverter.foundationTypeConvert(o, keyType);
          Object v = FoundationConverter.foundationTypeConvert(fromObject.get(o), valueType);
          // Keys and values are converted independently, and either one that FoundationConverter
          // does not handle is bound from its JSONObject. Keys that convert to equal values
          // overwrite earlier entries in the HashMap.
          if (null == k) {
            // key不是基本类型
            k = JSONObject.toJavaObject((JSONObject) o, keyType);
          }
          if (null == v) {
            // value不是基本类型
            v = JSONObject.toJavaObject((JSONObject) fromObject.get(o), valueType);
          }
          map.put(k, v);
        }
        to = map;
      }
    } else {
      // 其他的类型
      to = TypeUtils.cast(from, toClz, ParserConfig.getGlobalInstance());
    }
    // Any other target, such as a bean class sent as a JSONObject, goes through fastjson
    // TypeUtils.cast with the global ParserConfig. The Set, List and Map branches return the input
    // unchanged when it is not the matching JSON container.
    return to;
  }

  /**
   * 将远程接口调用的结果RemoteInvocationResult写入到httpservlet response的writer中
   * 
   * @param request httpservlet的请求对象
   * @param response httpservlet的响应对象
   * @param result 远程接口调用的结果RemoteInvocationResult
   * @throws IOException
   */
  protected void writeRemoteInvocationResult(HttpServletRequest request, HttpServletResponse response,
      RemoteInvocationResult result) throws IOException {
    // The content type and charset are set before getWriter is called, because the servlet API
    // applies the charset only when it is set first; swapping these steps would encode the JSON
    // with the container default.
    response.setContentType("application/json; charset=utf-8");
    // Serializes the whole RemoteInvocationResult, so the client receives either the value or the
    // exception.
    String json = JSON.toJSONString(result);
    response.getWriter().write(json);
  }

  /**
   * 调用远程调用请求并将结果封装为RemoteInvocationResult
   * 
   * @param invocation 远程调用请求入参
   * @param targetObject 实际服务对象
   * @return RemoteInvocationResult 远程调用 结果封装对象
   */
  protected RemoteInvocationResult invokeAndCreateResult(RemoteInvocation invocation, Object targetObject) {
    try {
      // invoke is the inherited reflective call on the target, using the already converted
      // arguments.
      Object value = invoke(invocation, targetObject);
      return new RemoteInvocationResult(value);
    } catch (Throwable ex) {
      // Any failure from the service or from the reflective call is captured in the result, so it
      // reaches the after-interceptors and the client instead of escaping handleRequest.
      return new RemoteInvocationResult(ex);
    }
  }

  @Override
  public void afterPropertiesSet() throws Exception {
    // Wraps the configured service in the proxy that handleRequest invokes.
    proxy = getProxyForService();
    // Interceptors configured beforehand stay first, so the three defaults appended below run
    // after them in both phases.
    if (remotingHandlerInterceptorList == null) {
      remotingHandlerInterceptorList = new ArrayList<IRemotingHandlerInterceptor>();
    }
    // These beans must exist in the context under these exact names, or initialisation fails. They
    // are appended in this fixed order, which is also the order in which they run.
    IRemotingHandlerInterceptor fwDefaultServerExtraParamsHandler =
        (IRemotingHandlerInterceptor) applicationContext.getBean("fwDefaultServerExtraParamsHandler");
    remotingHandlerInterceptorList.add(fwDefaultServerExtraParamsHandler);
    IRemotingHandlerInterceptor fwDefaultServerRemotingLoggerHandler =
        (IRemotingHandlerInterceptor) applicationContext.getBean("fwDefaultServerRemotingLoggerHandler");
    remotingHandlerInterceptorList.add(fwDefaultServerRemotingLoggerHandler);
    IRemotingHandlerInterceptor fwDefaultExtraContextClearHandler =
        (IRemotingHandlerInterceptor) applicationContext.getBean("fwDefaultExtraContextClearHandler");
    remotingHandlerInterceptorList.add(fwDefaultExtraContextClearHandler);
  }

  @Override
  public void setApplicationContext(ApplicationContext applicationContext) throws BeansException {
    // Spring calls this setter before afterPropertiesSet, so the bean lookups there can rely on
    // the stored context.
    this.applicationContext = applicationContext;
  }

}

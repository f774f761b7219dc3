package com.wl.framework.remoting.plugins.extra;

import java.io.Serializable;
import java.util.Map;

/**
 * 额外参数获取<br />
 */
public interface IExtraParamterGetter {


  /**
   * 获取额外的参数
   *
   */
  Map<String, Serializable> getExtraParemter();
}

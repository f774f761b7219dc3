package com.wl.framework.remoting.plugins.extra;

import java.io.Serializable;
import java.util.Map;

/**
 * 额外参数设置<br />
 */
public interface IExtraParamterSetter {

  /**
   * 设置额外的参数
   * 
   * @param extraParamers 额外的参数
   */
  void setExtraParamer(Map<String, Serializable> extraParamers);
}

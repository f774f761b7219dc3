package com.wl.framework.session.helper;

import org.apache.shiro.session.Session;

//TODO:完成序列化与反序列化

public class FastJsonSessionSerializeHelper  {
    public static String serialize(Session session){
        return null;
    }

    public static Session deserialize(String fastjsonSession){
        return null;
    }
}

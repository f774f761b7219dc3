package com.wl.framework.session.helper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import org.apache.shiro.session.Session;
import org.apache.shiro.session.mgt.SimpleSession;

//序列化与反序列化:session属性保存其类名,反序列化时还原为原来的类

public class FastJsonSessionSerializeHelper  {
    public static String serialize(Session session){
        JSONObject attributes = new JSONObject();
        for (Object key : session.getAttributeKeys()) {
            Object value = session.getAttribute(key);
            JSONObject attribute = new JSONObject();
            attribute.put("class", value.getClass().getName());
            attribute.put("value", value);
            attributes.put(String.valueOf(key), attribute);
        }
        JSONObject json = new JSONObject();
        json.put("id", session.getId());
        json.put("startTimestamp", session.getStartTimestamp());
        json.put("lastAccessTime", session.getLastAccessTime());
        json.put("timeout", session.getTimeout());
        json.put("host", session.getHost());
        json.put("attributes", attributes);
        return json.toJSONString();
    }

    public static Session deserialize(String fastjsonSession){
        JSONObject json = JSON.parseObject(fastjsonSession);
        SimpleSession session = new SimpleSession();
        session.setId(json.getString("id"));
        session.setStartTimestamp(json.getDate("startTimestamp"));
        session.setLastAccessTime(json.getDate("lastAccessTime"));
        session.setTimeout(json.getLongValue("timeout"));
        session.setHost(json.getString("host"));
        JSONObject attributes = json.getJSONObject("attributes");
        for (String key : attributes.keySet()) {
            JSONObject attribute = attributes.getJSONObject(key);
            try {
                session.setAttribute(key, attribute.getObject("value", Class.forName(attribute.getString("class"))));
            } catch (ClassNotFoundException e) {
                throw new IllegalArgumentException(e);
            }
        }
        return session;
    }
}

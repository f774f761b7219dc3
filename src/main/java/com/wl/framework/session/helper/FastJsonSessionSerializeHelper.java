/*
 * Turns a Shiro session into a JSON string and back. serialize writes the session's fields plus an
 * attributes object in which typed wraps each attribute value together with its class name.
 * deserialize rebuilds a SimpleSession, and untyped unwraps each attribute by loading the named
 * class and converting the stored value to it. A principal collection is stored as realm names
 * mapped to arrays of wrapped principals, recursively, and is rebuilt as a
 * SimplePrincipalCollection.
 */
package com.wl.framework.session.helper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;

import org.apache.shiro.session.Session;
import org.apache.shiro.session.mgt.SimpleSession;
import org.apache.shiro.subject.PrincipalCollection;
import org.apache.shiro.subject.SimplePrincipalCollection;

//序列化与反序列化:session属性保存其类名,反序列化时还原为原来的类;PrincipalCollection按realm保存其principal

public class FastJsonSessionSerializeHelper  {
    public static String serialize(Session session){
        // Passing true makes the JSONObject keep insertion order, so attributes are written in the
        // order the session returned their keys.
        JSONObject attributes = new JSONObject(true);
        for (Object key : session.getAttributeKeys()) {
            attributes.put(String.valueOf(key), typed(session.getAttribute(key)));
        }
        JSONObject json = new JSONObject();
        json.put("id", session.getId());
        json.put("startTimestamp", session.getStartTimestamp());
        json.put("lastAccessTime", session.getLastAccessTime());
        json.put("timeout", session.getTimeout());
        json.put("host", session.getHost());
        // Only SimpleSession exposes these two fields; for other session types they are left out,
        // and deserialize then gets a null stop timestamp and expired = false.
        if (session instanceof SimpleSession) {
            json.put("stopTimestamp", ((SimpleSession) session).getStopTimestamp());
            json.put("expired", ((SimpleSession) session).isExpired());
        }
        json.put("attributes", attributes);
        return json.toJSONString();
    }

    public static Session deserialize(String fastjsonSession){
        // OrderedField keeps the parsed keys in their stored order, so attributes are set back in
        // the same order they were written.
        JSONObject json = JSON.parseObject(fastjsonSession, Feature.OrderedField);
        SimpleSession session = new SimpleSession();
        session.setId(json.getString("id"));
        session.setStartTimestamp(json.getDate("startTimestamp"));
        session.setLastAccessTime(json.getDate("lastAccessTime"));
        session.setTimeout(json.getLongValue("timeout"));
        session.setHost(json.getString("host"));
        session.setStopTimestamp(json.getDate("stopTimestamp"));
        session.setExpired(json.getBooleanValue("expired"));
        JSONObject attributes = json.getJSONObject("attributes");
        for (String key : attributes.keySet()) {
            try {
                session.setAttribute(key, untyped(attributes.getJSONObject(key)));
            } catch (ClassNotFoundException e) {
                // A class name that cannot be loaded is rethrown unchecked, stopping the rebuild
                // at that attribute.
                throw new IllegalArgumentException(e);
            }
        }
        return session;
    }

    private static JSONObject typed(Object value) {
        JSONObject typed = new JSONObject(true);
        typed.put("class", value.getClass().getName());
        // Principal collections are split by realm because their principals need their own class
        // names to be rebuilt.
        if (value instanceof PrincipalCollection) {
            PrincipalCollection principals = (PrincipalCollection) value;
            JSONObject realms = new JSONObject(true);
            for (String realmName : principals.getRealmNames()) {
                JSONArray realmPrincipals = new JSONArray();
                for (Object principal : principals.fromRealm(realmName)) {
                    realmPrincipals.add(typed(principal));
                }
                realms.put(realmName, realmPrincipals);
            }
            typed.put("realms", realms);
        } else {
            typed.put("value", value);
        }
        return typed;
    }

    private static Object untyped(JSONObject typed) throws ClassNotFoundException {
        Class<?> type = Class.forName(typed.getString("class"));
        if (!PrincipalCollection.class.isAssignableFrom(type)) {
            // Fastjson converts the stored JSON value into the loaded class, e.g.
            // {"class":"java.lang.Long","value":5} gives the Long 5.
            return typed.getObject("value", type);
        }
        // Whatever collection class was recorded, the result is always a
        // SimplePrincipalCollection, filled realm by realm with each principal unwrapped
        // recursively.
        SimplePrincipalCollection principals = new SimplePrincipalCollection();
        JSONObject realms = typed.getJSONObject("realms");
        for (String realmName : realms.keySet()) {
            for (Object principal : realms.getJSONArray(realmName)) {
                principals.add(untyped((JSONObject) principal), realmName);
            }
        }
        return principals;
    }
}

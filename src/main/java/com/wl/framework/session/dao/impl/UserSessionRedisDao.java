/*
 * Tracks which session ids belong to each user in Redis so that all of a user's sessions can be
 * removed at once. addSessionId adds an id to a set keyed by "user_session:" plus the user id.
 * clearSession reads that set, deletes the "shiro-session:" key built from each member, then
 * deletes the set. Each method borrows a Jedis connection from the sentinel pool and returns it in
 * finally, even when a command throws.
 */
package com.wl.framework.session.dao.impl;

import com.wl.framework.session.dao.IUserSessionDao;

import java.io.Serializable;
import java.util.Set;

import javax.annotation.Resource;

import org.springframework.stereotype.Component;

import redis.clients.jedis.Jedis;
import redis.clients.jedis.JedisSentinelPool;

@Component("fwUserSessionRedisDao")
public class UserSessionRedisDao implements IUserSessionDao {
    @Resource(name = "fwJedisPool")
    private JedisSentinelPool jedisSentinelPool;
    private static String SESSION_USER_ID = "user_session:";
    private final String REDIS_SHIRO_SESSION = "shiro-session:";
    //session in redis 1 days
    private static int SESSION_USER_TIME_OUT = 60 * 60 * 24 * 1;

    @Override
    public void addSessionId(Long userId, Serializable sessionId) {
        Jedis jedis = null;
        try{
            jedis = jedisSentinelPool.getResource();
            String redisKey = getRedisUserSessionIdKey(userId);
            jedis.sadd(redisKey,sessionId.toString());
            // The expiry is reset on every add, so the set lives one day past the most recent add
            // rather than the first.
            jedis.expire(redisKey, SESSION_USER_TIME_OUT);
        }finally {
            if (jedis != null){
                jedis.close();
            }
        }
    }

    @Override
    public void clearSession(Long userId) {
        Jedis jedis = null;
        try{
            jedis = jedisSentinelPool.getResource();
            String userSessionKey = getRedisUserSessionIdKey(userId);
            Set<String> sessionIdSet =  jedis.smembers(userSessionKey);
            for(String sessionId: sessionIdSet){
                String sessionKey = getRedisSessionKey(sessionId);
                jedis.del(sessionKey);
            }
            // The set is removed only after its members have been used to build the session keys;
            // deleting it first would lose them.
            jedis.del(userSessionKey);
        }finally {
            if (jedis != null){
                jedis.close();
            }
        }
    }

    private String getRedisUserSessionIdKey(Long userId){
        return SESSION_USER_ID+userId;
    }

    private String getRedisSessionKey(Serializable sessionId){
        // For example, session id "abc" gives the key "shiro-session:abc".
        return new StringBuilder().append(REDIS_SHIRO_SESSION).append(sessionId).toString();
    }
}

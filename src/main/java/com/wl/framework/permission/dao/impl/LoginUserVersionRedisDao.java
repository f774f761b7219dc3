/*
 * Stores a per-user version number in Redis as a string under a fixed prefix plus the user id.
 * Each call borrows a connection from the sentinel pool and returns it in the finally block, even
 * when the Redis call throws.
 */
package com.wl.framework.permission.dao.impl;

import com.wl.framework.permission.dao.ILoginUserVersionDao;

import javax.annotation.Resource;

import org.springframework.stereotype.Component;

import redis.clients.jedis.Jedis;
import redis.clients.jedis.JedisSentinelPool;

@Component("fwLoginUserVersionRedisDao")
public class LoginUserVersionRedisDao implements ILoginUserVersionDao {

    @Resource(name="fwJedisPool")
    private JedisSentinelPool jedisSentinelPool;

    private final String PREFIX_LOGIN_USER_VERSION_KEY = "lu_version:";

    @Override
    public long getLoginUserVersion(Long userId) {
        Jedis jedis = null;
        try {
            jedis = jedisSentinelPool.getResource();
            String redisKey = getLoginUserVersionKey(userId);
            String versionStr = jedis.get(redisKey);
            if (versionStr == null) {
                // A missing key yields -1, meaning no version has been stored for this user.
                return -1;
            } else {
                // Throws NumberFormatException if the stored value is not a whole number.
                return Long.valueOf(versionStr);
            }
        } finally {
            if (jedis != null) {
                jedis.close();
            }
        }
    }

    @Override
    public void setLoginUserVersion(Long userId, long version) {
        Jedis jedis = null;
        try {
            jedis = jedisSentinelPool.getResource();
            String redisKey = getLoginUserVersionKey(userId);
            jedis.set(redisKey, String.valueOf(version));
        } finally {
            if (jedis != null) {
                jedis.close();
            }
        }
    }

    private String getLoginUserVersionKey(Long userId) {
        // Example: user 42 gives "lu_version:42"; a null id gives the suffix "null".
        return PREFIX_LOGIN_USER_VERSION_KEY + userId;
    }
}

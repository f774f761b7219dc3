/*
 * Keeps, in Redis, how many more times a user may read a resource, under the key
 * resourceCode-userId built by getResourcePermissionKey. Every method borrows a Jedis connection
 * from the sentinel pool and closes it in a finally block, so the connection goes back to the pool
 * even when a command throws. setVisitableNum writes the count with a time-to-live,
 * getVisitableNum reads it, and decrVisitableNum spends one visit; the image service reads the
 * count first and then decrements it.
 */
package com.wl.framework.resource.dao.impl;

import com.wl.framework.resource.dao.IResourcePermissionDao;

import java.text.MessageFormat;

import javax.annotation.Resource;

import org.springframework.stereotype.Component;

import redis.clients.jedis.Jedis;
import redis.clients.jedis.JedisSentinelPool;

/**
 * 资源权限Redis DAO
 */
@Component("fwResourcePermissionDao")
public class ResourcePermissionRedisDao implements IResourcePermissionDao
{
    //redis pool
    @Resource(name = "fwJedisPool")
    private JedisSentinelPool jedisSentinelPool;

    @Override
    public void setVisitableNum(Long userId, String resourceCode, int visitableNum, int activeTime)
    {
        Jedis jedis = null;

        try
        {
            jedis = jedisSentinelPool.getResource();
            String redisKey = getResourcePermissionKey(userId, resourceCode);
            jedis.set(redisKey, String.valueOf(visitableNum));
            // Expiry is set by a separate command after the write, so the count lives activeTime
            // seconds from this call and a new grant replaces both the count and its expiry.
            jedis.expire(redisKey, activeTime);
        }
        finally
        {
            if (jedis != null)
            {
                jedis.close();
            }
        }
    }

    @Override
    public int getVisitableNum(Long userId, String resourceCode)
    {
        Jedis jedis = null;

        try
        {
            jedis = jedisSentinelPool.getResource();
            String redisKey = getResourcePermissionKey(userId, resourceCode);
            String value = jedis.get(redisKey);
            if (value == null)
            {
                // A key that was never set or has expired reads as zero visits left.
                return 0;
            }

            return Integer.parseInt(value);
        }
        finally
        {
            if (jedis != null)
            {
                jedis.close();
            }
        }
    }

    @Override
    public void decrVisitableNum(Long userId, String resourceCode)
    {
        Jedis jedis = null;

        try
        {
            jedis = jedisSentinelPool.getResource();
            String redisKey = getResourcePermissionKey(userId, resourceCode);
            jedis.decr(redisKey);
        }
        finally
        {
            if (jedis != null)
            {
                jedis.close();
            }
        }
    }

    private String getResourcePermissionKey(Long userId, String resourceCode)
    {
        // The # pattern prints the user ID without grouping separators, so code abc and user
        // 1234567 give the key abc-1234567.
        return MessageFormat.format("{0}-{1,number,#}", resourceCode, userId);
    }
}

/*
 * Persists Shiro sessions in Redis as JDK-serialized bytes under the key "shiro-session:" plus the
 * session id, each expiring after the session's timeout. Create and update both go through
 * storeSession, reads deserialize the stored bytes, and active sessions are found by scanning keys
 * with that prefix. The sentinel pool must be set through the setter before any call, since every
 * method takes a connection from it.
 */
package com.wl.framework.session.dao;

import com.wl.framework.session.utils.JdkSerializeUtil;

import java.io.Serializable;
import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

import javax.annotation.Resource;

import org.apache.shiro.session.Session;
import org.apache.shiro.session.UnknownSessionException;
import org.apache.shiro.session.mgt.eis.AbstractSessionDAO;

import redis.clients.jedis.Jedis;
import redis.clients.jedis.JedisSentinelPool;

public class RedisSessionDao extends AbstractSessionDAO {
	private JedisSentinelPool jedisSentinelPool;
	@Resource(name = "fwUserSessionRedisDao")
	private IUserSessionDao userSessionDao;
	/**
	 * Writes, reads, deletes and the active-session scan all build keys from this prefix, so
	 * changing it leaves existing keys unfound.
	 */
	private final String REDIS_SHIRO_SESSION = "shiro-session:";

	protected Serializable doCreate(Session session) {
		Serializable sessionId = generateSessionId(session);
		// The id is set on the session before it is serialized, so the stored bytes carry the same
		// id as the key.
		assignSessionId(session, sessionId);
		storeSession(sessionId, session);

		return sessionId;
	}

	protected Session storeSession(Serializable id, Session session) {
		if (id == null) {
			throw new NullPointerException("id argument cannot be null.");
		}
		Jedis jedis = null;
		boolean isBroken = false;

		byte[] value = null;
		try {
			jedis = this.jedisSentinelPool.getResource();
			// Reads and writes of single sessions use database 0.
			jedis.select(0);

			value = JdkSerializeUtil.serialize(session);

			// Shiro timeouts are in milliseconds; for example 1800000 ms becomes a 1800-second
			// Redis expiry.
			Long timeout = session.getTimeout() / 1000L;
			String redisKey = getRedisSessionKey(id);

			jedis.set(redisKey.getBytes(), value);
			jedis.expire(redisKey, timeout.intValue());
			return session;
		} catch (Exception e) {
			if (jedis != null) {
				// A failed connection is returned as broken, and isBroken stops the finally block
				// from returning it a second time.
				this.jedisSentinelPool.returnBrokenResource(jedis);

				isBroken = true;
			}
			throw new RuntimeException(e);
		} finally {
			if (jedis != null && !isBroken)
				this.jedisSentinelPool.returnResource(jedis);
		}
	}

	protected Session doReadSession(Serializable sessionId) {
		Jedis jedis = null;

		String redisKey = null;
		byte[] value = null;
		boolean isBroken = false;

		try {
			if (sessionId == null) {
				// Returning null lets AbstractSessionDAO.readSession report the id as an unknown
				// session.
				return null;
			}

			jedis = this.jedisSentinelPool.getResource();
			jedis.select(0);

			redisKey = getRedisSessionKey(sessionId);
			value = jedis.get(redisKey.getBytes());
			if (value == null) {
				return null;
			}
			return (Session) JdkSerializeUtil.deserialize(value);
		} catch (Exception e) {
			if (jedis != null) {
				this.jedisSentinelPool.returnBrokenResource(jedis);

				isBroken = true;
			}
			throw new RuntimeException(e);
		} finally {
			if (jedis != null && !isBroken)
				this.jedisSentinelPool.returnResource(jedis);
		}
	}

	public void update(Session session) throws UnknownSessionException {
		// Every update rewrites the whole session and resets its expiry.
		storeSession(session.getId(), session);
	}

	public void delete(Session session) {
		Jedis jedis = null;
		try {
			jedis = this.jedisSentinelPool.getResource();
			jedis.del(getRedisSessionKey(session.getId()));
		} finally {
			if (jedis != null)
				jedis.close();
		}
	}

	public Collection<Session> getActiveSessions() {
		Jedis jedis = null;
		try {
			jedis = this.jedisSentinelPool.getResource();
			Set<String> keys = jedis.keys(this.REDIS_SHIRO_SESSION + "*");
			Set<Session> sessions = new HashSet<>();
			if (keys != null && keys.size() > 0) {
				for (String key : keys) {
					byte[] value = jedis.get(key.getBytes());
					Object sessionObj = JdkSerializeUtil.deserialize(value);
					// Values that do not deserialize to a Session are skipped.
					if (sessionObj instanceof Session) {
						sessions.add((Session) sessionObj);
					}
				}
			}
			return sessions;
		} finally {
			if (jedis != null)
				jedis.close();
		}
	}

	private String getRedisSessionKey(Serializable sessionId) {
		return this.REDIS_SHIRO_SESSION + sessionId;
	}

	public void setJedisSentinelPool(JedisSentinelPool jedisSentinelPool) {
		this.jedisSentinelPool = jedisSentinelPool;
	}
}

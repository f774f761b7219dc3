/*
 * Persistence contract for remoting log records: save one and return it.
 */
package com.wl.framework.log.remoting.dao;

import com.wl.framework.log.remoting.entity.RemotingLogEntity;

public interface IRemotingLogDao {

    RemotingLogEntity save(RemotingLogEntity remotingLog);
}

/*
 * Saves remoting log entities to MongoDB, giving each one an id from the shared sequence
 * collection under the key comm_remoting_log before writing it.
 */
package com.wl.framework.log.remoting.dao.impl;

import com.mongodb.BasicDBObject;
import com.wl.framework.log.remoting.dao.IRemotingLogDao;
import com.wl.framework.log.remoting.entity.RemotingLogEntity;

import javax.annotation.Resource;

import org.springframework.data.mongodb.core.MongoTemplate;
import org.springframework.data.mongodb.core.query.Criteria;
import org.springframework.data.mongodb.core.query.Query;
import org.springframework.data.mongodb.core.query.Update;
import org.springframework.stereotype.Component;

@Component("fwRemotingLogMongoDao")
public class RemotingLogMongoDao implements IRemotingLogDao {

    @Resource(name = "fwMongoTemplate")
    private MongoTemplate mongoTemplate;

    @Override
    public RemotingLogEntity save(RemotingLogEntity entity) {

        Long sequenceId = getSequenceId("comm_remoting_log");
        entity.setId(sequenceId);

        mongoTemplate.save(entity);

        return entity;
    }

    private Long getSequenceId(String collectionName) {
        Query query = new Query();
        Update update = new Update().inc("value", 1);
        Criteria criteria = Criteria.where("collectionName").is(collectionName);
        query.addCriteria(criteria);

        // Atomically increments the counter and returns the document from before the increment, so
        // two concurrent saves get different ids. If no document matches the key, obj is null.
        BasicDBObject obj = mongoTemplate.findAndModify(query, update, BasicDBObject.class, "sequence");

        // Parsing through toString accepts the counter whether MongoDB stored it as an int or a
        // long.
        return Long.valueOf(obj.get("value").toString());
    }
}

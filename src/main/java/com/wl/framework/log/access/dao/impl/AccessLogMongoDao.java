/*
 * Persists access-log entities to MongoDB, giving each one a numeric id from a counter document
 * before saving it.
 */
package com.wl.framework.log.access.dao.impl;

import com.mongodb.BasicDBObject;
import com.wl.framework.log.access.dao.IAccessLogDao;
import com.wl.framework.log.access.entity.AccessLogEntity;

import javax.annotation.Resource;

import org.springframework.data.mongodb.core.MongoTemplate;
import org.springframework.data.mongodb.core.query.Criteria;
import org.springframework.data.mongodb.core.query.Query;
import org.springframework.data.mongodb.core.query.Update;
import org.springframework.stereotype.Component;

@Component("fwAccessLogMongoDao")
public class AccessLogMongoDao implements IAccessLogDao {

    @Resource(name = "fwMongoTemplate")
    private MongoTemplate mongoTemplate;

    @Override
    public AccessLogEntity save(AccessLogEntity accessLogEntity) {
        // The counter is keyed by the fixed name comm_access_log, so every entity saved here draws
        // from one shared sequence.
        Long sequenceId = getSequenceId("comm_access_log");
        accessLogEntity.setId(sequenceId);
        // save inserts or replaces by id, so the id has to be set first.
        mongoTemplate.save(accessLogEntity);
        return accessLogEntity;
    }

    private Long getSequenceId(String collectionName) {
        //获取sequence表
        Query query = new Query();
        Update update = new Update().inc("value", 1);
        Criteria criteria = Criteria.where("collectionName").is(collectionName);
        query.addCriteria(criteria);

        // Atomically increments value on the sequence document whose collectionName matches.
        // Without options, findAndModify returns the document as it was before the increment, so
        // the id is the pre-increment value.
        BasicDBObject obj = mongoTemplate.findAndModify(query, update, BasicDBObject.class, "sequence");
        return Long.valueOf(obj.get("value").toString());
    }
}

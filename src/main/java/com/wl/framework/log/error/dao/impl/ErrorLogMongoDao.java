/*
 * Saves error log entities to MongoDB after giving each a numeric id from a shared counter
 * collection named sequence. save asks getSequenceId for the next value under the key
 * comm_error_log, sets it as the id, and then writes the entity.
 */
package com.wl.framework.log.error.dao.impl;

import com.mongodb.BasicDBObject;
import com.wl.framework.log.error.dao.IErrorLogDao;
import com.wl.framework.log.error.entity.ErrorLogEntity;

import javax.annotation.Resource;

import org.springframework.data.mongodb.core.MongoTemplate;
import org.springframework.data.mongodb.core.query.Criteria;
import org.springframework.data.mongodb.core.query.Query;
import org.springframework.data.mongodb.core.query.Update;
import org.springframework.stereotype.Component;

@Component("fwErrorLogMongoDao")
public class ErrorLogMongoDao implements IErrorLogDao {

    @Resource(name = "fwMongoTemplate")
    private MongoTemplate mongoTemplate;

    @Override
    public ErrorLogEntity save(ErrorLogEntity entity) {

        Long sequenceId = getSequenceId("comm_error_log");
        entity.setId(sequenceId);

        mongoTemplate.save(entity);

        return entity;
    }

    private Long getSequenceId(String collectionName) {
        Query query = new Query();
        Update update = new Update().inc("value", 1);
        Criteria criteria = Criteria.where("collectionName").is(collectionName);
        query.addCriteria(criteria);

        // With no options, findAndModify returns the document as it was before the increment, so a
        // counter at 5 yields id 5 and is left at 6. If no counter document matches the key, it
        // returns null.
        BasicDBObject obj = mongoTemplate.findAndModify(query, update, BasicDBObject.class, "sequence");

        return Long.valueOf(obj.get("value").toString());
    }
}

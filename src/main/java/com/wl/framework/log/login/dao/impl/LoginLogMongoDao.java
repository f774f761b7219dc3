/*
 * Saves login log entities to MongoDB with a numeric id taken from the shared sequence collection
 * under the key umc_login_log, incrementing that counter on each save.
 */
package com.wl.framework.log.login.dao.impl;

import com.mongodb.BasicDBObject;
import com.wl.framework.log.login.dao.ILoginLogDao;
import com.wl.framework.log.login.entity.LoginLogEntity;

import javax.annotation.Resource;

import org.springframework.data.mongodb.core.MongoTemplate;
import org.springframework.data.mongodb.core.query.Criteria;
import org.springframework.data.mongodb.core.query.Query;
import org.springframework.data.mongodb.core.query.Update;
import org.springframework.stereotype.Component;

@Component("fwLoginLogMongoDao")
public class LoginLogMongoDao implements ILoginLogDao {

    @Resource(name = "fwMongoTemplate")
    private MongoTemplate mongoTemplate;

    @Override
    public LoginLogEntity save(LoginLogEntity loginLogEntity) {

        Long sequenceId = getSequenceId("umc_login_log");
        loginLogEntity.setId(sequenceId);

        mongoTemplate.save(loginLogEntity);

        return loginLogEntity;
    }

    private Long getSequenceId(String collectionName) {
        Query query = new Query();
        Update update = new Update().inc("value", 1);
        Criteria criteria = Criteria.where("collectionName").is(collectionName);
        query.addCriteria(criteria);

        // Requires an existing sequence document for the key, because no upsert is requested.
        // findAndModify returns the document from before the increment, so the id is the counter's
        // value before this call.
        BasicDBObject obj = mongoTemplate.findAndModify(query, update, BasicDBObject.class, "sequence");

        // Reading the value through toString lets Long.valueOf parse it whether it was stored as
        // an int or a long.
        return Long.valueOf(obj.get("value").toString());
    }
}

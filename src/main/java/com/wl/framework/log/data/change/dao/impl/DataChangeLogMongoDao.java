/*
 * Stores change log entries in MongoDB, giving each one a numeric id from a shared counter
 * document before the template writes it.
 */
package com.wl.framework.log.data.change.dao.impl;

import com.mongodb.BasicDBObject;
import com.wl.framework.log.data.change.dao.IDataChangeLogDao;
import com.wl.framework.log.data.change.entity.DataChangeLogEntity;

import javax.annotation.Resource;

import org.springframework.data.mongodb.core.MongoTemplate;
import org.springframework.data.mongodb.core.query.Criteria;
import org.springframework.data.mongodb.core.query.Query;
import org.springframework.data.mongodb.core.query.Update;
import org.springframework.stereotype.Component;

/**
 * 
 * 功能描述：数据改变日志保存在MongoDB中
 * 
 *
 */
@Component("fwDataChangeLogMongoDao")
public class DataChangeLogMongoDao implements IDataChangeLogDao {
	@Resource(name = "fwMongoTemplate")
	private MongoTemplate mongoTemplate;

	@Override
	public DataChangeLogEntity save(DataChangeLogEntity operationLog) {
		// The counter is looked up by this fixed name, so every entry draws from one sequence
		// whatever table it came from.
		Long sequenceId = getSequenceId("comm_data_change_log");
		operationLog.setId(sequenceId);
		mongoTemplate.save(operationLog);
		return operationLog;
	}

	// 返回ID Sequence：通过 findAndModify 和 $inc 原子自增
	private Long getSequenceId(String collectionName) {
		Query query = new Query();
		Update update = new Update().inc("value", 1);
		Criteria criteria = Criteria.where("collectionName").is(collectionName);
		query.addCriteria(criteria);
		// With no upsert and no options, findAndModify needs the counter document to exist
		// already, and it returns the document as it was before the increment: a stored value of
		// 41 gives id 41 and leaves 42.
		BasicDBObject obj = mongoTemplate.findAndModify(query, update, BasicDBObject.class,
				"sequence");
		return Long.valueOf(obj.get("value").toString());
	}

}

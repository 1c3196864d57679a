/*
 * Holds the request state for a Company operation: object name, parent ObjId, search data, paging,
 * user and the XML payloads for the company and its test users and subscriptions. The caller fills
 * this state through the setters and then calls one of four operations: select, child select,
 * delete or insert. Each operation builds a fresh TemplateQuery and runs it between EventListener
 * pre and post hooks. Delete and insert also apply the TemplateUtility object rules before and
 * after execution. The insert records the new ObjId in parentobjid, which its after-insert
 * relation calls then read.
 */
package com.welterio.bean;

import cms.service.app.ApplicationConstants;
import cms.service.event.EventListener;
import cms.service.template.TemplateQuery;
import cms.service.template.TemplateTable;
import cms.service.template.TemplateUtility;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

//Declare root class
//MainXml - Saved companies
//Main table - Company

public class CompanyImpl {
	/**
	 * The logger, constants and utility are static, so every instance shares them.
	 */
	protected static Log logger = LogFactory.getLog(CompanyImpl.class);
	protected static ApplicationConstants ACONST = new ApplicationConstants();
	protected static TemplateUtility tu = new TemplateUtility();
	/**
	 * Replaced by each select result and by the parsed parent data of each insert; the
	 * after-insert rules read it.
	 */
	protected TemplateTable maindata = new TemplateTable();

	protected String searchdata;
	protected String object;
	/**
	 * When set, a select fetches only the row with this ObjId and a delete removes it; a
	 * successful insert overwrites it with the new ObjId.
	 */
	protected String parentobjid;
	protected String filters;
	protected String relationfilter;
	protected String data;
	protected String username;
	protected String groupuser;
	protected String token;
	protected String clientip;
	protected String admingroup;
	/**
	 * Rows per page, used only when page is above zero.
	 */
	protected int pagesize = 30;
	/**
	 * A page of 0 or less turns paging off, so the query returns every matching row.
	 */
	protected int page;

	//Company main table
	protected String mainxml;
	public void setMainxml(String mainxml){
		this.mainxml = mainxml;
	}
	public String getMainxml(){
		return mainxml;
	}

	//Test users - one-to-many child - TestUser
	protected String testuserxml;
	protected String testuserdeleteid;
	public String getTestuserxml() { return testuserxml; } 
	public void setTestuserxml(String testuserxml) { this.testuserxml = testuserxml; } 
	public String getTestuserdeleteid() { return testuserdeleteid; } 
	public void setTestuserdeleteid(String testuserdeleteid) { this.testuserdeleteid = testuserdeleteid; } 
	/**
	 * Filled only when testuserxml is non-empty; the after-insert rule and event still receive it
	 * otherwise, holding its earlier value (an empty table at construction).
	 */
	protected TemplateTable testuserdata = new TemplateTable();


	//Subscriptions - one-to-many child - Subscription
	protected String subscriptionxml;
	protected String subscriptiondeleteid;
	public String getSubscriptionxml() { return subscriptionxml; } 
	public void setSubscriptionxml(String subscriptionxml) { this.subscriptionxml = subscriptionxml; } 
	public String getSubscriptiondeleteid() { return subscriptiondeleteid; } 
	public void setSubscriptiondeleteid(String subscriptiondeleteid) { this.subscriptiondeleteid = subscriptiondeleteid; } 
	/**
	 * Filled only when subscriptionxml is non-empty; like testuserdata, it is passed to the
	 * after-insert hooks either way.
	 */
	protected TemplateTable subscriptiondata = new TemplateTable();

	//Filters
	public String CompanyFilter="";
	public String TestuserFilter="";
	public String SubscriptionFilter="";

	public void setObject(String object){
		this.object = object;
	}

	public String getObject(){
		return object;
	}

	public void setFilters(String filters){
		this.filters = filters;
	}
	public String getFilters(){
		return filters;
	}
	public void setData(String data){
		this.data = data;
	}
	public String getData(){
		return data;
	}
	public void setRelationFilters(String relationfilter){
		this.relationfilter = relationfilter;
	}
	public String getRelationFilters(){
		return relationfilter;
	}
	 
	public void setClientip(String clientip){
		this.clientip = clientip;
	}
	public String getClientip(){
		return clientip;
	}
	public void setPagesize(int pagesize){
		this.pagesize = pagesize;
	}
	public int getPagesize(){
		return pagesize;
	}
	public void setPage(int page){
		this.page = page;
	}
	public int getPage(){
		return page;
	}
	public void setToken(String token){
		this.token = token;
	}
	public String getToken(){
		return token;
	}
	public void setUsername(String username){
		this.username = username;
	}
	public String getUsername(){
		return username;
	}
	public void setGroupuser(String groupuser){
		this.groupuser = groupuser;
	}
	public String getGroupuser(){
		return groupuser;
	}
	public void setSearchdata(String searchdata){
		this.searchdata = searchdata;
	}
	public String getSearchdata(){
		return searchdata;
	}
	public void setParentobjid(String parentobjid){
		this.parentobjid = parentobjid;
	}
	public String getParentobjid(){
		return parentobjid;
	}

	//Select records, either by parent ObjId or by search data
	public TemplateTable DogetPostSelect(String columns[], String types[], String objectfilter, boolean isForm){
		TemplateQuery query	=	new TemplateQuery();
		EventListener.registerPreQueryParent("Company", columns,types);
		query.setUserName(this.getUsername());
		if(isForm) query.setIsForm(isForm);
         
		// Four cases: the objectfilter and parent ObjId choices together pick one of four query
		// builders.
		if (tu.isEmptyValue(objectfilter)){
			//If a parent ObjId is given select that record, else build the search query
			if (!tu.isEmptyValue(getParentobjid()))
			query.makeTableSelect(getObject(), "ObjId", "=", getParentobjid(), columns,types);
			else query.makeSQL(getObject(), query.getArrayData(getSearchdata()), columns,types);
		}
		else {
		//If a parent ObjId is given select that record, else build the search query
			if (!tu.isEmptyValue(getParentobjid())) 
			query.makeTableSelectObjectFilter(getObject(), "ObjId", "=", getParentobjid(), columns,types,objectfilter);
			else query.makeObjectFilterSQL(getObject(), query.getArrayData(getSearchdata()), columns,types,objectfilter);
		}
		// Logged before the paging values are set, so the paging values are not included.
		if(ACONST.GENERATE_LOG) logger.info(query.getQuery());
		
		//Pagination
		if(getPage()>0) {
			// Example: page 3 with pagesize 30 gives start row (3-1)*30 = 60 and 30 rows.
			query.setStartRow(((getPage()-1)*getPagesize())) ;
			query.setNumRows(getPagesize());
		}
		
		// Runs the query; the result also replaces maindata.
		maindata	=	query.getTableResultset();
		EventListener.registerPostQueryParent("Company", columns,types);
		return maindata;

	}

	//Query child objects of parent query
	public TemplateTable DogetPostSelectChild(String childobject, String field, String parentid, String columns[],
	String types[], String objectfilter){
		String jsonTestuser="";
		TemplateTable childdata = new TemplateTable();
		TemplateQuery query	=	new TemplateQuery();
		EventListener.registerPreQueryChild("Company", childobject, parentid, field, columns,types);
		String sql;
		// The SQL is built and set explicitly here, whereas the parent select leaves it inside the
		// query object.
		if(tu.isEmptyValue(objectfilter)) 		sql = query.makeChildSql(getObject(), childobject ,field , parentid, columns, types);
		else sql = query.makeChildObjectFilterSql(getObject(), childobject ,field , parentid, columns, types, objectfilter);
		query.setQuery(sql);
		childdata	=	query.getTableResultset();
		if(ACONST.GENERATE_LOG) logger.info(query.getQuery());
		// The post-query child event fires only when at least one row came back; an empty result
		// returns the empty table silently.
		if(childdata.getRowCount()>0) {
			EventListener.registerPostQueryChild("Company", childobject, parentid, field, columns,types);
		}
		return childdata;
		 
	}

	//Delete a specific Company and its child tables
	public boolean DogetPostDelete(String[] childtables) {
		TemplateQuery query = new TemplateQuery();
		// The delete targets parentobjid together with the given child tables; an empty result
		// string returns false before any rule or event runs.
		String deleteString =query.removeSql("Company",  getParentobjid(), childtables);
		if(!tu.isEmptyValue(deleteString)) {
			tu.applyObjectRuleForDelete("Company",ACONST.ACTION_DELETE,ACONST.RULE_BEFORE,getParentobjid());
			EventListener.registerPreDeleteEvent("Company", getParentobjid());
			query.setQuery(deleteString);
			if(ACONST.GENERATE_LOG) logger.info(query.getQuery());
			
			// A zero row count returns false, so the after-delete rule and post event are skipped.
			if(query.getTableResultset().getRowCount()>0) {
			}
			
			else return false;
			tu.applyObjectRuleForDelete("Company",ACONST.ACTION_DELETE,ACONST.RULE_AFTER,getParentobjid());
			EventListener.registerPostDeleteEvent("Company", getParentobjid());
			return true;
		}

		return false;
	}

	//Insert a new record in Company
	public boolean DogetPostInsert() {
		String insertsql= null;
		String childsql = "";
		TemplateQuery query	=	new TemplateQuery();
		 
		//Company main table
		if(!tu.isEmptyValue(getMainxml())) {
			// The parent payload goes through the first makeBulkSQL call, with true; child
			// payloads below pass false and a relation name.
			insertsql	=	query.makeBulkSQL(true,getMainxml(), "", getUsername(),getGroupuser());
			maindata	=	query.getTableData();
			tu.applyObjectRule("Company",ACONST.ACTION_INSERT,ACONST.RULE_BEFORE,maindata);
			EventListener.registerPreInsertEvent("Company", maindata);
		}
		// insertsql stays null when mainxml is empty or makeBulkSQL returned null; both cases are
		// reported as a duplicate and nothing runs.
		if(insertsql ==null) {
			if(ACONST.GENERATE_LOG) logger.info(" WARNING: Parent record exists! Duplicate record");
			return false;
		}
		 if(ACONST.GENERATE_LOG) logger.info("parent ObjId="+query.getObjId());
		 // Must happen before the child blocks and the after-insert hooks, which use this id.
		 setParentobjid(query.getObjId());
		
		//Test users - one-to-many child - TestUser
		if(!tu.isEmptyValue(getTestuserxml())) {
			// Child SQL is appended to the parent statement so that both run as a single query;
			// getTableData is read right after this call so the test-user rows are captured before
			// the subscription call.
			insertsql	=	insertsql + query.makeBulkSQL(false,getTestuserxml(),"TestUser2Company",getUsername(),getGroupuser());
			testuserdata	=	query.getTableData();
			tu.applyObjectRule("Testuser",ACONST.ACTION_INSERT,ACONST.RULE_BEFORE,testuserdata);
			EventListener.registerPreInsertEvent("TestUser", testuserdata);
		}

		//Subscriptions - one-to-many child - Subscription
		if(!tu.isEmptyValue(getSubscriptionxml())) {
			insertsql	=	insertsql + query.makeBulkSQL(false,getSubscriptionxml(),"Subscription2Company",getUsername(),getGroupuser());
			subscriptiondata	=	query.getTableData();
			tu.applyObjectRule("Subscription",ACONST.ACTION_INSERT,ACONST.RULE_BEFORE,subscriptiondata);
			EventListener.registerPreInsertEvent("Subscription", subscriptiondata);
		}

		// The concatenated parent and child SQL is closed with one end; and executed once.
		query.setQuery( insertsql +"\t\t end;" );
		if(ACONST.GENERATE_LOG) logger.info(query.getQuery());
		// A positive row count counts as success; otherwise it returns false and no after-insert
		// hook runs.
		if(query.getTableResultset().getRowCount()>0) {
			//Wrap any post-insert SQL in its own block
			if(!childsql.equals("")) childsql = "\n\t begin"+ childsql +"\n\t end;";
			//If there is no SQL then, do not fire it
			if (!childsql.equals("")) {
				tu.executeQuery(childsql);
			}
			
			// After-insert hooks run in order: parent, then test users, then subscriptions, each
			// with its after rule, relation call on the new ObjId, and post event.
			tu.applyObjectRule("Company",ACONST.ACTION_INSERT,ACONST.RULE_AFTER,maindata);
			tu.applyMTMRelation("Company", "Company",getParentobjid());
			EventListener.registerPostInsertEvent("Company", maindata);
				
			//Test users - one-to-many child - TestUser
			tu.applyObjectRule("Testuser",ACONST.ACTION_INSERT,ACONST.RULE_AFTER,testuserdata);
			tu.applyMTMRelation("testuser", "Company", getParentobjid());
			EventListener.registerPostInsertEvent("TestUser", testuserdata);
				
			//Subscriptions - one-to-many child - Subscription
			tu.applyObjectRule("Subscription",ACONST.ACTION_INSERT,ACONST.RULE_AFTER,subscriptiondata);
			tu.applyMTMRelation("subscription", "Company", getParentobjid());
			EventListener.registerPostInsertEvent("Subscription", subscriptiondata);
		} else return false;
	
		return true;

	}

}

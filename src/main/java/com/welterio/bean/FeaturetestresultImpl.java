/*
 * Holds request state for the Featuretestresult object in settable fields, and runs select, child
 * select, delete and insert through TemplateQuery, TemplateUtility and EventListener. Callers set
 * fields such as object, parentobjid, searchdata, page, pagesize, username, groupuser and mainxml
 * first, then call a DogetPost method, which reads them through the getters. Each operation
 * brackets its query with EventListener pre and post calls, and delete and insert also apply
 * object rules before and after. Select and insert may replace maindata, and a successful insert
 * build sets parentobjid to the new record's id, so later calls on the same instance target that
 * record.
 */
package com.welterio.bean;

import cms.service.event.EventListener;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class FeaturetestresultImpl {
	protected static Log logger = LogFactory.getLog(FeaturetestresultImpl.class);
	/**
	 * Static, so a single ACONST and a single tu are shared by every instance of this class.
	 */
	protected static cms.service.app.ApplicationConstants ACONST = new cms.service.app.ApplicationConstants();
	protected static cms.service.template.TemplateUtility tu = new cms.service.template.TemplateUtility();
	/**
	 * Last table read by DogetPostSelect or built by DogetPostInsert from mainxml; starts as an
	 * empty table.
	 */
	protected cms.service.template.TemplateTable maindata = new cms.service.template.TemplateTable();
	protected String searchdata;
	protected String object;
	protected String parentobjid;
	protected String filters;
        protected String relationfilter;
	protected String data;
	protected String username;
	protected String groupuser;
	protected String token;
	protected String clientip;
	/**
	 * Rows per page, used only when page is above zero.
	 */
	protected int pagesize = 30;
	/**
	 * One-based page number; the default 0 turns paging off in DogetPostSelect.
	 */
	protected int page;
	protected String mainxml;
	public String FeaturetestresultFilter = "";
	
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

	public void setMainxml(String mainxml){
		this.mainxml = mainxml;
	}

	public String getMainxml(){
		return mainxml;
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

	/**
	 * Picks one of four query builders from two tests: whether objfilter is empty, and whether
	 * parentobjid is set. A set parentobjid selects the row whose ObjId equals it; otherwise the
	 * query is built from searchdata through getArrayData.
	 */
	public cms.service.template.TemplateTable DogetPostSelect(String[] fields, String[] types,String objfilter){ 
		String post="";
		cms.service.template.TemplateQuery query = new cms.service.template.TemplateQuery();
		EventListener.registerPreQueryParent("Featuretestresult", fields, types);
		query.setUserName(getUsername());

		if (tu.isEmptyValue(objfilter))
			if(!tu.isEmptyValue(getParentobjid()))
				query.makeTableSelect(getObject(), "ObjId", "=", getParentobjid(), fields, types);
			else
				query.makeSQL(getObject(), query.getArrayData(getSearchdata()), fields, types);
		else
			if(!tu.isEmptyValue(getParentobjid()))
				query.makeTableSelectObjectFilter(getObject(), "ObjId", "=", getParentobjid(), fields, types,objfilter);
			else
				query.makeObjectFilterSQL(getObject(), query.getArrayData(getSearchdata()), fields, types,objfilter);

		if (ACONST.GENERATE_LOG) logger.info(query.getQuery());
			// Page 2 with pagesize 30 gives start row (2-1)*30 = 30 and 30 rows; page 0 or below
			// leaves start row and row count unset here.
			if (getPage() > 0){
				query.setStartRow((getPage() - 1) * getPagesize());
				query.setNumRows(getPagesize());
			}
		// Running the query replaces maindata, so the instance keeps the last result.
		maindata = query.getTableResultset();
		EventListener.registerPostQueryParent("Featuretestresult", fields, types);
		return maindata;
	} 

	/**
	 * Reads rows of childobject linked to parentid through field, under this bean's object. The
	 * parent id comes from the argument, not parentobjid, and no paging or username is set on the
	 * query.
	 */
	public cms.service.template.TemplateTable DogetPostSelectChild(String childobject, String field, String parentid, String[] fields,String[] types,String objfilter) {
		cms.service.template.TemplateQuery query;
		String childsql=""; 
		cms.service.template.TemplateTable childtable = new cms.service.template.TemplateTable();
		query = new cms.service.template.TemplateQuery();
		EventListener.registerPreQueryChild("Featuretestresult", childobject, parentid, field, fields, types);
		if (tu.isEmptyValue(objfilter))
			childsql=query.makeChildSql(getObject(),childobject, field, parentid,fields,types);
		else
			childsql=query.makeChildObjectFilterSql(getObject(),childobject, field, parentid,fields,types,objfilter);
		query.setQuery(childsql);
		childtable = query.getTableResultset();
		 if (ACONST.GENERATE_LOG) logger.info(query.getQuery());
		// The post-query child event fires only when at least one row came back; the pre event has
		// already fired either way.
		if (childtable.getRowCount() > 0)
			EventListener.registerPostQueryChild("Featuretestresult", childobject, parentid, field, fields, types);
		return childtable;
	}

	/**
	 * Deletes the record named by parentobjid together with the given child tables. When removeSql
	 * returns an empty value, nothing runs, no rule or event fires, and the result is false.
	 */
	public boolean DogetPostDelete(String[] childtables) {
		cms.service.template.TemplateQuery query = new cms.service.template.TemplateQuery();
		String deletesql = query.removeSql("Featuretestresult", getParentobjid(), childtables);
		if(!tu.isEmptyValue(deletesql)){
			tu.applyObjectRuleForDelete("Featuretestresult", ACONST.ACTION_DELETE, ACONST.RULE_BEFORE, getParentobjid());
			EventListener.registerPreDeleteEvent("Featuretestresult", getParentobjid());
			query.setQuery(deletesql);
			if (ACONST.GENERATE_LOG) logger.info(query.getQuery());
			// A returned row counts as success; only then do the after rule and post-delete event
			// run.
			if (query.getTableResultset().getRowCount() > 0) {
				tu.applyObjectRuleForDelete("Featuretestresult", ACONST.ACTION_DELETE, ACONST.RULE_AFTER, getParentobjid());
				EventListener.registerPostDeleteEvent("Featuretestresult", getParentobjid());
			return true;
			}
		}
		return false;
	}  

	/**
	 * Builds a bulk insert from mainxml with username and groupuser. The before rule and
	 * pre-insert event run on the parsed table data before the statement executes.
	 */
	public boolean DogetPostInsert() {
		String extrasql="";
		String emptychildrensql = "";
		String sql = null;
		cms.service.template.TemplateQuery query = new cms.service.template.TemplateQuery();
		if (!tu.isEmptyValue(getMainxml())) {			
			sql = query.makeBulkSQL( true,getMainxml(),emptychildrensql,getUsername(), getGroupuser());
                        maindata=query.getTableData();
			
			tu.applyObjectRule("Featuretestresult", ACONST.ACTION_INSERT, ACONST.RULE_BEFORE, maindata);
			EventListener.registerPreInsertEvent("Featuretestresult", maindata);
		}
		// sql is still null when mainxml is empty or when makeBulkSQL returns null; both log the
		// duplicate-record message and return false before any statement runs.
		if (sql == null) {
			if (ACONST.GENERATE_LOG) logger.info(" WARNING: Parent record exists! Duplicate record");
			return false;
		}
		if (ACONST.GENERATE_LOG) logger.info("parent ObjId="+query.getObjId());
		// parentobjid takes the id from the bulk builder before execution, so the after rule and
		// applyMTMRelation below use the new record's id.
		setParentobjid(query.getObjId());
		query.setQuery(sql+"\t\t end;");
		if (ACONST.GENERATE_LOG) logger.info(query.getQuery());
		// A returned row marks success; only then do the child SQL, after rule, applyMTMRelation
		// and post-insert event run.
		if (query.getTableResultset().getRowCount() > 0) {
			extrasql=emptychildrensql;
			// Non-empty child SQL is wrapped in its own begin and end block; an empty string stays
			// empty and is not executed.
			if(extrasql.equals(""))
				extrasql ="";
			else{
				extrasql ="\n\t begin"+extrasql;
				extrasql += "\n\t end;"; 
			}
			if(!extrasql.equals("")){
				tu.executeQuery(extrasql);
			}
			tu.applyObjectRule("Featuretestresult", ACONST.ACTION_INSERT, ACONST.RULE_AFTER, maindata);
			tu.applyMTMRelation("Featuretestresult", "Featuretestresult", getParentobjid());
			EventListener.registerPostInsertEvent("Featuretestresult", maindata);
			return true;
		}
		return false;
	}  

}

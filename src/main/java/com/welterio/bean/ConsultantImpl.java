/*
 * Holds the request state for a Consultant operation: object name, parent ObjId, search data,
 * paging, user and the consultant XML payload. The caller sets that state and then calls select,
 * child select, delete or insert. Each call builds its own TemplateQuery and wraps execution in
 * EventListener pre and post hooks, with TemplateUtility object rules around delete and insert.
 * The insert handles only the main Consultant record, stores its new ObjId in parentobjid and uses
 * that id for the after-insert relation call.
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
//MainXml - List of consultants
//Main table - Consultant

public class ConsultantImpl {
	/**
	 * These static members are shared by every ConsultantImpl instance.
	 */
	protected static Log logger = LogFactory.getLog(ConsultantImpl.class);
	protected static ApplicationConstants ACONST = new ApplicationConstants();
	protected static TemplateUtility tu = new TemplateUtility();
	/**
	 * Overwritten by each select result and by the parsed data of each insert, which the
	 * after-insert rule reuses.
	 */
	protected TemplateTable maindata = new TemplateTable();

	protected String searchdata;
	protected String object;
	/**
	 * Selects a single record by ObjId when non-empty, names the record to delete, and is reset to
	 * the new ObjId after an insert.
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
	 * Rows per page; ignored unless page is greater than zero.
	 */
	protected int pagesize = 30;
	protected int page;

	//Consultant main table
	protected String mainxml;
	public void setMainxml(String mainxml){
		this.mainxml = mainxml;
	}
	public String getMainxml(){
		return mainxml;
	}

	//Filters
	public String ConsultantFilter="";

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
		EventListener.registerPreQueryParent("Consultant", columns,types);
		query.setUserName(this.getUsername());
		if(isForm) query.setIsForm(isForm);
         
		// The objectfilter choice and the parent ObjId choice pick between four query builders.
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
		// The query is logged before paging values are applied.
		if(ACONST.GENERATE_LOG) logger.info(query.getQuery());
		
		//Pagination
		if(getPage()>0) {
			// Example: page 2 with the default pagesize 30 starts at row 30 and returns 30 rows.
			query.setStartRow(((getPage()-1)*getPagesize())) ;
			query.setNumRows(getPagesize());
		}
		
		// Executes the query and keeps the result in maindata as well as returning it.
		maindata	=	query.getTableResultset();
		EventListener.registerPostQueryParent("Consultant", columns,types);
		return maindata;

	}

	//Query child objects of parent query
	public TemplateTable DogetPostSelectChild(String childobject, String field, String parentid, String columns[],
	String types[], String objectfilter){
		String jsonConsultant="";
		TemplateTable childdata = new TemplateTable();
		TemplateQuery query	=	new TemplateQuery();
		EventListener.registerPreQueryChild("Consultant", childobject, parentid, field, columns,types);
		String sql;
		if(tu.isEmptyValue(objectfilter)) 		sql = query.makeChildSql(getObject(), childobject ,field , parentid, columns, types);
		else sql = query.makeChildObjectFilterSql(getObject(), childobject ,field , parentid, columns, types, objectfilter);
		query.setQuery(sql);
		childdata	=	query.getTableResultset();
		if(ACONST.GENERATE_LOG) logger.info(query.getQuery());
		// The post-query child event fires only for a non-empty result.
		if(childdata.getRowCount()>0) {
			EventListener.registerPostQueryChild("Consultant", childobject, parentid, field, columns,types);
		}
		return childdata;
		 
	}

	//Delete a specific Consultant and its child tables
	public boolean DogetPostDelete(String[] childtables) {
		TemplateQuery query = new TemplateQuery();
		// An empty delete string makes the method return false with no rules or events fired.
		String deleteString =query.removeSql("Consultant",  getParentobjid(), childtables);
		if(!tu.isEmptyValue(deleteString)) {
			tu.applyObjectRuleForDelete("Consultant",ACONST.ACTION_DELETE,ACONST.RULE_BEFORE,getParentobjid());
			EventListener.registerPreDeleteEvent("Consultant", getParentobjid());
			query.setQuery(deleteString);
			if(ACONST.GENERATE_LOG) logger.info(query.getQuery());
			
			// Zero affected rows returns false and skips the after-delete rule and post event.
			if(query.getTableResultset().getRowCount()>0) {
			}
			
			else return false;
			tu.applyObjectRuleForDelete("Consultant",ACONST.ACTION_DELETE,ACONST.RULE_AFTER,getParentobjid());
			EventListener.registerPostDeleteEvent("Consultant", getParentobjid());
			return true;
		}

		return false;
	}

	//Insert a new record in Consultant
	public boolean DogetPostInsert() {
		String insertsql= null;
		String childsql = "";
		TemplateQuery query	=	new TemplateQuery();
		 
		//Consultant main table
		if(!tu.isEmptyValue(getMainxml())) {
			// Builds the parent insert SQL from mainxml; maindata takes the parsed rows for the
			// before-insert rule and event.
			insertsql	=	query.makeBulkSQL(true,getMainxml(), "", getUsername(),getGroupuser());
			maindata	=	query.getTableData();
			tu.applyObjectRule("Consultant",ACONST.ACTION_INSERT,ACONST.RULE_BEFORE,maindata);
			EventListener.registerPreInsertEvent("Consultant", maindata);
		}
		// A null insertsql, from empty mainxml or a null makeBulkSQL result, is logged as a
		// duplicate and returns false.
		if(insertsql ==null) {
			if(ACONST.GENERATE_LOG) logger.info(" WARNING: Parent record exists! Duplicate record");
			return false;
		}
		 if(ACONST.GENERATE_LOG) logger.info("parent ObjId="+query.getObjId());
		 // Stored before execution so that the after-insert relation call can use the new ObjId.
		 setParentobjid(query.getObjId());
		
		// The statement is closed with end; and executed as a single query.
		query.setQuery( insertsql +"\t\t end;" );
		if(ACONST.GENERATE_LOG) logger.info(query.getQuery());
		// Success is a positive row count; otherwise false is returned and the after-insert rule,
		// relation and post event are skipped.
		if(query.getTableResultset().getRowCount()>0) {
			//Wrap any post-insert SQL in its own block
			if(!childsql.equals("")) childsql = "\n\t begin"+ childsql +"\n\t end;";
			//If there is no SQL then, do not fire it
			if (!childsql.equals("")) {
				tu.executeQuery(childsql);
			}
			
			tu.applyObjectRule("Consultant",ACONST.ACTION_INSERT,ACONST.RULE_AFTER,maindata);
			tu.applyMTMRelation("Consultant", "Consultant",getParentobjid());
			EventListener.registerPostInsertEvent("Consultant", maindata);
				
		} else return false;
	
		return true;

	}

}

/*
 * Runs select, child select, delete and insert for the Projectboardresult object through
 * TemplateQuery, calling TemplateUtility rules and EventListener events around each step. Callers
 * set the object name, user, parent id, search data, paging values or main XML through the setters
 * first, because the operations read those fields rather than taking them as arguments.
 * DogetPostSelect and DogetPostInsert both write maindata, so whichever ran last decides its
 * contents. DogetPostInsert stores the new record's ObjId in parentobjid, which a later
 * DogetPostDelete on the same instance then targets.
 */
package com.welterio.bean;

import cms.service.app.ApplicationConstants;
import cms.service.event.EventListener;
import cms.service.template.TemplateQuery;
import cms.service.template.TemplateTable;
import cms.service.template.TemplateUtility;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class ProjectboardresultImpl {
	protected static Log logger = LogFactory.getLog(ProjectboardresultImpl.class);
	protected static ApplicationConstants ACONST = new ApplicationConstants();
	protected static TemplateUtility tu = new TemplateUtility();
	/**
	 * Holds the last select result or the table data parsed during an insert; it starts as an
	 * empty table, not null.
	 */
	protected TemplateTable maindata  = new TemplateTable(); 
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
	protected int pagesize=30;
	/**
	 * Page number starting at 1; the default 0, or any value below 1, leaves paging off in
	 * DogetPostSelect.
	 */
	protected int page;
	//variables for saving complex object xml
	protected String mainxml;
	public String ProjectboardresultFilter="";
	
	public void setObject (String object)
	{
		this.object = object;
	}
	public String getObject() {
		return this.object;
	}
	public void setFilters (String filters)
	{
		this.filters = filters;
	}
	public String getFilters() {
			return this.filters;
		}		
	public void setData (String data)
	{
		this.data = data;
	}
	public String getData() {
			return this.data;
		}
	public void setRelationFilters (String filters)
	{
		this.relationfilter = filters;
	}
	public String getRelationFilters() {
			return this.relationfilter;
		}		
	public void setClientip(String clientip)
	{
		this.clientip=clientip;
	}
	public String getClientip()
	{
		return this.clientip;
	}	
	public void setPagesize(int pagesize)
	{
		this.pagesize=pagesize;
	}
	public int getPagesize()
	{
		return this.pagesize;
	}	
	public void setPage(int page)
	{
		this.page=page;
	}
	public int getPage()
	{
		return this.page;
	}
	public void setToken (String token)
	{
		this.token = token;
	}
	public String getToken() {
		return this.token;
	}	
	public void setUsername(String username)
	{
		this.username=username;
	}
	public String getUsername()
	{
		return this.username;
	}	
	public void setMainxml(String mainxml)
	{
		this.mainxml = mainxml;
	}
	public String getMainxml()
	{
		return this.mainxml;
	}		
	
	public void setGroupuser (String groupuser)
	{
		this.groupuser = groupuser;
	}
	public String getGroupuser() {
		return this.groupuser;
	}	
	
	public void setSearchdata (String searchdata)
	{
		this.searchdata = searchdata;
	} 
	public String getSearchdata() {
		return this.searchdata;
	}	
	public void setParentobjid (String parentobjid)
	{
		this.parentobjid = parentobjid;
	} 
	public String getParentobjid() {
		return this.parentobjid;
	}	 
	/**
	 * Picks one of four query builders. A parent id selects by ObjId; with no parent id, the query
	 * is built from searchdata. The ObjectFilter variants are used when objfilter is not
	 * empty. The result also replaces maindata.
	 */
	public TemplateTable DogetPostSelect(String[] fields, String[] types, String objfilter) {
		String objectfilter = ""; 		
		TemplateQuery query = new TemplateQuery();
		// The pre-query event fires before the query is built, so it runs even when no rows come
		// back.
		EventListener.registerPreQueryParent("Projectboardresult",fields,types);
		query.setUserName(getUsername());
		
		if(tu.isEmptyValue(objfilter)){		
			if(!tu.isEmptyValue(getParentobjid())) {
				 query.makeTableSelect(getObject(), "ObjId", "=", getParentobjid(), fields, types);			
			}
			else {
				query.makeSQL(getObject(), query.getArrayData(getSearchdata()), fields, types);
			}
		}
		else {
			if(!tu.isEmptyValue(getParentobjid())) {
				query.makeTableSelectObjectFilter(getObject(), "ObjId", "=", getParentobjid(), fields, types, objfilter);			
			}
			else {
				query.makeObjectFilterSQL(getObject(), query.getArrayData(getSearchdata()), fields, types, objfilter);
			}			
		}
			
		if(ACONST.GENERATE_LOG) logger.info(query.getQuery());		
		//Creating page-size
		if(getPage() > 0)
		{
			// Paging is set after the query text is built and before it runs: page 3 with pagesize
			// 30 gives start row (3-1)*30 = 60 and 30 rows requested.
			query.setStartRow((getPage()-1) * getPagesize());
			query.setNumRows(getPagesize());
		}		
		// Replaces maindata, so any earlier select or insert data held by this instance is
		// dropped.
		maindata = query.getTableResultset();
		//Registering events
		EventListener.registerPostQueryParent("Projectboardresult",fields,types);	
		return maindata;
	}	
	/**
	 * Builds the child query for childobject, linked through field to parentid, and uses the
	 * ObjectFilter builder when objfilter is not empty; it ignores parentobjid and paging and
	 * leaves maindata unchanged.
	 */
	public TemplateTable DogetPostSelectChild(String childobject, String field, String parentid,  String[] fields, String[] types, String objfilter) {		
		String objectfilter = "";
		TemplateTable childdata  = new TemplateTable();
		TemplateQuery tq = new TemplateQuery();
		String query = "";
		EventListener.registerPreQueryChild("Projectboardresult",childobject, parentid, field, fields,types);
		//Query generator
		if(tu.isEmptyValue(objfilter))
			query = tq.makeChildSql(getObject(), childobject, field, parentid,fields, types);	
		else
			query = tq.makeChildObjectFilterSql(getObject(), childobject, field, parentid,fields, types, objfilter);
		tq.setQuery(query);		 
		childdata = tq.getTableResultset();
		if(ACONST.GENERATE_LOG) logger.info(tq.getQuery());		
		// Unlike the pre-query event, the post-query child event fires only when rows came back.
		if(childdata.getRowCount() > 0) {
			EventListener.registerPostQueryChild("Projectboardresult",childobject, parentid, field, fields,types);
		}	
		return childdata;
	}
	 	
	/**
	 * Deletes the record named by parentobjid along with childtables and returns true only when
	 * the executed statement reports rows; if removeSql yields an empty statement, it returns
	 * false without running any rule or event.
	 */
	public boolean DogetPostDelete(String[] childtables) {		
		
		boolean gdelete=false;
		TemplateQuery tq = new TemplateQuery();
		String query = tq.removeSql("Projectboardresult", getParentobjid(), childtables);
		if(!tu.isEmptyValue(query))
		{	
			
			// The before-rule and pre-delete event run ahead of execution, so they fire even if
			// the delete then reports no rows.
			tu.applyObjectRuleForDelete("Projectboardresult", ACONST.ACTION_DELETE, ACONST.RULE_BEFORE, getParentobjid());
			EventListener.registerPreDeleteEvent("Projectboardresult", getParentobjid());
			tq.setQuery(query);
			if(ACONST.GENERATE_LOG) logger.info(tq.getQuery());
			if(tq.getTableResultset().getRowCount() > 0)
			{				
				tu.applyObjectRuleForDelete("Projectboardresult", ACONST.ACTION_DELETE, ACONST.RULE_AFTER, getParentobjid());
				EventListener.registerPostDeleteEvent("Projectboardresult", getParentobjid());
				gdelete = true;
				
			}	
		}
		return gdelete;		
	}
 
	/**
	 * An empty mainxml leaves insertsql null, so the method returns false at the check below
	 * without running any rule or event.
	 */
	public boolean DogetPostInsert() {

		String insertsql = null;
		/*
		 *Rules for data validation*/
		String childsql = "";
		TemplateQuery query = new TemplateQuery();
		if(!tu.isEmptyValue(getMainxml()))
		{	
			// The query's table data and ObjId are read back after makeBulkSQL, so this call has
			// to come first.
			insertsql = query.makeBulkSQL(true, getMainxml(),"",getUsername(),getGroupuser());
			maindata = query.getTableData();
			tu.applyObjectRule("Projectboardresult", ACONST.ACTION_INSERT, ACONST.RULE_BEFORE, maindata);
			EventListener.registerPreInsertEvent("Projectboardresult", maindata);
		}
		
		if(insertsql == null)
		{
			if(ACONST.GENERATE_LOG) logger.info(" WARNING: Parent record exists! Duplicate record");
			return false;
		}		
		
		if(ACONST.GENERATE_LOG) logger.info("parent ObjId=" +query.getObjId());
		// Setting parentobjid before execution lets applyMTMRelation below, and a later
		// DogetPostDelete, work on the inserted record.
		this.setParentobjid(query.getObjId());
		query.setQuery(insertsql + "		 "  + "end;");
		if(ACONST.GENERATE_LOG) logger.info(query.getQuery());
		
		if(query.getTableResultset().getRowCount() > 0)
		{
			if(childsql.equals("")){
				childsql = "";
			 }
			else{
				childsql = "\n	 begin" + childsql + "\n	 end;";
			}
			if(!childsql.equals("")) tu.executeQuery(childsql);
			// The after-rule, many-to-many relation and post-insert event run, in this order, only
			// when the insert reports rows.
			tu.applyObjectRule("Projectboardresult", ACONST.ACTION_INSERT, ACONST.RULE_AFTER, maindata);
			tu.applyMTMRelation("Projectboardresult","Projectboardresult",this.getParentobjid());
			EventListener.registerPostInsertEvent("Projectboardresult", maindata);
			return true;
		}
		return false;		
	}

}

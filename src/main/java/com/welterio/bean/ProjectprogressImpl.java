/*
 * Runs select, child select, delete and insert for the Projectprogress object through
 * TemplateQuery, calling TemplateUtility rules and EventListener events before and after each
 * step. The object name, user, parent id, search data, paging values and main XML are read from
 * fields, so the setters must be called before any operation. The select can additionally switch
 * the query into form mode. DogetPostSelect and DogetPostInsert share maindata, and a successful
 * insert leaves the new ObjId in parentobjid for later calls on the same instance.
 */
package com.welterio.bean;

import cms.service.app.ApplicationConstants;
import cms.service.event.EventListener;
import cms.service.template.TemplateQuery;
import cms.service.template.TemplateTable;
import cms.service.template.TemplateUtility;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class ProjectprogressImpl {
	protected static Log logger = LogFactory.getLog(ProjectprogressImpl.class);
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
	protected String admingroup;
	protected int pagesize=30;
	/**
	 * Page number starting at 1; the default 0, or any value below 1, skips paging in
	 * DogetPostSelect.
	 */
	protected int page;
	//variables for saving complex object xml
	protected String mainxml;
	public String ProjectprogressFilter="";
	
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
	 * With a parent id, this selects by ObjId; without one, the query comes from searchdata. A
	 * non-empty objfilter switches to the ObjectFilter builders. The result is returned and
	 * also kept in maindata.
	 */
	public TemplateTable DogetPostSelect(String[] fields, String[] types, String objfilter, boolean isform) {
		String objectfilter = ""; 		
		TemplateQuery query = new TemplateQuery();
		// The pre-query event is registered before the query is built, so it fires even when the
		// query returns nothing.
		EventListener.registerPreQueryParent("Projectprogress",fields,types);
		query.setUserName(getUsername());
		// Form mode is passed to the query only when isform is true; false leaves the query's own
		// setting untouched.
		if(isform)
			query.setIsForm(isform);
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
			// Paging is applied after the query text is built and before it runs: page 2 with
			// pagesize 30 gives start row (2-1)*30 = 30 and 30 rows requested.
			query.setStartRow((getPage()-1) * getPagesize());
			query.setNumRows(getPagesize());
		}		
		// Replaces maindata, so data from an earlier select or insert on this instance is dropped.
		maindata = query.getTableResultset();
		//Registering events
		EventListener.registerPostQueryParent("Projectprogress",fields,types);	
		return maindata;
	}	
	/**
	 * Builds the child query for childobject, linked through field to parentid, and uses the
	 * ObjectFilter builder when objfilter is not empty; it ignores parentobjid and paging and
	 * leaves maindata as it was.
	 */
	public TemplateTable DogetPostSelectChild(String childobject, String field, String parentid,  String[] fields, String[] types, String objfilter) {		
		String objectfilter = "";
		TemplateTable childdata  = new TemplateTable();
		TemplateQuery tq = new TemplateQuery();
		String query = "";
		EventListener.registerPreQueryChild("Projectprogress",childobject, parentid, field, fields,types);
		//Query generator
		if(tu.isEmptyValue(objfilter))
			query = tq.makeChildSql(getObject(), childobject, field, parentid,fields, types);	
		else
			query = tq.makeChildObjectFilterSql(getObject(), childobject, field, parentid,fields, types, objfilter);
		tq.setQuery(query);		 
		childdata = tq.getTableResultset();
		if(ACONST.GENERATE_LOG) logger.info(tq.getQuery());		
		// The post-query child event is registered only when rows came back, while the pre-query
		// event always is.
		if(childdata.getRowCount() > 0) {
			EventListener.registerPostQueryChild("Projectprogress",childobject, parentid, field, fields,types);
		}	
		return childdata;
	}
	 	
	/**
	 * Deletes the record named by parentobjid with childtables and returns true only when the
	 * executed statement reports rows; if removeSql gives an empty statement, it returns false
	 * with no rules or events run.
	 */
	public boolean DogetPostDelete(String[] childtables) {		
		
		boolean gdelete=false;
		TemplateQuery tq = new TemplateQuery();
		String query = tq.removeSql("Projectprogress", getParentobjid(), childtables);
		if(!tu.isEmptyValue(query))
		{	
			
			// The before-rule and pre-delete event run ahead of execution and fire even when the
			// delete then reports no rows.
			tu.applyObjectRuleForDelete("Projectprogress", ACONST.ACTION_DELETE, ACONST.RULE_BEFORE, getParentobjid());
			EventListener.registerPreDeleteEvent("Projectprogress", getParentobjid());
			tq.setQuery(query);
			if(ACONST.GENERATE_LOG) logger.info(tq.getQuery());
			if(tq.getTableResultset().getRowCount() > 0)
			{				
				tu.applyObjectRuleForDelete("Projectprogress", ACONST.ACTION_DELETE, ACONST.RULE_AFTER, getParentobjid());
				EventListener.registerPostDeleteEvent("Projectprogress", getParentobjid());
				gdelete = true;
				
			}	
		}
		return gdelete;		
	}
 
	/**
	 * With an empty mainxml, insertsql stays null, so the method returns false at the check below
	 * and no rule or event runs.
	 */
	public boolean DogetPostInsert() {

		String insertsql = null;
		/*
		 *Rules for data validation*/
		String childsql = "";
		TemplateQuery query = new TemplateQuery();
		if(!tu.isEmptyValue(getMainxml()))
		{	
			// The table data and ObjId are read back from the query after makeBulkSQL, so this
			// call must come first.
			insertsql = query.makeBulkSQL(true, getMainxml(),"",getUsername(),getGroupuser());
			maindata = query.getTableData();
			tu.applyObjectRule("Projectprogress", ACONST.ACTION_INSERT, ACONST.RULE_BEFORE, maindata);
			EventListener.registerPreInsertEvent("Projectprogress", maindata);
		}
		
		if(insertsql == null)
		{
			if(ACONST.GENERATE_LOG) logger.info(" WARNING: Parent record exists! Duplicate record");
			return false;
		}		
		
		if(ACONST.GENERATE_LOG) logger.info("parent ObjId=" +query.getObjId());
		// Setting parentobjid before execution lets applyMTMRelation below, and a later
		// DogetPostDelete, act on the inserted record.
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
			tu.applyObjectRule("Projectprogress", ACONST.ACTION_INSERT, ACONST.RULE_AFTER, maindata);
			tu.applyMTMRelation("Projectprogress","Projectprogress",this.getParentobjid());
			EventListener.registerPostInsertEvent("Projectprogress", maindata);
			return true;
		}
		return false;		
	}

}

package com.welterio.bean;

import cms.service.app.ApplicationConstants;
import cms.service.event.EventListener;
import cms.service.template.TemplateQuery;
import cms.service.template.TemplateTable;
import cms.service.template.TemplateUtility;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Data access bean for the Projectprogress object. It builds queries through TemplateQuery and
 * fires EventListener hooks around each select, delete and insert. Fill the fields through the
 * setters before calling a Do... method.
 */
public class ProjectprogressImpl {
	protected static Log logger = LogFactory.getLog(ProjectprogressImpl.class);
	protected static ApplicationConstants ACONST = new ApplicationConstants();
	/**
	 * Static, so all instances share one utility and one constants object.
	 */
	protected static TemplateUtility tu = new TemplateUtility();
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
	/**
	 * Rows per page. It is applied only when page is above zero.
	 */
	protected int pagesize=30;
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
	 * non-empty UserGroupFilter switches to the ObjectFilter builders. The result is returned and
	 * also kept in maindata.
	 */
	public TemplateTable DogetPostSelect(String[] avoidfields, String[] NameFilter, String UserGroupFilter, boolean isform) {
		String objectfilter = ""; 		
		TemplateQuery objDBConn = new TemplateQuery();
		EventListener.registerPreQueryParent("Projectprogress",avoidfields,NameFilter);
		objDBConn.setUserName(getUsername());
		// The form flag is passed on only when true; false leaves TemplateQuery's own setting
		// untouched.
		if(isform)
			objDBConn.setIsForm(isform);
		if(tu.isEmptyValue(UserGroupFilter)){		
			if(!tu.isEmptyValue(getParentobjid())) {
				 objDBConn.makeTableSelect(getObject(), "ObjId", "=", getParentobjid(), avoidfields, NameFilter);			
			}
			else {
				objDBConn.makeSQL(getObject(), objDBConn.getArrayData(getSearchdata()), avoidfields, NameFilter);
			}
		}
		else {
			if(!tu.isEmptyValue(getParentobjid())) {
				objDBConn.makeTableSelectObjectFilter(getObject(), "ObjId", "=", getParentobjid(), avoidfields, NameFilter, UserGroupFilter);			
			}
			else {
				objDBConn.makeObjectFilterSQL(getObject(), objDBConn.getArrayData(getSearchdata()), avoidfields, NameFilter, UserGroupFilter);
			}			
		}
			
		// Logged before paging is set, so the row window may not appear in this text.
		if(ACONST.GENERATE_LOG) logger.info(objDBConn.getQuery());		
		//Creating page-size
		if(getPage() > 0)
		{
			objDBConn.setStartRow((getPage()-1) * getPagesize());
			objDBConn.setNumRows(getPagesize());
		}		
		maindata = objDBConn.getTableResultset();
		//Registering events
		EventListener.registerPostQueryParent("Projectprogress",avoidfields,NameFilter);	
		return maindata;
	}	
	public TemplateTable DogetPostSelectChild(String objectname, String Relation, String ChildObjectname,  String[] avoidfields, String[] NameFilter, String UserGroupFilter) {		
		String objectfilter = "";
		TemplateTable totaldata  = new TemplateTable();
		TemplateQuery objDBConn = new TemplateQuery();
		String query = "";
		EventListener.registerPreQueryChild("Projectprogress",objectname, ChildObjectname, Relation, avoidfields,NameFilter);
		//Query generator
		if(tu.isEmptyValue(UserGroupFilter))
			query = objDBConn.makeChildSql(getObject(), objectname, Relation, ChildObjectname,avoidfields, NameFilter);	
		else
			query = objDBConn.makeChildObjectFilterSql(getObject(), objectname, Relation, ChildObjectname,avoidfields, NameFilter, UserGroupFilter);
		objDBConn.setQuery(query);		 
		totaldata = objDBConn.getTableResultset();
		if(ACONST.GENERATE_LOG) logger.info(objDBConn.getQuery());		
		// The post-query child event fires only when the child query returned rows.
		if(totaldata.getRowCount() > 0) {
			EventListener.registerPostQueryChild("Projectprogress",objectname, ChildObjectname, Relation, avoidfields,NameFilter);
		}	
		return totaldata;
	}
	 	
	/**
	 * Removes the record with ObjId parentobjid and returns true only when rows came back. With an
	 * empty query from removeSql, nothing runs and false is returned. The (2, 2) rule call and
	 * pre-delete event run before the query; the (2, 1) rule call and post-delete event run only
	 * after success.
	 */
	public boolean DogetPostDelete(String[] NameFilter) {		
		
		boolean gdelete=false;
		TemplateQuery objDBConn = new TemplateQuery();
		String query = objDBConn.removeSql("Projectprogress", getParentobjid(), NameFilter);
		if(!tu.isEmptyValue(query))
		{	
			
			tu.applyObjectRuleForDelete("Projectprogress", ACONST.ACTION_DELETE, ACONST.RULE_BEFORE, getParentobjid());
			EventListener.registerPreDeleteEvent("Projectprogress", getParentobjid());
			objDBConn.setQuery(query);
			if(ACONST.GENERATE_LOG) logger.info(objDBConn.getQuery());
			if(objDBConn.getTableResultset().getRowCount() > 0)
			{				
				tu.applyObjectRuleForDelete("Projectprogress", ACONST.ACTION_DELETE, ACONST.RULE_AFTER, getParentobjid());
				EventListener.registerPostDeleteEvent("Projectprogress", getParentobjid());
				gdelete = true;
				
			}	
		}
		return gdelete;		
	}
 
	/**
	 * Inserts the records built from mainxml. It returns false when mainxml is empty or
	 * makeBulkSQL gave null, which is logged as a duplicate parent record.
	 */
	public boolean DogetPostInsert() {

		String records = null;
		/*
		 *Rules for data validation*/
		String rules = "";
		TemplateQuery objDBConn = new TemplateQuery();
		if(!tu.isEmptyValue(getMainxml()))
		{	
			records = objDBConn.makeBulkSQL(true, getMainxml(),"",getUsername(),getGroupuser());
			maindata = objDBConn.getTableData();
			tu.applyObjectRule("Projectprogress", ACONST.ACTION_INSERT, ACONST.RULE_BEFORE, maindata);
			EventListener.registerPreInsertEvent("Projectprogress", maindata);
		}
		
		if(records == null)
		{
			if(ACONST.GENERATE_LOG) logger.info(" WARNING: Parent record exists! Duplicate record");
			return false;
		}		
		
		if(ACONST.GENERATE_LOG) logger.info("parent ObjId=" +objDBConn.getObjId());
		// Set before execution, so applyMTMRelation below uses the new ObjId.
		this.setParentobjid(objDBConn.getObjId());
		// "end;" is appended to terminate the generated statements.
		objDBConn.setQuery(records + "		 "  + "end;");
		if(ACONST.GENERATE_LOG) logger.info(objDBConn.getQuery());
		
		if(objDBConn.getTableResultset().getRowCount() > 0)
		{
			if(rules.equals("")){
				rules = "";
			 }
			else{
				rules = "\n	 begin" + rules + "\n	 end;";
			}
			if(!rules.equals("")) tu.executeQuery(rules);
			tu.applyObjectRule("Projectprogress", ACONST.ACTION_INSERT, ACONST.RULE_AFTER, maindata);
			tu.applyMTMRelation("Projectprogress","Projectprogress",this.getParentobjid());
			EventListener.registerPostInsertEvent("Projectprogress", maindata);
			return true;
		}
		return false;		
	}

}

/*
 * Builds and runs the database operations for "Campaigngift" records. Callers first set request
 * state through the setters (object, searchdata, parentobjid, page, mainxml and the user names),
 * then call the select, child-select, delete or insert method. Each method builds SQL with a fresh
 * TemplateQuery and executes it through getTableResultset. Each also wraps that step in
 * TemplateUtility object rules and EventListener pre/post notifications, except the selects, which
 * use only the events. Parent select and insert store their table in maindata, and insert writes
 * the new ObjId into parentobjid, which select and delete read. The logger, constants and
 * TemplateUtility are static and shared by every instance.
 */
package com.welterio.bean;

import cms.service.app.ApplicationConstants;
import cms.service.event.EventListener;
import cms.service.template.TemplateQuery;
import cms.service.template.TemplateTable;
import cms.service.template.TemplateUtility;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class CampaigngiftImpl {
	protected static Log logger = LogFactory.getLog(CampaigngiftImpl.class);
	protected static ApplicationConstants ACONST = new ApplicationConstants();
	protected static TemplateUtility tu=new TemplateUtility();
	/**
	 * Holds the last table loaded by DogetPostSelect or parsed by DogetPostInsert; the child
	 * select leaves it alone.
	 */
	protected TemplateTable maindata = new TemplateTable();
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
	 * Rows per page, used only when page is positive; 30 unless set.
	 */
	protected int pagesize=30;
	/**
	 * 1-based page number; 0, the default, or any negative value skips the paging setup in
	 * DogetPostSelect.
	 */
	protected int page;
	protected String mainxml;
	public void setObject(String o){
		object=o;
	}
	public String getObject(){
		return object ;
	}
	public void setFilters(String f){
		filters=f;
	}
	public String getFilters(){
		return filters ;
	}
	public void setData(String d){
		data=d;
	}
	public String getData(){
		return data ;
	}
	public void setRelationFilters(String rf){
		relationfilter=rf;
	}
	public String getRelationFilters(){
		return relationfilter ;
	}
	public void setClientip(String ip){
		clientip=ip;
	}
	public String getClientip(){
		return clientip ;
	}
	
	public void setPagesize(int ps){
		pagesize=ps;
	}
	public int getPagesize(){
		return pagesize ;
	}
	public void setPage(int p){
		page=p;
	}
	public int getPage(){
		return page ;
	}
	public void setToken(String t){
		token=t;
	}
	public String getToken(){
		return token ;
	}
	public void setUsername(String un){
		username=un;
	}
	public String getUsername(){
		return username ;
	}
	public void setMainxml(String dat){
		mainxml=dat;
	}
	public String getMainxml(){
		return mainxml ;
	}
	public void setGroupuser(String grp){
		groupuser=grp;
	}
	public String getGroupuser(){
		return groupuser ;
	}
	public void setSearchdata(String v){
		searchdata=v;
	}
	public String getSearchdata(){
		return searchdata ;
	}
	public void setParentobjid(String oid){
		parentobjid=oid;
	}
	public String getParentobjid(){
		return parentobjid ;
	}
	
	public String CampaigngiftFilter = "";
	// Function DogetPostSelect
	public TemplateTable DogetPostSelect( String[] displayfields ,String [] types, String objfilter, boolean isform){
		String query = "";
		TemplateQuery tq = new TemplateQuery ();
		
		// The pre-query event fires before the user name and form flag are applied to the query.
		EventListener.registerPreQueryParent("Campaigngift",displayfields,types);
		tq.setUserName(getUsername());
		// Only a true isform is passed on, so false leaves the TemplateQuery setting as it was.
		if(isform)
			tq.setIsForm(isform);	
		// A non-empty parentobjid selects one record by ObjId; otherwise searchdata drives the
		// search. A non-empty objfilter switches to the object-filter variants.
		if(tu.isEmptyValue(objfilter)){
			if(!tu.isEmptyValue(getParentobjid()))
				tq.makeTableSelect(getObject(), "ObjId","=",getParentobjid(),displayfields,types);
			else
				tq.makeSQL(getObject(), tq.getArrayData(getSearchdata()), displayfields,types);
		}
		else
			if(!tu.isEmptyValue(getParentobjid()))
				tq.makeTableSelectObjectFilter(getObject(), "ObjId","=",getParentobjid(),displayfields,types,objfilter);
			else
				tq.makeObjectFilterSQL(getObject(), tq.getArrayData(getSearchdata()), displayfields,types,objfilter);
	
		if(ACONST.GENERATE_LOG)
			logger.info(tq.getQuery());
		// Page and page size become a row window: page 3 with size 30 starts at row 60 and takes
		// 30 rows. Both must be set before getTableResultset runs the query.
		if(getPage()>0){
			tq.setStartRow((getPage()-1) * getPagesize());
			tq.setNumRows(getPagesize());
		}
	
		this.maindata = tq.getTableResultset();
		// The post-query event fires whether or not any rows came back.
		EventListener.registerPostQueryParent("Campaigngift",displayfields,types);
		return this.maindata;
	}
	// END DogetPostSelect
		
	// Function DogetPostSelectChild
	public TemplateTable DogetPostSelectChild( String childobject ,String field, String parentid, String[] displayfields ,String [] types, String objfilter){
		String query = "";
		// This local table shadows the maindata field, so a child query never replaces the parent
		// result.
		TemplateTable maindata = new TemplateTable ();
		TemplateQuery tq = new TemplateQuery ();
		EventListener.registerPreQueryChild("Campaigngift",childobject, parentid ,field,displayfields,types);
		if(tu.isEmptyValue(objfilter)) 
			query = tq.makeChildSql(getObject(),childobject,field,parentid,displayfields,types);
		else
			query = tq.makeChildObjectFilterSql(getObject(),childobject,field,parentid,displayfields,types,objfilter);
		tq.setQuery(query);
	
		maindata = tq.getTableResultset();
		if(ACONST.GENERATE_LOG){
			logger.info(tq.getQuery());
		}
	
		// Unlike the pre-query event, the post-query child event is raised only when at least one
		// row came back.
		if(maindata.getRowCount()>0)
			EventListener.registerPostQueryChild("Campaigngift", childobject, parentid ,field,displayfields,types);	
		return maindata;
	}
	// END DogetPostSelectChild
	
	// Function DogetPostDelete
	public boolean DogetPostDelete( String[] childtables){
		TemplateQuery tq = new TemplateQuery ();
		String query = "";
		query = tq.removeSql("Campaigngift",this.getParentobjid(),childtables);
		// An empty statement from removeSql returns false before any rule or event runs.
		if(!tu.isEmptyValue(query)){	
			// The before-rule and pre-delete event run ahead of the statement, so they have
			// already run even when the delete then reports no rows.
			tu.applyObjectRuleForDelete("Campaigngift",ACONST.ACTION_DELETE,ACONST.RULE_BEFORE,getParentobjid());
			EventListener.registerPreDeleteEvent("Campaigngift",getParentobjid());
			tq.setQuery(query);
			if(ACONST.GENERATE_LOG)
				logger.info(tq.getQuery());
			if(tq.getTableResultset().getRowCount()>0){
				// The after-rule and post-delete event run only on the success path.
				tu.applyObjectRuleForDelete("Campaigngift",ACONST.ACTION_DELETE,ACONST.RULE_AFTER,getParentobjid());
				EventListener.registerPostDeleteEvent("Campaigngift",getParentobjid());
				return true;
			}else{
				return false;
			}
		}else{
			return false;
		}
	}
	// END DogetPostDelete
	
	
	// Function DogetPostInsert
	public boolean DogetPostInsert(){
		String insertsql=null;
		String query = "";
		TemplateQuery tq = new TemplateQuery ();
		
		// With an empty mainxml, insertsql stays null and the insert returns false without running
		// the pre-insert rule or event.
		if(!tu.isEmptyValue(getMainxml())){
			insertsql = tq.makeBulkSQL(true, getMainxml(),"",getUsername(),getGroupuser());
			// The parsed record is kept in maindata and passed to both insert rules and both
			// insert events.
			this.maindata=tq.getTableData();
			tu.applyObjectRule("Campaigngift",ACONST.ACTION_INSERT,ACONST.RULE_BEFORE,maindata);
			EventListener.registerPreInsertEvent("Campaigngift", maindata);
		}
	
		if(insertsql==null){
			if(ACONST.GENERATE_LOG)
				logger.info(" WARNING: Parent record exists! Duplicate record");
			return false;
		}else{
			if(ACONST.GENERATE_LOG)
				logger.info("parent ObjId="+tq.getObjId());
	
			// Stores the new ObjId so that applyMTMRelation below and later select or delete calls
			// on this bean target the new record.
			setParentobjid(tq.getObjId());
			// Closes the generated SQL with an end; terminator before it runs.
			tq.setQuery(insertsql+"\t\t end;");
	
			if(ACONST.GENERATE_LOG)
				logger.info(tq.getQuery());
	
			if(tq.getTableResultset().getRowCount()>0){	
				String childsql="";
	
				if(childsql.equals("")){
					query="";
				}else
					query="\n\t begin"+childsql+"\n\t end;";
	
				if(!query.equals("")){
					tu.executeQuery(query);
				}
				// The after-insert rule, the many-to-many relation step and the post-insert event
				// run in this order, and only when the insert returned rows.
				tu.applyObjectRule("Campaigngift",ACONST.ACTION_INSERT,ACONST.RULE_AFTER,maindata);
				tu.applyMTMRelation("Campaigngift","Campaigngift",this.getParentobjid());
				EventListener.registerPostInsertEvent("Campaigngift", maindata);
				return true;
			}else
				return false;
		}
	}
	//END DogetPostInsert
		
	
}

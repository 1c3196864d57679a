/*
 * Holds one request's parameters for the Projecttestcount object through plain setters and turns
 * them into TemplateQuery calls for listing, child lookup, delete and insert. Set object, username
 * and either parentobjid or searchdata (plus page) before DogetPostSelect, and mainxml and
 * groupuser before DogetPostInsert. Each operation brackets its query with EventListener pre and
 * post notifications, and delete and insert also apply TemplateUtility object rules.
 * DogetPostInsert stores the new ObjId in parentobjid, so a later select or delete on the same
 * instance targets that record.
 */
package com.welterio.bean;

import cms.service.app.ApplicationConstants;
import cms.service.event.EventListener;
import cms.service.template.TemplateQuery;
import cms.service.template.TemplateTable;
import cms.service.template.TemplateUtility;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class ProjecttestcountImpl {
protected static Log logger = LogFactory.getLog(ProjecttestcountImpl.class);
protected static ApplicationConstants ACONST = new ApplicationConstants();
/**
 * Shared by every instance; its emptiness checks pick the query branches and it runs the object
 * rules.
 */
protected static TemplateUtility tu = new TemplateUtility();
/**
 * Replaced by each DogetPostSelect result and by the parsed insert data, which the insert rules
 * and events then receive.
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
/**
 * Rows per page, used only when page is positive.
 */
protected int pagesize=30;
protected int page;
protected String mainxml;

public String ProjecttestcountFilter="";

 public void setObject(String object){
		this.object=object;
	}
	public String getObject(){
		return object;
	}
	public void setFilters(String filters){
		this.filters=filters;
	}
	public String getFilters(){
		return filters;
	}
	public void setData(String data){
		this.data=data;
	}
	public String getData(){
		return data;
	}
	public void setRelationFilters(String relationfilter){
		this.relationfilter=relationfilter;
	}
	public String getRelationFilters(){
		return relationfilter;
	}
	public void setClientip(String clientip){
		this.clientip=clientip;
	}
	public String getClientip(){
		return clientip;
	}
	public void setPagesize(int pagesize){
		this.pagesize=pagesize;
	}
	public int getPagesize(){
		return pagesize;
	}
	public void setPage(int page){
		this.page=page;
	}
	public int getPage(){
		return page;
	}
	public void setToken(String token){
		this.token=token;
	}
	public String getToken(){
		return token;
	}
	public void setUsername(String username){
		this.username=username;
	}
	public String getUsername(){
		return username;
	}
	public void setMainxml(String mainxml){
		this.mainxml=mainxml;
	}
	public String getMainxml(){
		return mainxml;
	}
	public void setGroupuser(String groupuser){
		this.groupuser=groupuser;
	}
	public String getGroupuser(){
		return groupuser;
	}
	public void setSearchdata(String searchdata){
		this.searchdata=searchdata;
	}
	public String getSearchdata(){
		return searchdata;
	}
	public void setParentobjid(String parentobjid){
		this.parentobjid=parentobjid;
	}
	public String getParentobjid(){
		return parentobjid;
	}


     /**
      * Picks one of four builders: a non-empty parentobjid selects the record whose ObjId equals
      * it, otherwise criteria come from searchdata; a non-empty objfilter switches either case to
      * its filtered variant.
      */
     public TemplateTable DogetPostSelect(String[] projections,String[] types,String objfilter){
		String orgfilter="";


	TemplateQuery query = new TemplateQuery();
	EventListener.registerPreQueryParent("Projecttestcount",projections,types);
	query.setUserName(this.getUsername());
	if(!tu.isEmptyValue(objfilter))
	{
		if(!tu.isEmptyValue(getParentobjid()))
		{
			query.makeTableSelectObjectFilter(this.getObject(),"ObjId","=",getParentobjid(),projections,types,objfilter);
		}

		else
		{
			query.makeObjectFilterSQL(this.getObject(),query.getArrayData(getSearchdata()),projections,types,objfilter);
		}
	}
	else
	{
		if(!tu.isEmptyValue(getParentobjid()))
		{
			query.makeTableSelect(this.getObject(),"ObjId","=",getParentobjid(),projections,types);
		}

		else
		{
			query.makeSQL(this.getObject(),query.getArrayData(getSearchdata()),projections,types);
		}
	}
	if(ACONST.GENERATE_LOG)logger.info(query.getQuery());
	   // Pages count from 1: page 3 with pagesize 30 gives start row 60 and 30 rows; page 0 or
	   // less leaves the query unpaged.
	   if(this.getPage()>0)
	{
		query.setStartRow((this.getPage()-1) * this.getPagesize());
		query.setNumRows(this.getPagesize());
	}
	maindata = query.getTableResultset();
	EventListener.registerPostQueryParent("Projecttestcount",projections,types);
	return maindata;
		}

    /**
     * Fetches childobject rows linked through field to parentid, using the filtered builder when
     * objfilter is non-empty; the result is not stored in maindata.
     */
    public TemplateTable DogetPostSelectChild(String childobject,String field,String parentid,String[] projections,String[] types,String objfilter){
		String orgfilter="";
	TemplateTable childdata = new TemplateTable();
	TemplateQuery query = new TemplateQuery();
	EventListener.registerPreQueryChild("Projecttestcount",childobject,field,parentid,projections,types);
	String sql="";
	if(tu.isEmptyValue(objfilter))
	{
		sql = query.makeChildSql(this.getObject(),childobject,field,parentid,projections,types);
	}
	else
	{
		sql = query.makeChildObjectFilterSql(this.getObject(),childobject,field,parentid,projections,types,objfilter);
	}

	query.setQuery(sql);
	childdata = query.getTableResultset();
	if(ACONST.GENERATE_LOG)logger.info(query.getQuery());
	// The post-query event fires only when at least one child row came back.
	if (childdata.getRowCount() > 0){
	EventListener.registerPostQueryChild("Projecttestcount",childobject,field,parentid,projections,types);
	}
	return childdata;
 	}

      /**
       * Deletes the record named by parentobjid along with the listed child tables.
       */
      public boolean DogetPostDelete(String[] childtables){
TemplateQuery query = new TemplateQuery();
	String sql;

	sql = query.removeSql("Projecttestcount",getParentobjid(),childtables);

	// An empty statement returns false with no rules or events; a statement that returns no rows
	// leaves the before rule and pre-delete event fired but skips the after steps.
	if(!tu.isEmptyValue(sql))
	{
		tu.applyObjectRuleForDelete("Projecttestcount",ACONST.ACTION_DELETE,ACONST.RULE_BEFORE,getParentobjid());
		EventListener.registerPreDeleteEvent("Projecttestcount",getParentobjid());
		query.setQuery(sql);

		if(ACONST.GENERATE_LOG)logger.info(query.getQuery());
		if (query.getTableResultset().getRowCount() > 0) {
		tu.applyObjectRuleForDelete("Projecttestcount",ACONST.ACTION_DELETE,ACONST.RULE_AFTER,getParentobjid());
		EventListener.registerPostDeleteEvent("Projecttestcount",getParentobjid());
		return true;
		}
	}
	return false;
		}

        public boolean DogetPostInsert(){
		String script=null;
		String postscript="";
	TemplateQuery query = new TemplateQuery();
	if(!tu.isEmptyValue(getMainxml()))
	{
		script=query.makeBulkSQL(true, this.getMainxml(), "",getUsername(),getGroupuser());
		maindata = query.getTableData();
		tu.applyObjectRule("Projecttestcount",ACONST.ACTION_INSERT,ACONST.RULE_BEFORE,maindata);
		EventListener.registerPreInsertEvent("Projecttestcount",maindata);
	}

	// Reached with null when mainxml was empty or makeBulkSQL produced no script; nothing is
	// executed then.
	if(script==null)
	{
		if(ACONST.GENERATE_LOG)logger.info(" WARNING: Parent record exists! Duplicate record");
		return false;
	}
	if(ACONST.GENERATE_LOG)logger.info("parent ObjId="+query.getObjId());
	// Must precede the after steps, since applyMTMRelation reads the new ObjId through
	// getParentobjid.
	setParentobjid(query.getObjId());
	// The generated script is completed with a closing end; before it runs.
	String sql =script +"\t\t end;";
	query.setQuery(sql);
	if(ACONST.GENERATE_LOG)logger.info(query.getQuery());

	// After-insert rule, many-to-many relation and post-insert event run only when execution
	// returned rows.
	if (query.getTableResultset().getRowCount() > 0) {
		if (postscript.equals("")) {
		} else {
			postscript = "\n\t begin" + postscript + "\n\t end;";
		}
		if (!postscript.equals("")) {
			tu.executeQuery(postscript);
		}
		tu.applyObjectRule("Projecttestcount",ACONST.ACTION_INSERT,ACONST.RULE_AFTER,maindata);
		tu.applyMTMRelation("Projecttestcount","Projecttestcount",getParentobjid());
		EventListener.registerPostInsertEvent("Projecttestcount",maindata);
		return true;
	}

	return false;
		}

}

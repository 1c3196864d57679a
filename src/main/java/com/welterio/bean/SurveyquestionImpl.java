/*
 * Selects, deletes and inserts Surveyquestion records through TemplateQuery, using fields filled
 * by the setters as the request context for each call. The parentobjid field links the calls:
 * select filters on ObjId equal to it, delete targets it, and insert replaces it with the ObjId of
 * the new row. Database work is wrapped in EventListener pre and post calls, and inserts and
 * deletes also run TemplateUtility object rules before and after. The maindata table carries the
 * latest select result or the parsed insert data to rules and events.
 */
package com.welterio.bean;

import cms.service.app.ApplicationConstants;
import cms.service.event.EventListener;
import cms.service.template.TemplateQuery;
import cms.service.template.TemplateTable;
import cms.service.template.TemplateUtility;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public  class SurveyquestionImpl {

	/**
	 * Shared by all instances; each log call in this class is guarded by ACONST.GENERATE_LOG.
	 */
	protected static  Log logger = LogFactory.getLog(SurveyquestionImpl.class);
	protected static ApplicationConstants ACONST = new ApplicationConstants();
	protected static TemplateUtility tu=new TemplateUtility();
	/**
	 * Overwritten by every select or insert, never appended to.
	 */
	protected TemplateTable maindata=new TemplateTable();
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
	 * Page size, 30 unless set; ignored while page is 0 or below.
	 */
	protected int pagesize=30;
	/**
	 * Page numbers start at 1; 0, the default, means the whole result.
	 */
	protected int page;
	protected String mainxml;

    public String SurveyquestionFilter="";

	public void setObject(String object)
	{
		this.object=object;
	}

	public String getObject()
	{
		return object;
	}

	public void setFilters(String filters)
	{
		this.filters=filters;
	}

	public String getFilters()
	{
		return filters;
	}

	public void setData(String data)
	{
		this.data=data;
	}

	public String getData()
	{
		return data;
	}
	public void setRelationFilters(String relationfilter)
	{
		this.relationfilter=relationfilter;
	}

	public String getRelationFilters()
	{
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

 	public void setToken(String token) {
	    this.token=token;
	}

	public String getToken() {
	    return token;
	}
	public void setUsername(String username) {
	    this.username=username;
	}

	public String getUsername() {
	    return username;
	}

	public void setMainxml(String mainxml) {
	    this.mainxml=mainxml;
	}

	public String getMainxml() {
	    return mainxml;
	}
	public void setGroupuser(String groupuser)
	{
		this.groupuser=groupuser;
	}

	public String getGroupuser()
	{
		return groupuser;
	}

	public void setSearchdata(String searchdata) {
	    this.searchdata=searchdata;
	}

	public String getSearchdata() {
		return searchdata;
	}

	public void setParentobjid(String parentobjid){
		this.parentobjid=parentobjid;
	}
	public String getParentobjid(){
		return parentobjid;
	}

	
		/**
		 * Four builder paths: objectfilter empty or not, crossed with parentobjid empty or not.
		 * With parentobjid the query matches ObjId only; without it, searchdata is turned into an
		 * array by getArrayData and used as search values.
		 */
		public TemplateTable DogetPostSelect(String selectCols[],String types[],String objectfilter,boolean isform){


		String selectString="";
		TemplateQuery query=new TemplateQuery(); 
		EventListener.registerPreQueryParent("Surveyquestion",selectCols,types);
		query.setUserName(getUsername());

		// Only a true isform is passed on; false leaves the query unchanged.
		if(isform){query.setIsForm(isform);}  

		if(!tu.isEmptyValue(objectfilter)) {
			if (!tu.isEmptyValue(this.getParentobjid())) {
				query.makeTableSelectObjectFilter(this.getObject(),"ObjId", "=", this.getParentobjid(), selectCols,types,objectfilter);
			}
			else {
				query.makeObjectFilterSQL(this.getObject(),query.getArrayData(this.getSearchdata()),selectCols,types,objectfilter);
			}
		} else {
			if (!tu.isEmptyValue(this.getParentobjid())) {
				query.makeTableSelect(this.getObject(),"ObjId", "=", this.getParentobjid(), selectCols,types);
			}
			else {
				query.makeSQL(this.getObject(),query.getArrayData(this.getSearchdata()),selectCols,types);
			}           
		}

		if (ACONST.GENERATE_LOG)
			logger.info(query.getQuery());

		// For page 2 and pagesize 30, start row is (2-1)*30 = 30 and 30 rows are read; a page of 0
		// or less sets neither.
		if(this.getPage()> 0) 
		{
			query.setStartRow((this.getPage()-1)*this.getPagesize());
			query.setNumRows(this.getPagesize());
		}

		maindata=query.getTableResultset();

		EventListener.registerPostQueryParent("Surveyquestion",selectCols,types);
		return maindata;
	}
		/**
		 * Selects childobject rows tied to this object by field and parentid; parentobjid,
		 * searchdata and paging play no part here.
		 */
		public TemplateTable DogetPostSelectChild(String childobject, String field, String parentid,String selectCols[],String types[],String objectfilter)
		{
			String selectString="";
			TemplateTable childdata=new TemplateTable();
			TemplateQuery query=new TemplateQuery(); 

			EventListener.registerPreQueryChild("Surveyquestion",childobject,parentid,field,selectCols,types);

			if(tu.isEmptyValue(objectfilter)){
				selectString=query.makeChildSql(getObject(), childobject, field, parentid, selectCols, types);
			} else {
				selectString=query.makeChildObjectFilterSql(getObject(), childobject, field, parentid,selectCols, types,objectfilter);
			}           
			query.setQuery(selectString);
			childdata=query.getTableResultset();     
			if (ACONST.GENERATE_LOG)
				logger.info(query.getQuery());

			// Post-query child event fires only for a non-empty result, while the pre-query event
			// always fires.
			if(childdata.getRowCount()>0) {
				EventListener.registerPostQueryChild("Surveyquestion",childobject,parentid,field,selectCols,types);
			}
			return childdata;
		}

		/**
		 * Removes the record whose ObjId is parentobjid, so that field must be set beforehand;
		 * childtables is passed to the SQL builder with it.
		 */
		public boolean DogetPostDelete(String childtables[]){
	 
		TemplateQuery query =new TemplateQuery();   
		String deletesql="";
		deletesql=query.removeSql("Surveyquestion",this.getParentobjid(),childtables);   
		// Empty SQL from the builder skips all rules and events and leads to false.
		if (!tu.isEmptyValue(deletesql)) {    	
			tu.applyObjectRuleForDelete("Surveyquestion", ACONST.ACTION_DELETE, ACONST.RULE_BEFORE, this.getParentobjid());
			EventListener.registerPreDeleteEvent("Surveyquestion",this.getParentobjid());
			query.setQuery(deletesql);

			if (ACONST.GENERATE_LOG)
				logger.info(query.getQuery());

			// With no rows back, false is returned after the before rule and pre-delete event have
			// already run; the after steps need at least one row.
			if(query.getTableResultset().getRowCount()>0)
			{
				tu.applyObjectRuleForDelete("Surveyquestion", ACONST.ACTION_DELETE, ACONST.RULE_AFTER, this.getParentobjid()); 
				EventListener.registerPostDeleteEvent("Surveyquestion",this.getParentobjid());
				return true;
			}
		}          
		return false;
	}
	

		/**
		 * Turns mainxml into insert SQL, runs it and, on a non-empty result, applies after rules,
		 * many-to-many relations and the post-insert event; returns false otherwise.
		 */
		public boolean DogetPostInsert(){

	    String insertsql=null;
	    String childqry="";
	    TemplateQuery query=new TemplateQuery();


	    // An empty mainxml leaves insertsql null, skips the before rule and pre-insert event, and
	    // makes the check below return false.
	    if(!tu.isEmptyValue(this.getMainxml())) {
	    	insertsql=query.makeBulkSQL(true, this.getMainxml(),"",this.getUsername(),this.getGroupuser());
	    	maindata=query.getTableData();
	    	tu.applyObjectRule("Surveyquestion", ACONST.ACTION_INSERT, ACONST.RULE_BEFORE, maindata);
	    	EventListener.registerPreInsertEvent("Surveyquestion",maindata);
	    } 

	    // Null from makeBulkSQL is reported in the log as a duplicate parent record.
	    if(insertsql==null)
	    {
	    	if(ACONST.GENERATE_LOG)
	    		logger.info(" WARNING: Parent record exists! Duplicate record");

	    	return false;
	    }

	    if(ACONST.GENERATE_LOG)
	    	logger.info("parent ObjId="+ query.getObjId());

	    // Set before running the insert, so applyMTMRelation and later calls on this instance
	    // refer to the new ObjId.
	    this.setParentobjid(query.getObjId());
	    // A closing "end;" is appended to the built SQL before execution.
	    query.setQuery(insertsql+"\t\t end;");

	    if (ACONST.GENERATE_LOG)
	    	logger.info(query.getQuery());

	    // Success means the resultset has rows; only then do the after steps run.
	    if(query.getTableResultset().getRowCount()>0)
	    {
	    	childqry=childqry.equals("") ? "" : "\n\t begin"+childqry+"\n\t end;";
	    	if(!childqry.equals("")) tu.executeQuery(childqry);
	    	tu.applyObjectRule("Surveyquestion", ACONST.ACTION_INSERT, ACONST.RULE_AFTER, maindata); 
	    	tu.applyMTMRelation("Surveyquestion","Surveyquestion", this.getParentobjid());
	    	EventListener.registerPostInsertEvent("Surveyquestion",maindata);           
	    	return true;
	    }
	    return false;

	}  

}

/*
 * Holds the request state for Attrprivilege records (object name, search data, parent ObjId,
 * paging, user and group, XML payload) and runs select, child select, delete and insert through
 * TemplateQuery. Callers fill the fields through the setters, and then a Doget method reads them,
 * builds SQL, runs it and wraps the run in EventListener pre and post calls. Delete and insert
 * also apply TemplateUtility object rules before and after the statement. A successful insert
 * stores the new ObjId in parentobjid, which delete later uses as its key.
 */
package com.welterio.bean;

import cms.service.app.ApplicationConstants;
import cms.service.event.EventListener;
import cms.service.template.TemplateQuery;
import cms.service.template.TemplateTable;
import cms.service.template.TemplateUtility;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class AttrprivilegeImpl {
	
	
	/**
	 * Static, so the logger, constants and utility are shared by every instance.
	 */
	protected static Log logger = LogFactory.getLog(AttrprivilegeImpl.class);
	protected static ApplicationConstants ACONST = new ApplicationConstants();
 	protected static TemplateUtility tu= new TemplateUtility();
 	/**
 	 * Holds the last main select result, or the table data parsed from the XML during an insert.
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
 	 * Used only when page is above zero.
 	 */
 	protected int pagesize=30;
  	/**
  	 * Page numbers start at 1; zero or less turns paging off in DogetPostSelect.
  	 */
  	protected int page;
 	protected String mainxml;
	public String AttrprivilegeFilter="";
	
 
 
	/**
	* Set object name
	 */
	public void setObject(String object) {
 		this.object = object;
	}
	/**
	 * get object name
	 */
	public String getObject() {
		return object;
	}
	/**
	 * set search criteria
	 **/
	public void setFilters(String filters) {
		this.filters =filters;
	}
	/**
	 * get search criteria
	 **/
	public String getFilters() {
		return this.filters;
	}
	/**
	* Set object data
	 */
	public void setData(String data) {
		this.data=data;
	}
	/**
	* Get object data
	 */
	public String getData() {
		return this.data;
	}
	/**
	* Set relation filter
	 */
	public void setRelationFilters(String relationfilter) {
		this.relationfilter=relationfilter;
	}
	/**
	* Get relation filter
	 */
	public String getRelationFilters() {
		return this.relationfilter;
	}
		/**
	* Set client IP
	 */
	public void setClientip(String clientip) {
		this.clientip=clientip;
	}
	/**
	* Get client IP
	 */
	public String getClientip() {
		return this.clientip;
	}
			/**
	* Set page size
	 */
	public void setPagesize(int pagesize) {
		// No range check: a size of 0 gives a start row of 0 and asks for 0 rows.
		this.pagesize=pagesize;
	}
	/**
	* Get page size
	 */
	public int getPagesize() {
		return this.pagesize;
	}
			/**
	* Set current page number
	 */
	public void setPage(int page) {
 		this.page=page;
	}
	/**
	* Get current page number
	 */
	public int getPage() {
 		return this.page;
	}
			/**
	* Set token
	 */
	public void setToken(String token) {
		this.token=token;
  	}
	/**
	* Get token
	 */
	public String getToken() {
 		return this.token;
	}

	/**
	* Set user name
	 */
	public void setUsername(String username) {
 		this.username=username;
	}
	/**
	* get user name
	 */
	public String getUsername() {
 		return this.username;
	}

	/**
	* Set main XML data
	 */
	public void setMainxml(String mainxml) {
 		this.mainxml=mainxml;
	}
	/**
	* get main XML data
	 */
	public String getMainxml() {
 		return this.mainxml;
	}

	/**
	* Set Group
	 */
	public void setGroupuser(String groupuser) {
 		this.groupuser=groupuser;
	}
	/**
	* get Group
	 */
	public String getGroupuser() {
 		return this.groupuser;
	}

	/**
	* Set Search Data 
	 */
	public void setSearchdata(String searchdata) {
 		this.searchdata=searchdata;
	}
	/**
	* get Search Data 
	 */
	public String getSearchdata() {
 		return this.searchdata;
	}

	/**
	* Set Parent Objid 
	 */
	public void setParentobjid(String parentobjid) {
 		// A non-empty value switches DogetPostSelect from a search to a lookup of one ObjId, and
 		// it is the key DogetPostDelete removes by.
 		this.parentobjid=parentobjid;
	}
	/**
	* get Parent Objid 
	 */
	public String getParentobjid() {
 		return this.parentobjid;
	}

	/**
	 * post method for select all object property
	 */
public TemplateTable DogetPostSelect(String[] fields,String[] types,String objfilter,boolean isForm)
 {
	String query = "";
	TemplateQuery tmquery = new TemplateQuery();
	
	// The pre-query event fires before any SQL is built, using the same fields and types the query
	// will use.
	EventListener.registerPreQueryParent("Attrprivilege", fields, types);
	tmquery.setUserName(this.getUsername());
	
	// setIsForm is called only for true, so a false value leaves TemplateQuery's own default.
	if(isForm)
	{
		tmquery.setIsForm(isForm);
	}
	// Four cases come from whether objfilter and parentobjid are empty: with no parent id the
	// search data is parsed by getArrayData for a search, otherwise rows are selected where ObjId
	// equals the parent id; a non-empty objfilter picks the ObjectFilter variant of either one.
	if(tu.isEmptyValue(objfilter))
	{
	if(tu.isEmptyValue(getParentobjid()))
	{
	tmquery.makeSQL(this.getObject(),tmquery.getArrayData(this.getSearchdata()),fields,types);
	}
	else
	{
		tmquery.makeTableSelect(this.getObject(),"ObjId","=",this.getParentobjid(),fields,types);
	
	}
	}
	else
	{
		if(tu.isEmptyValue(getParentobjid()))
		{
		tmquery.makeObjectFilterSQL(this.getObject(),tmquery.getArrayData(this.getSearchdata()),fields,types,objfilter);
		}
		else
		{
			tmquery.makeTableSelectObjectFilter(this.getObject(),"ObjId","=",this.getParentobjid(),fields,types,objfilter);
		}
	}
	if(ACONST.GENERATE_LOG)
	{
	logger.info(tmquery.getQuery());
	}

	// Paging example: page 3 with page size 30 gives start row (3-1)*30 = 60 and 30 rows.
	if(this.getPage()>0)
	{
	tmquery.setStartRow((this.getPage()-1)*this.getPagesize());
    tmquery.setNumRows(this.getPagesize());
	}

	// Running the query here replaces maindata, so the returned table is also kept on the bean.
	maindata = tmquery.getTableResultset();
	EventListener.registerPostQueryParent("Attrprivilege", fields, types);
     return this.maindata;
	}

	/**
	 * post method for select child records of the object
	 */
 public TemplateTable DogetPostSelectChild(String childobject,String field,String parentid,String[] fields,String[] types,String objfilter)
 {
	 String query="";

	 TemplateTable childdata = new TemplateTable();
     TemplateQuery tmquery = new TemplateQuery();

	 EventListener.registerPreQueryChild("Attrprivilege", childobject, parentid, field, fields, types);
	 
	// As in the main select, a non-empty objfilter picks the ObjectFilter form of the child SQL.
	if(tu.isEmptyValue(objfilter))
	{
	   query = tmquery.makeChildSql(this.getObject(),childobject,field,parentid,fields,types);
	}
	else
	{
	    query = tmquery.makeChildObjectFilterSql(this.getObject(),childobject,field,parentid,fields,types,objfilter);
	}
	   tmquery.setQuery(query);
	   childdata = tmquery.getTableResultset();
       // Unlike the main select, the query is logged only after it has run.
       if(ACONST.GENERATE_LOG)
	   { 
	   logger.info(tmquery.getQuery());
	   }
	   // The post-query child event fires only when rows came back; an empty result skips it.
	   if(childdata.getRowCount()>0)
	   {
	   EventListener.registerPostQueryChild("Attrprivilege", childobject, parentid, field, fields, types);
	   }
       return childdata;
    
}

	
	/**
	* get method to delete object
	*/

	public boolean DogetPostDelete(String[] cnamelist)
	{

	   String query = "";
	   TemplateQuery tmquery = new TemplateQuery();
	   // An empty query string leads straight to false, without running rules or events.
	   query = tmquery.removeSql("Attrprivilege",this.getParentobjid(),cnamelist);
	   if(!tu.isEmptyValue(query))
	   {
			   // Order: before-delete rule, pre-delete event, run the statement, then the after
			   // rule and post event only if rows come back.
			   tu.applyObjectRuleForDelete("Attrprivilege",ACONST.ACTION_DELETE,ACONST.RULE_BEFORE,this.getParentobjid());
			   EventListener.registerPreDeleteEvent("Attrprivilege", this.getParentobjid());
               tmquery.setQuery(query);			   
			   if(ACONST.GENERATE_LOG)
			   {
				logger.info(tmquery.getQuery());
			   }
			   if((tmquery.getTableResultset()).getRowCount()>0)
			   {
					   tu.applyObjectRuleForDelete("Attrprivilege",ACONST.ACTION_DELETE,ACONST.RULE_AFTER,this.getParentobjid());
					   EventListener.registerPostDeleteEvent("Attrprivilege", this.getParentobjid());
				       return true;
			   }
			   else
			   {
				   return false;
			   }
		 }
		 else
		 {
			return false;
		 }
}

	/**
	* get method to insert object record
	*/

public boolean DogetPostInsert()
{
	  TemplateQuery tmquery = new TemplateQuery();
	  String insertsql=null;
	  
	  String childSQL="";
	  
	  String query="";
	  
	  // With empty main XML, insertsql stays null and the method returns false below.
	  if(!tu.isEmptyValue(this.getMainxml()))
	    {
		   insertsql = tmquery.makeBulkSQL(true,this.getMainxml(),"AttrPrivilege2Attribute",this.getUsername(),this.getGroupuser());
		   this.maindata = tmquery.getTableData();
		   // The before-insert rule and pre-insert event both get the data parsed from the XML.
		   tu.applyObjectRule("Attrprivilege",ACONST.ACTION_INSERT,ACONST.RULE_BEFORE,this.maindata);
		   EventListener.registerPreInsertEvent("Attrprivilege", this.maindata);
		}
	 // A null statement is logged as a duplicate parent record; the same branch runs when the main
	 // XML is empty.
	 if(insertsql== null )
	 {
		 if(ACONST.GENERATE_LOG)
	     {
  	     logger.info(" WARNING: Parent record exists! Duplicate record");
         }
         return false;
	}
	else
	{
		if(ACONST.GENERATE_LOG)
	     {
  	     logger.info("parent ObjId="+tmquery.getObjId());
         }
		// The new ObjId is stored before the statement runs, so the after rule and the
		// many-to-many relation below use it.
		this.setParentobjid(tmquery.getObjId());
	     query+=insertsql;
		 // The closing end; is appended so the generated insert SQL and its terminator run as one
		 // query.
		 query+="\t\t end;";
		 
		   tmquery.setQuery(query);
		   if(ACONST.GENERATE_LOG)
	       { 
	       logger.info(tmquery.getQuery());
	       }		
		// Success is judged by the statement returning at least one row; otherwise no after rule
		// or post event runs.
		if(tmquery.getTableResultset().getRowCount()>0)
		{
			
			if(!(childSQL.equals("")))
			{
			// Child SQL, when there is any, gets its own begin ... end block and runs separately
			// through executeQuery.
			childSQL="\n\t begin"+childSQL;
		    childSQL+="\n\t end;";
			}
			if(!(childSQL.equals("")))
		    {
			tu.executeQuery(childSQL);
		    }
			// After success: the after-insert rule runs, then the many-to-many relation for the
			// new ObjId, then the post-insert event.
			tu.applyObjectRule("Attrprivilege",ACONST.ACTION_INSERT,ACONST.RULE_AFTER,this.maindata);
			tu.applyMTMRelation("Attrprivilege","Attrprivilege",this.getParentobjid());
			EventListener.registerPostInsertEvent("Attrprivilege", this.maindata);
			return true;
		}
		else
			return false;

	}

}
}

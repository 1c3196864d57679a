/*
 * Runs template-generated queries for the "Steprun" object: paged reads of parent records, reads
 * of child rows, deleting one parent record along with named child tables, and inserting from an
 * XML string. Each operation creates its own TemplateQuery, has it build SQL from this bean's
 * properties, runs it with getTableResultset, and publishes events on EventListener before and
 * after the run. Callers must set the properties first. Select reads object, parentobjid,
 * searchdata, page and pagesize. Delete reads parentobjid. Insert reads mainxml, username and
 * groupuser, then writes the new id into parentobjid. Select and insert both replace maindata.
 */
package com.welterio.bean;

import cms.service.app.ApplicationConstants;
import cms.service.event.EventListener;
import cms.service.template.TemplateQuery;
import cms.service.template.TemplateTable;
import cms.service.template.TemplateUtility;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class SteprunImpl 
{
	  /**
	   * These static members are shared by every instance of the class, so the flag settings and
	   * the utility object are the same for all of them.
	   */
	  protected static Log logger = LogFactory.getLog(SteprunImpl.class); 
	  static protected ApplicationConstants ACONST = new ApplicationConstants ();
	  static protected TemplateUtility tu = new TemplateUtility ();
	  
	  /**
	   * Holds the last table produced by DogetPostSelect, or the parsed insert rows from
	   * DogetPostInsert. The select returns this same reference.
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
	   * Used only when page is greater than 0. It is both the number of rows fetched and the step
	   * between page starts.
	   */
	  protected int pagesize=30;
	  /**
	   * The page number counts from 1. A value of 0 or less turns paging off, so the whole result
	   * is fetched.
	   */
	  protected int page;
	  protected String mainxml;
	  public String SteprunFilter="";
  
  public void setObject(String object) {
    this.object = object;
  }

  public String getObject() {
    return object;
  }
  
  public void setFilters(String filters) {
    this.filters = filters;
  }

  public String getFilters() {
    return filters;
  }
  
  public void setData(String data) {
    this.data = data;
  }

  public String getData() {
    return data;
  }

  public void setRelationFilters(String relationfilter) {
    this.relationfilter = relationfilter;
  }

  public String getRelationFilters() {
    return relationfilter;
  }

  public void setClientip(String clientip) {
    this.clientip = clientip;
  }

  public String getClientip() {
    return clientip;
  }
  
  public void setPagesize(int pagesize) {
    this.pagesize = pagesize;
  }

  public int getPagesize() {
    return pagesize;
  }
  
  public void setPage(int page) {
    this.page = page;
  }

  public int getPage() {
    return this.page;
  }
  
  public void setToken(String token) {
    this.token = token;
  }

  public String getToken() {
    return token;
  }
  
  public void setUsername(String username) {
    this.username = username;
  }

  public String getUsername() {
    return username;
  }
  
  public void setMainxml(String mainxml) {
    this.mainxml = mainxml;
  }

  public String getMainxml() {
    return mainxml;
  }
  
  public void setGroupuser(String groupuser) {
    this.groupuser = groupuser;
  }

  public String getGroupuser() {
    return groupuser;
  }
    
  public void setSearchdata(String searchdata) {
    this.searchdata = searchdata;
  }

  public String getSearchdata() {
    return searchdata;
  }
    
  public void setParentobjid(String parentobjid) {
    this.parentobjid = parentobjid;
  }

  public String getParentobjid() {
    return parentobjid;
  }  
  

  /**
   * Builds the parent query in one of four ways, depending on whether objectfilter is empty and
   * whether parentobjid is set. It then applies paging and runs the query.
   */
  public TemplateTable DogetPostSelect(String [] fields, String [] types, String objectfilter, boolean IsForm)
  {
		String relationfilter = "";
		TemplateQuery tq = new TemplateQuery ();
		
		// publish EVENT
		EventListener.registerPreQueryParent("Steprun", fields, types);
		
      //### set user name ### 
	    tq.setUserName(getUsername());      

	    //### set IsForm flag ### 
	    if (IsForm==true)
	       tq.setIsForm(IsForm);      
	    
		// With parentobjid set, the query selects the single row whose ObjId equals it. Otherwise
		// searchdata is parsed by getArrayData into search criteria. A non-empty objectfilter
		// picks the filter-aware version of either builder.
		if (tu.isEmptyValue(objectfilter))
		{
  	    //no filter
		  	if (!tu.isEmptyValue(getParentobjid()))
		  		tq.makeTableSelect(getObject(), "ObjId", "=", getParentobjid(), fields, types);
		  	else
		  		tq.makeSQL(getObject(), tq.getArrayData(getSearchdata()), fields, types);
		}
		else
		{
			//with filter
		  	if (!tu.isEmptyValue(getParentobjid()))
		  		tq.makeTableSelectObjectFilter(getObject(), "ObjId", "=", getParentobjid(), fields, types, objectfilter);
		  	else
		  		tq.makeObjectFilterSQL(getObject(), tq.getArrayData(getSearchdata()), fields, types, objectfilter);
		}

		  // The query is logged before paging is applied, so the log shows no start row or row
		  // limit.
		  if (  ACONST.GENERATE_LOG == true )
				 logger.info ( tq.getQuery() );
		  
		if (getPage()>0)
		{
			// Converts the 1-based page number to a 0-based start row. For example, page 3 with
			// pagesize 30 gives (3-1)*30 = 60, so rows 60 to 89 are fetched. Page 1 starts at row
			// 0.
			tq.setStartRow((getPage()-1)*getPagesize());
			tq.setNumRows(getPagesize());
		}
		
		
		maindata = tq.getTableResultset();	
		
		// Unlike the child read, this post-query event fires even when no rows come back.
		EventListener.registerPostQueryParent("Steprun", fields, types);
		  
		return maindata;
  }	


	  /*
	   * Constract SQL for database query of Steprun child table
	   * 
	   * childobject should be exist in the template xml as child of master table Steprun
	   * parentid   id of a record of the master table  
	   * field    should be exist in the child table 
 	   * fields        should be exist in the child table 
	   */
	  public TemplateTable DogetPostSelectChild(String childobject,  String field, String parentid, String [] fields, String [] types, String objectfilter)
	  {
			String strsql = "";
			TemplateTable childdata = new TemplateTable();
			TemplateQuery tq = new TemplateQuery ();
			
			// publish EVENT
			EventListener.registerPreQueryChild("Steprun", childobject, parentid, field, fields, types);
			
			  // The child SQL comes from the parent object, the child object name, the linking
			  // field and parentid. objectfilter is added only when it is not empty.
			  if (tu.isEmptyValue(objectfilter))
				  strsql = tq.makeChildSql(getObject(), childobject, field, parentid, fields, types);
			  else
				  strsql = tq.makeChildObjectFilterSql(getObject(), childobject, field, parentid, fields, types, objectfilter);
			  
			  // The child builders return the SQL text instead of storing it, so it must be set on
			  // tq before getTableResultset can run it.
			  tq.setQuery(strsql);
		      childdata = tq.getTableResultset();	  

			  if (  ACONST.GENERATE_LOG == true )
		  			logger.info ( tq.getQuery() );
			  
			  // The post-query child event fires only when at least one child row was found.
			  if (childdata.getRowCount()>0)
			  {
				    // publish EVENT
					EventListener.registerPostQueryChild("Steprun", childobject, parentid, field, fields, types);
			  }
		  
		      return childdata;
	  }

	  // ------------------- Delete and Insert -------------------------

	  /*
	   * Prepare SQL and Execute SQL for deleting selected master record in Steprun table 
	   */
	  public boolean DogetPostDelete(String [] childtables)
	  {
			TemplateQuery tq = new TemplateQuery ();
	  	    // Builds the delete for the record whose id is parentobjid, together with the listed
	  	    // child tables. An empty result stops the method before any rule or event runs.
	  	    String strsql = tq.removeSql("Steprun", getParentobjid() ,childtables);

	  	    // no sql ocurred due to error in ownership data existance or condition
		   if (tu.isEmptyValue(strsql))
		       return false;	
			  
		   //### APPLY BUSINESS RULE for pre Delete ###
		   tu.applyObjectRuleForDelete("Steprun", ACONST.ACTION_DELETE, ACONST.RULE_BEFORE, getParentobjid());
		   
		   // publish EVENT
		   EventListener.registerPreDeleteEvent("Steprun", getParentobjid());
		   
		   // The "before" delete rule and the pre-delete event run first, so they still see the
		   // record before the SQL executes.
		   tq.setQuery(strsql);
		  	    	  
			if (  ACONST.GENERATE_LOG == true )
				 logger.info ( tq.getQuery() );
			  
			// Success is judged by the result having at least one row. Only then do the "after"
			// delete rule and the post-delete event run. Otherwise false is returned with no post
			// steps.
			if (tq.getTableResultset().getRowCount()>0)
			{   
  			   //### APPLY BUSINESS RULE for post Delete ###
		       tu.applyObjectRuleForDelete("Steprun", ACONST.ACTION_DELETE, ACONST.RULE_AFTER, getParentobjid());
			
				// publish EVENT
				EventListener.registerPostDeleteEvent("Steprun", getParentobjid());
			
			    return true;
			}
			else
				return false;
	  }

	  public boolean DogetPostInsert()
	  {
	  	    // null marks "no SQL generated". This covers both an empty mainxml, where makeBulkSQL
	  	    // is never called, and a null return from makeBulkSQL. Both lead to the same false
	  	    // return.
	  	    String strsqlParent=null;
			String strsqlChild = "";

			TemplateQuery tq = new TemplateQuery ();
		
			if (!tu.isEmptyValue(getMainxml()))
			{
			   // The first argument is true, and the third argument is an empty string here.
			   // makeBulkSQL also leaves the parsed rows and the new object id on tq for the next
			   // steps.
			   strsqlParent = tq.makeBulkSQL(true, getMainxml(), "", getUsername(), getGroupuser());	
			   				   
				maindata = tq.getTableData();

				//### APPLY BUSINESS RULE for Insert ###
			    tu.applyObjectRule("Steprun", ACONST.ACTION_INSERT, ACONST.RULE_BEFORE, maindata);
		         
		        // publish EVENT
		        EventListener.registerPreInsertEvent("Steprun", maindata);
			}

			 // no sql ocurred due to error in ownership data existance or condition
		     if (strsqlParent==null)
		     {
		    	 // The warning text is logged for every null case, including an empty mainxml.
		    	 if (  ACONST.GENERATE_LOG == true )
		    		 logger.info(" WARNING: Parent record exists! Duplicate record");
		         return false;			     
		     }

		     // The id that tq generated while building the SQL is logged and then stored in
		     // parentobjid. applyMTMRelation below, and any later calls on this bean, use that
		     // stored id.
		     if (  ACONST.GENERATE_LOG == true )
		          logger.info("parent ObjId=" + tq.getObjId());
		     
		     // remember parent object ID 
		     setParentobjid(tq.getObjId());
			
			 // The generated parent SQL runs with "\t\t end;" appended.
			 tq.setQuery(strsqlParent + "\t\t end;");
		      
			 if (  ACONST.GENERATE_LOG == true )
			      logger.info ( tq.getQuery() );			 
		       
			 // Rows in the result mean the insert succeeded. A non-empty strsqlChild would then be
			 // wrapped in begin ... end; and run through executeQuery, and an empty one runs
			 // nothing. After that come the "after" insert rule, the many-to-many relation step
			 // for the new id, and the post-insert event, in that order.
			 if (tq.getTableResultset().getRowCount()>0)
			 {   
				   String strsqlRule = "";
					if (strsqlChild.equals(""))
							strsqlRule = "";
						else
						    strsqlRule = "\n\t begin" + strsqlChild + "\n\t end;";
					
					if (!strsqlRule.equals(""))
						 tu.executeQuery(strsqlRule);

		  		   //### APPLY BUSINESS RULE for post Insert ###
			       tu.applyObjectRule("Steprun", ACONST.ACTION_INSERT, ACONST.RULE_AFTER, maindata);
     		       //### apply relation M-to-M for business rule ###
			       tu.applyMTMRelation("Steprun", "Steprun", getParentobjid());
 
					// publish EVENT
					EventListener.registerPostInsertEvent("Steprun", maindata);
 				 
			       // success
			       return true;
				}	
				else
				   return false;
	  }

}

/*
 * Reads, deletes and inserts records of one content object through TemplateQuery, wrapping each
 * database step in EventListener hooks and TemplateUtility object rules. The setters must fill the
 * request state before any Doget method is called. That state covers object, parentobjid,
 * searchdata, page, pagesize and mainxml. DogetPostInsert writes back parentobjid and maindata, so
 * a following select or delete on the same instance works on the ObjId just inserted.
 */
package com.welterio.bean;

import cms.service.app.ApplicationConstants;
import cms.service.event.EventListener;
import cms.service.template.TemplateQuery;
import cms.service.template.TemplateTable;
import cms.service.template.TemplateUtility;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class LaunchscriptImpl{
	 		protected static Log logger = LogFactory.getLog(LaunchscriptImpl.class);
	 		/**
	 		 * One static instance shared across all objects; GENERATE_LOG decides whether the
	 		 * queries below are logged.
	 		 */
	 		protected static ApplicationConstants  ACONST = new ApplicationConstants();
	 		protected static TemplateUtility tu = new TemplateUtility();
		 	/**
		 	 * Last result of this instance: set to the fetched rows by DogetPostSelect and to the
		 	 * parsed insert data by DogetPostInsert.
		 	 */
		 	protected  TemplateTable maindata = new TemplateTable();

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
			protected int pagesize = 30;
			protected int page;
			protected String mainxml;
		 
		    public String LaunchscriptFilter = "";
		    	
			   public  void  setObject(String object) {
			    this.object = object;
			}
			 public  String  getObject() {
			    return this.object;
			}
			   public  void  setFilters(String filters) {
			    this.filters = filters;
			}
			 public  String  getFilters() {
			    return this.filters;
			}
			   public  void  setData(String data) {
			    this.data = data;
			}
			 public  String  getData() {
			    return this.data;
			}
			   public  void  setRelationFilters(String relationfilter) {
			    this.relationfilter = relationfilter;
			}
			 public  String  getRelationFilters() {
			    return this.relationfilter;
			}
			   public  void  setClientip(String clientip) {
			    this.clientip = clientip;
			}
			 public  String  getClientip() {
			    return this.clientip;
			}
			   public  void  setPagesize(int pagesize) {
			    this.pagesize = pagesize;
			}
			 public  int  getPagesize() {
			    return this.pagesize;
			}
			   public  void  setPage(int page) {
			    this.page = page;
			}
			 public  int  getPage() {
			    return this.page;
			}
			
			   public  void  setToken(String token) {
			    this.token = token;
			} 
			public String getToken() {
				return this.token;
			}
			  public  void  setUsername(String username) {
			    this.username = username;
			} 
			public String getUsername() {
				return this.username;
			}
			  public  void  setMainxml(String mainxml) {
			    this.mainxml = mainxml;
			} 
			public String getMainxml() {
				return this.mainxml;
			}
			  public  void  setGroupuser(String groupuser) {
			    this.groupuser = groupuser;
			} 
			public String getGroupuser() {
				return this.groupuser;
			}
			   public  void  setSearchdata(String searchdata) {
			    this.searchdata = searchdata;
			}
			 public  String  getSearchdata() {
			    return this.searchdata;
			}
			   public  void  setParentobjid(String parentobjid) {
			    this.parentobjid = parentobjid;
			}
			 public  String  getParentobjid() {
			    return this.parentobjid;
			}
				       /**
				        * With no objectFilter, a set parentobjid gives a select on ObjId =
				        * parentobjid, and otherwise a search built from searchdata. A non-empty
				        * objectFilter makes the same choice with the filtered builders. Rows come
				        * from getObject(); the hooks always use the name Launchscript.
				        */
				       public TemplateTable DogetPostSelect(String[] fields,String[] fieldTypes,String objectFilter,boolean isForm){
					String select = "";
			 			TemplateQuery  tq = new TemplateQuery();
 	 			   	   
 					EventListener.registerPreQueryParent("Launchscript",fields,fieldTypes);
 			 			tq.setUserName(this.getUsername());
	 			
 					 // A false isForm is never passed, so TemplateQuery keeps its own value.
 					 if (isForm){ tq.setIsForm(isForm);}
		 			
 					  if (tu.isEmptyValue(objectFilter)){
  	 			   	    if (!tu.isEmptyValue(getParentobjid())) 
	                       tq.makeTableSelect(getObject(), "ObjId", "=", getParentobjid(),fields,fieldTypes);
			 			else 
			 	   		 tq.makeSQL(getObject(),tq.getArrayData(this.getSearchdata()),fields,fieldTypes);
  			    }
  			   else {
  			   	   if (!tu.isEmptyValue(getParentobjid())) 
                           tq.makeTableSelectObjectFilter(getObject(), "ObjId", "=", getParentobjid(),fields,fieldTypes,objectFilter);
			 	   else  tq.makeObjectFilterSQL(getObject(),tq.getArrayData(this.getSearchdata()),fields,fieldTypes,objectFilter);
  			   }
 			   	 
  			    if (ACONST.GENERATE_LOG)
		             logger.info(tq.getQuery());
 		 
 			  // Page counts from 1: page 2 with pagesize 30 starts at row 30 and takes 30 rows;
 			  // page 0 or less sets no start or count.
 			  if (this.getPage()>0){
 			    int starting =  ((this.getPage()-1)  * this.getPagesize());
	            tq.setStartRow(starting);
	            tq.setNumRows(this.getPagesize());
 			  }
	 		 	maindata=tq.getTableResultset();
 		 	 EventListener.registerPostQueryParent("Launchscript",fields,fieldTypes);
	 			return   maindata;
			 }
		     /**
		      * Returns the childObject rows tied to parentId via field, built with the filtered
		      * form when objectFilter is set. It uses the parentId argument, not parentobjid, and
		      * does not change maindata.
		      */
		     public TemplateTable DogetPostSelectChild(String childObject,String field,String parentId,String[] fields, String[] fieldTypes,String objectFilter){ 
 			  	 String  sql  = "";
			     TemplateTable childData  = new TemplateTable();
			     TemplateQuery tq = new TemplateQuery();

 		 		 EventListener.registerPreQueryChild("Launchscript",childObject,parentId,field,fields,fieldTypes);
  			  	 if (tu.isEmptyValue(objectFilter))
	 		  	 sql = tq.makeChildSql(getObject(),childObject,field,parentId,fields,fieldTypes);
 	 			 else sql = tq.makeChildObjectFilterSql(getObject(),childObject,field,parentId,fields,fieldTypes,objectFilter);
	 			tq.setQuery(sql);
 			    childData=tq.getTableResultset();
 				   if (ACONST.GENERATE_LOG)
	               logger.info(tq.getQuery());
	                  // Pre-query child event fires every time; the post event only when at least
	                  // one row was returned.
	                  if (childData.getRowCount()>0){
						EventListener.registerPostQueryChild("Launchscript",childObject,parentId,field,fields,fieldTypes);
 		  			  }
 	 
 			 return childData;
		   }
		 	 /**
		 	  * Removes the parentobjid record and the listed child tables. An empty removeSql text
		 	  * means no rules or events run and false is returned.
		 	  */
		 	 public boolean  DogetPostDelete(String[] childTables){ 	
			    TemplateQuery tq = new TemplateQuery();
		 		String sql = tq.removeSql("Launchscript",getParentobjid(),childTables);		
			    if (!tu.isEmptyValue(sql)){
					  tu.applyObjectRuleForDelete("Launchscript",ACONST.ACTION_DELETE,ACONST.RULE_BEFORE,getParentobjid());	
					  EventListener.registerPreDeleteEvent("Launchscript",getParentobjid());
					 tq.setQuery(sql);
	 				 if (ACONST.GENERATE_LOG)
	                   logger.info(tq.getQuery());
					  // If no rows are reported, the before rule and pre-delete event have still
					  // run; only the after rule and post event are skipped.
					  if (tq.getTableResultset().getRowCount()>0){
						tu.applyObjectRuleForDelete("Launchscript",ACONST.ACTION_DELETE,ACONST.RULE_AFTER,getParentobjid());		
						EventListener.registerPostDeleteEvent("Launchscript",getParentobjid());
						return true;
					}
		 		}
				return false;
		   }
 	 	  /**
 	 	   * makeBulkSQL builds the insert text from mainxml, and getTableData returns the parsed
 	 	   * row handed to the rules and events. The before rule and pre-insert event fire ahead of
 	 	   * execution.
 	 	   */
 	 	  public boolean  DogetPostInsert(){ 
		    String parentQuery = null;
		    String subQuery = "";

		   	TemplateQuery tq = new TemplateQuery();
			   if (!tu.isEmptyValue(getMainxml())){
		   	     parentQuery = tq.makeBulkSQL(true,getMainxml(),"",this.getUsername(),this.getGroupuser());
 		  	     maindata = tq.getTableData();
			   	  tu.applyObjectRule("Launchscript",ACONST.ACTION_INSERT,ACONST.RULE_BEFORE,maindata);	
			   	  EventListener.registerPreInsertEvent("Launchscript",maindata);
			  	}
 		
 			// parentQuery stays null when mainxml is empty or makeBulkSQL returns null; the method
 			// then stops without running anything.
 			if (parentQuery == null){
	                if (ACONST.GENERATE_LOG)
	 		          logger.info(" WARNING: Parent record exists! Duplicate record");
		 		return false;
		  	}
	 	
		   if (ACONST.GENERATE_LOG)
	        logger.info("parent ObjId=" + tq.getObjId());
	      // Set before execution, so parentobjid holds the new id even when the insert later
	      // returns false.
	      setParentobjid(tq.getObjId());
           parentQuery += ("\t\t end;");
	       
 	       tq.setQuery(parentQuery);
 	       if (ACONST.GENERATE_LOG)
               logger.info(tq.getQuery());
		    // Success requires rows back, and then the after rule, applyMTMRelation for the new
		    // ObjId and the post-insert event run in that order.
		    if (tq.getTableResultset().getRowCount()>0){
		      
		    	if (subQuery.equals("")) subQuery = "";

 				  else subQuery = "\n\t begin" + subQuery + "\n\t end;";
				  if (!subQuery.equals("")) tu.executeQuery(subQuery);
				  
				   tu.applyObjectRule("Launchscript",ACONST.ACTION_INSERT,ACONST.RULE_AFTER,maindata);	
		 		  tu.applyMTMRelation("Launchscript","Launchscript",getParentobjid());
			  	  EventListener.registerPostInsertEvent("Launchscript",maindata);
   	    	   	return true;
  			}  
			   return false;
			 }
			  	}

/*
 * Holds request settings for the Release object and runs a select, child select, delete or insert
 * on it, each through a new TemplateQuery. Operations announce their work to EventListener, and
 * delete and insert also apply object rules around the query. parentobjid is shared state: a
 * select matches it on ObjId, a delete removes it, and an insert replaces it with the new ObjId.
 * An insert can also carry test run rows from a second XML, whose text is appended to the parent's
 * so that both go out in one query.
 */
package com.welterio.bean;

import cms.service.app.ApplicationConstants;
import cms.service.event.EventListener;
import cms.service.template.TemplateQuery;
import cms.service.template.TemplateTable;
import cms.service.template.TemplateUtility;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class ReleaseImpl {
	/**
	 * These three are static and shared by all instances; logging below happens only when
	 * ACONST.GENERATE_LOG is true.
	 */
	protected static Log logger = LogFactory.getLog(ReleaseImpl.class);
	protected static ApplicationConstants ACONST = new ApplicationConstants();
  	protected static TemplateUtility tu=new TemplateUtility();
	/**
	 * Set by DogetPostSelect to its result, or by DogetPostInsert to the parsed release rows that
	 * its rules and events receive.
	 */
	protected TemplateTable maindata= new TemplateTable();
  protected String searchdata;
	protected String object,parentobjid,filters,relationfilter,data,username,groupuser,token;
	protected String clientip,admingroup;
	/**
	 * The default page size is 30; page is 0 until it is set, and a value of 0 or less disables
	 * paging in the main select.
	 */
	protected int pagesize=30,page;
	protected String mainxml;
	/**
	 * This optional XML holds the test run rows inserted together with the release; when it is
	 * empty, no child insert text is built.
	 */
	protected String testrunxml;
 	protected String testrundeleteid;
 	/**
 	 * Starts as an empty table and is replaced by the parsed test run rows, so the after rule and
 	 * event for test runs receive them.
 	 */
 	protected TemplateTable testrundata= new TemplateTable();
	public String ReleaseFilter="";
	public String TestrunFilter="product.name ProductName@testrun,product@testrun.testrun2product=product.objid";
	

	public void setObject(String objectname){
		this.object=objectname;
	}
	public String getObject(){
	  return this.object;
	}

	
	
	public void setFilters(String filters){
		this.filters=filters;
	}
	public String getFilters(){
		return this.filters;
	}

	
	
	public void setData(String data){
		this.data=data;
	}
	public String getData(){
		return this.data;
	}
	
	
	public void setRelationFilters(String relationfilter){
		this.relationfilter=relationfilter;
	}
	public String getRelationFilters(){
		return this.relationfilter;
	}
	
	public void setClientip(String clientip){
	    this.clientip=clientip;
	}
	
	public String getClientip(){
	    return this.clientip;
	}
  	
  	public void setPagesize(int pagesize){
		this.pagesize=pagesize;
	}
	public int getPagesize(){
		return this.pagesize;
	}
	
	public void setPage(int page){
		this.page=page;
	}
	public int getPage(){
		return this.page;
	}
	
	public void setToken(String token){
		this.token=token;
	}
	
	public String getToken(){
		return this.token;
	}
	
	public void setUsername(String username){
		this.username=username;
	}
	
	public String getUsername(){
		return this.username;
	}
	public void setMainxml(String mainxml){
		this.mainxml=mainxml;
	}
	
	public String getMainxml(){
		return this.mainxml;
	}
	
	public void setGroupuser(String groupuser){
		this.groupuser=groupuser;
	}
	
	public String getGroupuser(){
		return this.groupuser;
	}
		public void setSearchdata(String searchdata){
		this.searchdata=searchdata;
	}
	public String getSearchdata(){
		return this.searchdata;
	}
		public void setParentobjid(String parentobjid){
		this.parentobjid=parentobjid;
	}
	public String getParentobjid(){
		return this.parentobjid;
	}
	public String getTestrunxml(){
		return this.testrunxml;
	}

	public void setTestrunxml(String testrunxml){
		this.testrunxml=testrunxml;
	}

	public String getTestrundeleteid(){
		return this.testrundeleteid;
	}

	public void setTestrundeleteid(String testrundeleteid){
		this.testrundeleteid=testrundeleteid;
	}

	
	
	/**
	 * Picks one of four select builders: with or without the object filter, and either an ObjId
	 * match on a set parent id or the parsed search data. Stores the rows in maindata and returns
	 * them.
	 */
	public TemplateTable DogetPostSelect( String[] fields, String[] types, String objectfilter, boolean isForm) {
				String selectsql="";
				TemplateQuery ttq = new TemplateQuery();
				EventListener.registerPreQueryParent("Release",fields,types);
				ttq.setUserName(getUsername());
				// The form flag is passed on only when it is true.
				if (isForm)
					ttq.setIsForm(isForm);
				
				if (tu.isEmptyValue ( objectfilter) ){
					if (!tu.isEmptyValue ( getParentobjid())){
						selectsql = ttq.makeTableSelect(getObject(), "ObjId", "=", getParentobjid(),fields,types);
					}
					else{  
						selectsql = ttq.makeSQL(getObject(),ttq.getArrayData(getSearchdata()), fields, types);
					}
				} else{
					if (!tu.isEmptyValue ( getParentobjid())){
						selectsql = ttq.makeTableSelectObjectFilter(getObject(),"ObjId","=", getParentobjid(),fields,types,objectfilter);
					}
					else{
						selectsql = ttq.makeObjectFilterSQL(getObject(),ttq.getArrayData(getSearchdata()),fields,types,objectfilter);
					}
				}
				
			
				if(ACONST.GENERATE_LOG){
					logger.info(ttq.getQuery());
				}
			// set pagination for the main table
				if(getPage() > 0) {
					// Pages count from 1: page 2 with a page size of 30 gives start row (2-1)*30 =
					// 30 and 30 rows.
					ttq.setStartRow((getPage()-1)*getPagesize());
					ttq.setNumRows(getPagesize());
				}
				maindata = ttq.getTableResultset();
		        EventListener.registerPostQueryParent("Release",fields,types);
				return maindata;
			}
			
			/**
			 * Fetches the child rows tied to parentid through field, applying the object filter
			 * only when it is non-empty; the post-query child event fires only if rows are found.
			 */
			public TemplateTable DogetPostSelectChild(String childobjectname,  String field, String parentid, String[] fields, String[] types, String objectfilter) {
				String selectsql="";
				TemplateTable child_data= new TemplateTable();
				TemplateQuery ttq = new TemplateQuery();
				EventListener.registerPreQueryChild("Release",childobjectname,parentid,field,fields,types);
				if (tu.isEmptyValue ( objectfilter) ){
					selectsql = ttq.makeChildSql(getObject(),childobjectname, field, parentid,fields,types);
				
				} else{
					selectsql = ttq.makeChildObjectFilterSql(getObject(),childobjectname,field, parentid,fields,types,objectfilter);
				}
				ttq.setQuery(selectsql);
				child_data = ttq.getTableResultset();
				
				if(ACONST.GENERATE_LOG){
					logger.info(ttq.getQuery());
				}
				if (child_data.getRowCount() > 0){
					EventListener.registerPostQueryChild("Release",childobjectname,parentid,field,fields,types);
		        }
				return child_data;
			}
			
			/**
			 * Removes the record whose id is in parentobjid, together with the listed child
			 * tables, so parentobjid must be set beforehand. An empty delete text returns false
			 * without running any rule, event or query.
			 */
			public boolean DogetPostDelete(String[] childtables) {
				boolean success=false;
				String deletesql="";
				TemplateQuery ttq = new TemplateQuery();
				//delete children as well
				deletesql = ttq.removeSql("Release",getParentobjid(),childtables);
				if ( !tu.isEmptyValue (deletesql)){
					//delete children Object Architecture Delete
					tu.applyObjectRuleForDelete("Release",ACONST.ACTION_DELETE,ACONST.RULE_BEFORE,getParentobjid());
					EventListener.registerPreDeleteEvent("Release",getParentobjid());
					ttq.setQuery(deletesql);
					if(ACONST.GENERATE_LOG){
						logger.info(ttq.getQuery());
					}
					// The after rule and post-delete event run only when the delete returns rows;
					// otherwise only the before hooks have run.
					if (ttq.getTableResultset().getRowCount() > 0){
						tu.applyObjectRuleForDelete("Release",ACONST.ACTION_DELETE,ACONST.RULE_AFTER,getParentobjid());
						EventListener.registerPostDeleteEvent("Release",getParentobjid());
						success=true;
					}
				}
				
				return success;
			}
			
		/**
		 * Inserts a release from the main XML and, when given, its test runs from the test run
		 * XML. With no main XML, insertsql stays null and the method returns false before touching
		 * test runs.
		 */
		public boolean DogetPostInsert() {
				boolean success=false;
				String updateimagesql="";
				String insertsql=null,insertchildsql="";
				TemplateQuery ttq = new TemplateQuery();
				if (!tu.isEmptyValue (getMainxml())){
					
					insertsql = ttq.makeBulkSQL(true,getMainxml(),"",getUsername(),getGroupuser());
					maindata = ttq.getTableData();
					tu.applyObjectRule("Release",ACONST.ACTION_INSERT,ACONST.RULE_BEFORE,maindata);
					EventListener.registerPreInsertEvent("Release",maindata);
				
				}
				// A null insert text is logged as a duplicate parent, and neither the release nor
				// its test runs are inserted.
				if (insertsql == null){
					if(ACONST.GENERATE_LOG){
						logger.info(" WARNING: Parent record exists! Duplicate record");
					}
					return success;
				}
				else{
					if(ACONST.GENERATE_LOG){
		  				logger.info("parent ObjId="+ttq.getObjId());
		  			}
		  			// The new ObjId must be stored before the test run text is built and before
		  			// the many-to-many steps below, which read parentobjid.
		  			setParentobjid(ttq.getObjId());
				}
				//child array nodes  child2parent array node goes here
				if (!tu.isEmptyValue (getTestrunxml()))
				{
					// The first argument is false here, where the parent insert passes true, and
					// TestRun2Release is passed as the third argument, where the parent insert
					// passes an empty string.
					insertchildsql = ttq.makeBulkSQL(false,getTestrunxml(),"TestRun2Release",getUsername(),getGroupuser());
					testrundata = ttq.getTableData();
					tu.applyObjectRule("Testrun",ACONST.ACTION_INSERT,ACONST.RULE_BEFORE,testrundata);
					EventListener.registerPreInsertEvent("TestRun",testrundata);
					// The child text goes after the parent text and before the closing end, so
					// both are sent in one query.
					insertsql = insertsql + insertchildsql;
				
				}
				// The end statement is appended last, after any test run text.
				insertsql = insertsql  + "\t\t end;";
				ttq.setQuery(insertsql); 
					if(ACONST.GENERATE_LOG){
						logger.info(ttq.getQuery());
					}
		  
				// Returned rows mean success; only then do the release's after rule, relation step
				// and event run, followed by the test run ones.
				if (ttq.getTableResultset().getRowCount() > 0){
					updateimagesql = (updateimagesql.equals("")) ? "" : "\n\t begin" + updateimagesql + "\n\t end;";
					if ( !updateimagesql.equals("")){
						tu.executeQuery(updateimagesql);
					}
		   
					
					tu.applyObjectRule("Release",ACONST.ACTION_INSERT,ACONST.RULE_AFTER,maindata);
					tu.applyMTMRelation("Release","Release",getParentobjid());
					EventListener.registerPostInsertEvent("Release",maindata);
					// When no test run XML was given, testrundata is still its initial empty table
					// when these test run rules and events run.
					tu.applyObjectRule("Testrun",ACONST.ACTION_INSERT,ACONST.RULE_AFTER,testrundata);
					tu.applyMTMRelation("testrun","Release",getParentobjid());
					EventListener.registerPostInsertEvent("TestRun",testrundata);
					success=true;
				}
				
				return success;
			}
	

	}
